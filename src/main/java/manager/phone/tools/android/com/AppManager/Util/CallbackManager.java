/*
 * Sends events to every registered AppActionCallback, posting each delivery as its own task on the
 * main looper. Registration and firing share one CopyOnWriteArrayList, so a listener can
 * unregister while events are being sent without disturbing the loop.
 */
package manager.phone.tools.android.com.AppManager.Util;

import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event to every registered AppActionCallback. Events may come from worker threads,
 * so the callbacks are posted to the main thread.
 */
public class CallbackManager {

	private static final CallbackManager instance = new CallbackManager();

	private final List<AppActionCallback> callbacks = new CopyOnWriteArrayList<AppActionCallback>();

	public static CallbackManager getInstance() {
		return instance;
	}

	public void registerAppActionCallback(AppActionCallback callback) {
		callbacks.add(callback);
	}

	public void unregisterAppActionCallback(AppActionCallback callback) {
		callbacks.remove(callback);
	}

	public void callUninstallCallback() {
		// The loop walks a snapshot of the list. A callback that is unregistered after its
		// Runnable was posted still runs, because that Runnable is already queued.
		for (final AppActionCallback callback : callbacks)
			post(new Runnable() {
				public void run() {
					callback.uninstallCallback();
				}
			});
	}

	public void callBackupCallback(final boolean isSuccess, final ResolveInfo info) {
		for (final AppActionCallback callback : callbacks)
			post(new Runnable() {
				public void run() {
					callback.backupCallback(isSuccess, info);
				}
			});
	}

	private void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
