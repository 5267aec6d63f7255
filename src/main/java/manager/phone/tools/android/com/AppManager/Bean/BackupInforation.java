/*
 * Wraps one backup file so that list rows can show its name while install and delete act on the
 * file itself.
 */
package manager.phone.tools.android.com.AppManager.Bean;

import java.io.File;

/** One backed up APK in the backup folder; the list shows its file name. */
public class BackupInforation {

	private final File file;

	public BackupInforation(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return file.getName();
	}
}
