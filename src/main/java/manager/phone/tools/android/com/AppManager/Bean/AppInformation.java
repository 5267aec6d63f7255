/*
 * Pairs an app's display label with the ResolveInfo it came from. The label is fixed when the
 * entry is built, and the ResolveInfo is kept for launching, uninstalling and backup.
 */
package manager.phone.tools.android.com.AppManager.Bean;

import android.content.pm.ResolveInfo;

/** One launchable app of the list: its label and the launcher activity behind it. */
public class AppInformation {

	public String appName;

	private ResolveInfo resolveInfo;

	public AppInformation() {
	}

	public AppInformation(String appName, ResolveInfo resolveInfo) {
		this.appName = appName;
		this.resolveInfo = resolveInfo;
	}

	public String getAppName() {
		return appName;
	}

	public ResolveInfo getResolveInfo() {
		return resolveInfo;
	}
}
