/*
 * Backs up apps by copying each installed APK from its sourceDir into the backup folder. Every
 * result, success or failure, is sent to CallbackManager, so listeners hear about each app
 * separately. The folder is looked up from SettingView on every call, so a changed setting applies
 * to the next backup. The class also lists the .apk files found in that folder and deletes the
 * ones chosen.
 */
package manager.phone.tools.android.com.AppManager.Util;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import manager.phone.tools.android.com.AppManager.Bean.AppInformation;
import manager.phone.tools.android.com.AppManager.Bean.BackupInforation;
import manager.phone.tools.android.com.AppManager.View.SettingView;
import manager.phone.tools.android.com.Util.Utilities;

/**
 * Copies apps' APKs into the backup folder that SettingView keeps, read again at each call, and
 * lists and deletes the backups there. Each backup's result goes out through CallbackManager.
 */
public class BackupManager {

	private static BackupManager instance;

	private final Context mContext;

	private BackupManager(Context context) {
		mContext = context;
	}

	public static synchronized BackupManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.mContext != appContext)
			instance = new BackupManager(appContext);
		return instance;
	}

	public void backupApkFile(List<ResolveInfo> appList) {
		for (ResolveInfo info : appList)
			backup(info);
	}

	public void backupOneApkFile(AppInformation appInformation) {
		backup(appInformation.getResolveInfo());
	}

	/** Copies the APK to <package name>.apk in the backup folder, replacing an older backup. */
	private void backup(ResolveInfo info) {
		boolean isSuccess = true;
		try {
			File folder = SettingView.getBackupFolder(mContext);
			// The result of mkdirs is ignored; if the folder is still missing, the copy fails with
			// an IOException and the app is reported as failed.
			folder.mkdirs();
			File dest = new File(folder, info.activityInfo.packageName + ".apk");
			// fileCopy refuses a destination that already exists, so the old backup is deleted
			// first and the new one replaces it.
			dest.delete();
			Utilities.fileCopy(new File(info.activityInfo.applicationInfo.sourceDir), dest);
		} catch (IOException e) {
			isSuccess = false;
		}
		// This line is reached both on success and after an IOException, so each app gets exactly
		// one callback. Any other exception propagates and skips the callback.
		CallbackManager.getInstance().callBackupCallback(isSuccess, info);
	}

	/** The .apk files in the backup folder; an empty list when there are none. */
	public List<BackupInforation> getBackupInformation() {
		List<BackupInforation> backups = new ArrayList<BackupInforation>();
		File[] files = SettingView.getBackupFolder(mContext).listFiles();
		if (files != null)
			for (File file : files)
				if (file.isFile() && file.getName().endsWith(".apk"))
					backups.add(new BackupInforation(file));
		return backups;
	}

	public void deleteFile(List<BackupInforation> backups) {
		for (BackupInforation backup : backups)
			backup.getFile().delete();
	}
}
