/*
 * Shows the applications returned by ApplicationManager in a checkable list and runs app actions
 * from two menus. The list is built on a background thread and handed to the UI thread through a
 * Handler message, which also drives the backup progress dialog while a worker thread backs up the
 * checked apps. The options menu acts on the adapter's checked items. A long press stores the
 * pressed item in currentAppInformation, so the context menu that follows can launch, pin,
 * uninstall, back up or make a shortcut for it. onCreate registers a package broadcast receiver
 * and an action callback, and onDestroy unregisters both; an uninstall callback rebuilds the list.
 */
package manager.phone.tools.android.com.AppManager;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import manager.phone.tools.android.com.AppManager.Bean.AppInformation;
import manager.phone.tools.android.com.AppManager.Util.AppActionCallback;
import manager.phone.tools.android.com.AppManager.Util.ApplicationManager;
import manager.phone.tools.android.com.AppManager.Util.BackupManager;
import manager.phone.tools.android.com.AppManager.Util.CallbackManager;
import manager.phone.tools.android.com.AppManager.View.AppListAdapter;
import manager.phone.tools.android.com.AppManager.View.SettingView;
import manager.phone.tools.android.com.R;

public class AppManager extends Activity implements OnCreateContextMenuListener, OnItemLongClickListener, OnItemClickListener{

	/**
	 * Ids passed to showDialog and answered by onCreateDialog.
	 */
	private static final int KEY_LOADING_DIALOG = 0;
	private static final int KEY_BACKUP_DIALOG = 1;
	private static final int KEY_SETTING_DIALOG = 2;

	/**
	 * Message codes handled by handler; worker threads send them so that dialogs and views change
	 * only on the UI thread.
	 */
	private static final int MSG_SHOW_LOADING_DIALOG = 0;
	private static final int MSG_DISMISS_LOADING_DIALOG = 1;
	private static final int MSG_SHOW_BACKUP_DIALOG = 2;
	private static final int MSG_DISMISS_BACKUP_DIALOG = 3;

	/**
	 * Null until the loading thread or refreshAppList assigns it; the loading thread assigns it
	 * before the adapter, so a non-null adapter means it is set.
	 */
	private ApplicationManager applicationManager;

	private List<ResolveInfo> appList;

	private ListView appListView;

	private AppListAdapter appListAdapter;

	private TextView loadingTextView;

	private Context mContext;

	private ProgressDialog loadingAppDialog;

	private ProgressDialog backupAppDialog;

	private Thread loadingAppListThread;

	private static String TAG = "AppManager";

	private SettingView settingView;

	/**
	 * Replaced on each long press with the pressed item; every context menu action reads it.
	 */
	private AppInformation currentAppInformation = new AppInformation();

	private NotificationManager mNM;

	private PackageActionReceiver packageActionReceiver;

	/**
	 * Registered with CallbackManager in onCreate and removed again in onDestroy.
	 */
	private AppActionCallback appActionCallback = new AppActionCallback() {

		public void uninstallCallback() {
			refreshAppList();
		}

		// Reports success or failure with the activity's label, both to the log and as a long
		// toast.
		public void backupCallback(boolean isSuccess, ResolveInfo info) {
			if (isSuccess == true) {
				Log
						.i(
								TAG,
								info.activityInfo.loadLabel(
										getPackageManager()).toString()
										+ " backup complete!");
				Toast
						.makeText(
								mContext,
								info.activityInfo.loadLabel(
										getPackageManager()).toString()
										+ " backup complete!", Toast.LENGTH_LONG)
						.show();
			} else {
				Log.i(TAG, info.activityInfo.loadLabel(getPackageManager())
						.toString()
						+ " backup fail!");
				Toast.makeText(
						mContext,
						info.activityInfo.loadLabel(getPackageManager())
								.toString() + " backup fail!",
						Toast.LENGTH_LONG).show();
			}
		}

	};

	/**
	 * AppManager instance
	 */
	private static AppManager instance;

	/**
	 * Returns the activity last run through onCreate, or null before any has been.
	 */
	public static AppManager getInstance() {
		return instance;
	}


	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list);

		mContext = this;

		instance = this;

		appListView = (ListView) this.findViewById(R.id.app_list);

		appListView.setTextFilterEnabled(true);

		appListView.setOnCreateContextMenuListener(this);

		appListView.setOnItemLongClickListener(this);

		appListView.setOnItemClickListener(this);

		loadingTextView = (TextView) this.findViewById(R.id.app_loading_tag);

		// Until the loader posts its message the list has no adapter and the loading label stays
		// visible.
		loadingAppListThread = new Thread(loadingApplist);
		loadingAppListThread.start();

		// Both registrations here are paired with the unregister calls in onDestroy.
		registerPackageActionReceiver();

		CallbackManager.getInstance().registerAppActionCallback(
				appActionCallback);
	}

	/**
	 * Listens for added, removed and changed package broadcasts. The "package" data scheme is
	 * required because these broadcasts carry a package: URI, and a filter without a scheme does
	 * not match them.
	 */
	public void registerPackageActionReceiver() {
		packageActionReceiver = new PackageActionReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		intentFilter.addDataScheme("package");
		registerReceiver(packageActionReceiver, intentFilter);
	}

	/**
	 * Fetches and builds the list synchronously on the calling thread, unlike the onCreate path,
	 * and replaces the adapter, which resets every check mark.
	 */
	public void refreshAppList() {
		applicationManager = ApplicationManager.getInstance(mContext);
		appList = applicationManager.getAppList();
		this.appListAdapter = new AppListAdapter(mContext, applicationManager
				.extraAppInfo(appList));
		appListView.setAdapter(appListAdapter);
		appListAdapter.notifyDataSetChanged();
	}

	/**
	 * Does the slow fetch off the UI thread but touches no view; the adapter waits in a field
	 * until the message below reaches handler.
	 */
	Runnable loadingApplist = new Runnable() {

		public void run() {
			applicationManager = ApplicationManager.getInstance(mContext);
			appList = applicationManager.getAppList();
			appListAdapter = new AppListAdapter(mContext, applicationManager
					.extraAppInfo(appList));
			handler.sendEmptyMessage(MSG_DISMISS_LOADING_DIALOG);
		}

	};

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * handleMessage runs there whichever thread sends.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_LOADING_DIALOG:
				showDialog(KEY_LOADING_DIALOG);
				break;
			case MSG_DISMISS_LOADING_DIALOG:
				// Attaches the adapter the loading thread built.
				appListView.setAdapter(appListAdapter);
				loadingTextView.setVisibility(View.GONE);
				break;
			case MSG_SHOW_BACKUP_DIALOG:
				showDialog(KEY_BACKUP_DIALOG);
				break;
			case MSG_DISMISS_BACKUP_DIALOG:
				Toast.makeText(mContext, "Backup complete!", Toast.LENGTH_LONG)
						.show();
				dismissDialog(KEY_BACKUP_DIALOG);
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * showDialog calls this only the first time an id is shown and the activity keeps the returned
	 * dialog for later calls, so each dialog, SettingView included, is built once.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case KEY_LOADING_DIALOG:
			loadingAppDialog = new ProgressDialog(mContext);
			loadingAppDialog.setCancelable(true);
			loadingAppDialog.setIndeterminate(true);
			loadingAppDialog.setTitle(R.string.loading_dialog_title);
			loadingAppDialog.setMessage(mContext
					.getText(R.string.loading_dialog_message));
			return loadingAppDialog;
		case KEY_BACKUP_DIALOG:
			backupAppDialog = new ProgressDialog(mContext);
			backupAppDialog.setCancelable(true);
			backupAppDialog.setIndeterminate(true);
			backupAppDialog.setTitle(R.string.backup_dialog_title);
			backupAppDialog.setMessage(mContext
					.getText(R.string.backup_dialog_message));
			return backupAppDialog;
		case KEY_SETTING_DIALOG:
			settingView = new SettingView(mContext);
			return settingView;
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Builds a launch intent for the app's activity and broadcasts it to the launcher's
	 * install-shortcut receiver. The package context lets ShortcutIconResource resolve the icon id
	 * against the target app's resources rather than this app's. Any exception, such as an unknown
	 * package, is logged and no shortcut is sent.
	 */
	public void createShortCut(AppInformation appInformation) {
		try {
			Intent intentShortCutIntent = new Intent(Intent.ACTION_MAIN);
			Context context = mContext.createPackageContext(appInformation
					.getResolveInfo().activityInfo.packageName,
					Context.CONTEXT_IGNORE_SECURITY);
			intentShortCutIntent.setClassName(context, appInformation
					.getResolveInfo().activityInfo.name);
			Intent addShortCutIntent = new Intent();
			addShortCutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			addShortCutIntent.setComponent(new ComponentName("com.android.launcher",
					"com.android.launcher.InstallShortcutReceiver"));
			addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					intentShortCutIntent);
			addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					appInformation.getResolveInfo().loadLabel(getPackageManager()));
			Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
					.fromContext(context, appInformation.getResolveInfo()
							.getIconResource());
			addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					iconResource);
			sendBroadcast(addShortCutIntent);
		} catch (Exception e) {
			Log.i(TAG, "some problem occur when create shortcut");
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.app_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		List<ResolveInfo> checkList = null;
		List<AppInformation> infoCheckList = null;
		Intent backupIntent = null;
		// Until the background load has built the adapter, nothing can be checked or selected.
		if (appListAdapter == null && item.getItemId() != R.id.menu_recover
				&& item.getItemId() != R.id.menu_setting)
			return super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.menu_backup:
			// Only checks that something is checked; the backup thread reads the checked list
			// again itself.
			checkList = appListAdapter.getCheckList();
			if (checkList.size() == 0) {
				Toast
						.makeText(
								mContext,
								"You must check one application at least to backup!",
								Toast.LENGTH_LONG).show();
			} else {
				// Backing up runs on a worker so the UI thread stays free to show the progress
				// dialog.
				new Thread(backupRunnable).start();

			}
			break;
		case R.id.menu_uninstall:
			infoCheckList = appListAdapter.getAppInfoCheckList();
			if (infoCheckList.size() == 0) {
				Toast.makeText(mContext,
								"You must check one application at least to uninstall!",
								Toast.LENGTH_LONG).show();
			} else {
				applicationManager.batchUninstallApp(infoCheckList);
			}
			break;
		case R.id.menu_recover:
			// Opens the backup list screen; allowed before loading finishes, as it needs no
			// adapter.
			backupIntent = new Intent(this, AppBackupManager.class);
			backupIntent.setAction(Intent.ACTION_VIEW);
			this.startActivity(backupIntent);
			break;
		case R.id.menu_select_all:
			appListAdapter.checkAll();
			break;
		case R.id.menu_select_none:
			appListAdapter.checkNothing();
			break;
		case R.id.menu_setting:
			showDialog(KEY_SETTING_DIALOG);

			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Queues the show message, backs up the checked apps while blocking this worker, then queues
	 * the dismiss message; the queue keeps that order, so the dialog is shown before it is
	 * dismissed.
	 */
	private Runnable backupRunnable = new Runnable() {

		public void run() {
			handler.sendEmptyMessage(MSG_SHOW_BACKUP_DIALOG);
			BackupManager.getInstance(mContext).backupApkFile(
					appListAdapter.getCheckList());
			handler.sendEmptyMessage(MSG_DISMISS_BACKUP_DIALOG);
		}

	};

	/**
	 * The order argument, not the item id, sets display order, so launch (id 4) is listed first
	 * and create shortcut (id 0) last.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("Select option");
		menu.add(Menu.NONE, MENU_ITEM_LAUNCH_ID, 1,
				R.string.MENU_ITEM_LAUNCH_TITLE);
		menu.add(Menu.NONE, MENU_ITEM_PIN_TO_STATUS_BAR_ID, 2,
				R.string.MENU_ITEM_PIN_TO_STATUS_BAR_TITLE);
		menu.add(Menu.NONE, MENU_ITEM_UNINSTALL_ID, 3,
				R.string.MENU_ITEM_UNINSTALL_TITLE);
		menu.add(Menu.NONE, MENU_ITEM_BACKUP_ID, 4, R.string.MENU_ITEM_BACKUP_TITLE);
		menu.add(Menu.NONE, MENU_ITEM_CREATE_SHORTCUT_ID, 5,
				R.string.MENU_ITEM_CREATE_SHORTCUT_TITLE);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Item ids matched in onContextItemSelected; they differ from the display order given in
	 * onCreateContextMenu.
	 */
	private static final int MENU_ITEM_CREATE_SHORTCUT_ID = 0;
	private static final int MENU_ITEM_PIN_TO_STATUS_BAR_ID = 1;
	private static final int MENU_ITEM_UNINSTALL_ID = 2;
	private static final int MENU_ITEM_BACKUP_ID = 3;
	private static final int MENU_ITEM_LAUNCH_ID = 4;

	/**
	 * Returns true for every item, so no other handler sees context menu selections.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_LAUNCH_ID:
			applicationManager.startApp(currentAppInformation);
			break;
		case MENU_ITEM_CREATE_SHORTCUT_ID:
			createShortCut(currentAppInformation);
			break;
		case MENU_ITEM_UNINSTALL_ID:
			applicationManager.uninstallApp(currentAppInformation);
			break;
		case MENU_ITEM_PIN_TO_STATUS_BAR_ID:
			showNotification();
			break;
		case MENU_ITEM_BACKUP_ID:
			// Runs on the UI thread, unlike the options-menu backup, and the toast appears once
			// the call returns.
			BackupManager.getInstance(mContext).backupOneApkFile(
					currentAppInformation);
			Toast.makeText(mContext,
					currentAppInformation.appName + " backup complete",
					Toast.LENGTH_LONG).show();
			break;
		}
		return true;
	}

	/**
	 * Posts a status bar notification that starts the pressed app's activity when tapped.
	 */
	public void showNotification() {
		try {
			mNM = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			ResolveInfo resolveInfo = currentAppInformation.getResolveInfo();
			Intent intentShortCutIntent = new Intent(Intent.ACTION_MAIN);
			Context context = mContext.createPackageContext(resolveInfo.activityInfo.packageName,
					Context.CONTEXT_IGNORE_SECURITY);
			intentShortCutIntent.setClassName(context,
					resolveInfo.activityInfo.name);
			// Keyed by the package name's hash, so pinning the same app again replaces its
			// notification while other apps get their own.
			int notifyId = resolveInfo.activityInfo.packageName.hashCode();
			Log.i(TAG, "icon resource id =" + resolveInfo.getIconResource());
			// The status bar resolves the icon id in this app's resources, where the pinned app's
			// id means nothing, so the notification shows this app's own icon.
			Notification notification = new Notification(R.drawable.icon,
							"Click here to launch " + currentAppInformation.getAppName(), System
									.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					0, intentShortCutIntent, 0);
			notification.setLatestEventInfo(mContext, currentAppInformation
					.getAppName(), "Launch "
					+ currentAppInformation.getAppName(), contentIntent);
			// Auto cancel removes the notification once it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			mNM.notify(notifyId, notification);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the loading thread if one was started and logs whether it is still alive, then undoes
	 * the registrations made in onCreate before calling super.
	 */
	protected void onDestroy() {
		try {
			if (loadingAppListThread != null) {
				Log.i(TAG, "try to destroy loadingAppListThread");
				loadingAppListThread.stop();
				if (loadingAppListThread.isAlive()) {
					Log.i(TAG, "loadingAppListThread is alive");
				} else {
					Log.i(TAG, "loadingAppListThread is not alive");
				}

			}
		} catch (Exception e) {
			Log.i(TAG, "fail to stop loadingAppListThread");
		}

		CallbackManager.getInstance().unregisterAppActionCallback(
				appActionCallback);
		unregisterReceiver(packageActionReceiver);
		super.onDestroy();
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		currentAppInformation = (AppInformation) this.appListAdapter
				.getItem(position);
		// Returning false leaves the long press unconsumed, so the list goes on to open the
		// context menu, whose actions read the item stored above.
		return false;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter keeps the check state that the options menu actions read.
		appListAdapter.setCheckAt(position);
	}

}
