package manager.phone.tools.android.com.AppManager.Util;

import android.content.pm.ResolveInfo;

/** Events that CallbackManager hands to AppManager on the main thread. */
public interface AppActionCallback {

	/** A package was added, removed or changed. */
	void uninstallCallback();

	/** One app's APK was backed up, or failed to be. */
	void backupCallback(boolean isSuccess, ResolveInfo info);
}
