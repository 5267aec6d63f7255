/*
 * Stores the backup folder path in private shared preferences and offers a dialog to edit it.
 * BackupManager reads the static getBackupFolder each time, so a saved path takes effect at the
 * next read.
 */
package manager.phone.tools.android.com.AppManager.View;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import manager.phone.tools.android.com.R;

/** The settings dialog: shows the backup folder and saves the one typed in. */
public class SettingView extends Dialog {

	private static final String PREFERENCES = "setting";

	private static final String KEY_BACKUP_FOLDER = "backup_folder";

	public SettingView(final Context context) {
		super(context);
		setTitle(R.string.setting);
		setContentView(R.layout.setting_view);
		final EditText folderEdit = (EditText) findViewById(R.id.backup_folder);
		folderEdit.setText(getBackupFolder(context).getPath());
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				preferences(context).edit().putString(KEY_BACKUP_FOLDER,
						folderEdit.getText().toString()).commit();
				dismiss();
			}
		});
	}

	/** The saved backup folder, by default AppBackup on the external storage. */
	public static File getBackupFolder(Context context) {
		String folder = preferences(context).getString(KEY_BACKUP_FOLDER, null);
		// Only a key that was never saved falls back to the default; any saved text is used as the
		// folder path.
		return folder != null ? new File(folder) : new File(
				Environment.getExternalStorageDirectory(), "AppBackup");
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
