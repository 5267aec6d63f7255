/*
 * Adapts backup files to the shared check list. Rows are labelled by file name and have no icon,
 * and the checked files are returned for install or delete.
 */
package manager.phone.tools.android.com.AppManager.View;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

import manager.phone.tools.android.com.AppManager.Bean.BackupInforation;

/** A row per backup file with its name and check state. */
public class BackupListAdapter extends CheckListAdapter<BackupInforation> {

	public BackupListAdapter(Context context, List<BackupInforation> backups) {
		super(context, backups);
	}

	CharSequence getLabel(BackupInforation item) {
		return item.getName();
	}

	Drawable getIcon(BackupInforation item) {
		// Returning null leaves the row without a left drawable.
		return null;
	}

	public void setCheckedAt(int position) {
		toggle(position);
	}

	public List<BackupInforation> getCheckedItem() {
		return checkedItems();
	}
}
