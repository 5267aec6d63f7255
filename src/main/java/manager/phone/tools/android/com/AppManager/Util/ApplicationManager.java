/*
 * Wraps PackageManager and startActivity for the app list screen. getAppList queries the launcher
 * activities, and extraAppInfo turns them into labelled entries. The launch, uninstall and install
 * methods build intents from those entries and pass them through start. One instance is kept per
 * application context.
 */
package manager.phone.tools.android.com.AppManager.Util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import manager.phone.tools.android.com.AppManager.Bean.AppInformation;
import manager.phone.tools.android.com.AppManager.Bean.BackupInforation;

/** Lists the launchable apps and asks the system to launch, uninstall or install them. */
public class ApplicationManager {

	private static ApplicationManager instance;

	private final Context mContext;

	private final PackageManager packageManager;

	private ApplicationManager(Context context) {
		mContext = context;
		packageManager = context.getPackageManager();
	}

	public static synchronized ApplicationManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// The instance is rebuilt whenever the application context differs from the stored one, so
		// an instance is never kept for another application.
		if (instance == null || instance.mContext != appContext)
			instance = new ApplicationManager(appContext);
		return instance;
	}

	/** The activities that answer ACTION_MAIN in CATEGORY_LAUNCHER. */
	public List<ResolveInfo> getAppList() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return packageManager.queryIntentActivities(intent, 0);
	}

	public List<AppInformation> extraAppInfo(List<ResolveInfo> appList) {
		List<AppInformation> infos = new ArrayList<AppInformation>();
		// Each label is loaded once, here, so list rows need no PackageManager call to get their
		// text.
		for (ResolveInfo info : appList)
			infos.add(new AppInformation(info.loadLabel(packageManager).toString(), info));
		return infos;
	}

	public void startApp(AppInformation appInformation) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(appInformation.getResolveInfo().activityInfo.packageName,
				appInformation.getResolveInfo().activityInfo.name);
		start(intent);
	}

	public void uninstallApp(AppInformation appInformation) {
		// The package: URI names the whole package, so the request is to remove the app behind
		// this launcher activity, not just the activity.
		start(new Intent(Intent.ACTION_DELETE, Uri.parse("package:"
				+ appInformation.getResolveInfo().activityInfo.packageName)));
	}

	public void batchUninstallApp(List<AppInformation> appInformations) {
		// Starts one delete request per app, in list order.
		for (AppInformation appInformation : appInformations)
			uninstallApp(appInformation);
	}

	public void installApp(List<BackupInforation> backups) {
		for (BackupInforation backup : backups) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(backup.getFile()),
					"application/vnd.android.package-archive");
			start(intent);
		}
	}

	private void start(Intent intent) {
		// mContext is always the application context, which has no task of its own, so NEW_TASK is
		// needed to start an activity from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
