/*
 * Turns every package broadcast it receives into an uninstall callback, whatever the action, so
 * listeners reload the app list. The intent itself is never read.
 */
package manager.phone.tools.android.com.AppManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import manager.phone.tools.android.com.AppManager.Util.CallbackManager;

/** Hands each package added, removed or changed broadcast on, so the app list is refreshed. */
public class PackageActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CallbackManager.getInstance().callUninstallCallback();
	}
}
