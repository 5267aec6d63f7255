/*
 * Exercises the app list screen under Robolectric, with two fake packages added to the shadow
 * PackageManager. One package's APK holds the bytes "one"; the other's sourceDir points at a
 * missing file, so backing it up fails. The tests cover listing, checking rows, backup, uninstall,
 * recover, settings, long-press menu actions, status-bar pins, shortcuts and package removal. The
 * list loads asynchronously, so tests use Wait.until before reading it, and started activities are
 * collected through the application's shadow.
 */
package manager.phone.tools.android.com.AppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import manager.phone.tools.android.com.AppManager.Bean.AppInformation;
import manager.phone.tools.android.com.AppManager.Util.ApplicationManager;
import manager.phone.tools.android.com.AppManager.View.AppListAdapter;
import manager.phone.tools.android.com.AppManager.View.SettingView;
import manager.phone.tools.android.com.R;
import manager.phone.tools.android.com.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	// The context menu's item ids, as AppManager declares them.
	private static final int CREATE_SHORTCUT = 0, PIN_TO_STATUS_BAR = 1, UNINSTALL = 2, BACKUP = 3, LAUNCH = 4;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<AppManager> controller;
	private AppManager manager;

	/** Installs a package with one launcher activity whose APK is the given file. */
	private static void install(String packageName, File apk) {
		// The PackageInfo gives the package a sourceDir for BackupManager to copy. The activity
		// and its MAIN/LAUNCHER filter make queryIntentActivities return it. No label is set, and
		// the tests expect the row to be labelled with the activity's class name, such as
		// "com.example.one.Main".
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addIntentFilterForActivity(main, launcher);
	}

	@Before
	public void setUp() throws Exception {
		File apk = temp.newFile("one.apk");
		Files.write(apk.toPath(), "one".getBytes());
		install("com.example.one", apk);
		// The missing APK makes this app's backup fail, while it still lists and launches
		// normally.
		install("com.example.gone", new File(temp.getRoot(), "missing.apk"));
		controller = Robolectric.buildActivity(AppManager.class).setup();
		manager = controller.get();
		// setup returns before the app list is loaded, so the tests wait for the adapter first.
		Wait.until(() -> list().getAdapter() != null);
	}

	@After
	public void tearDown() {
		// controller is null if setUp failed before the activity was built.
		if (controller != null)
			controller.destroy();
	}

	private ListView list() {
		return manager.findViewById(R.id.app_list);
	}

	private AppListAdapter adapter() {
		return (AppListAdapter) list().getAdapter();
	}

	/** The row of the app with that label, or -1. */
	private int row(String label) {
		for (int i = 0; i < adapter().getCount(); i++)
			if (((AppInformation) adapter().getItem(i)).getAppName().equals(label))
				return i;
		return -1;
	}

	private void tap(String label) {
		list().performItemClick(null, row(label), 0);
	}

	private void longPress(String label, int item) {
		// Calls the long-press handler and then the context-menu handler directly, so the chosen
		// menu item runs for the row just pressed.
		manager.onItemLongClick(list(), null, row(label), 0);
		manager.onContextItemSelected(new RoboMenuItem(item));
	}

	/** The activities started, in order (the shadow hands them back newest first). */
	private List<Intent> started() {
		List<Intent> intents = new ArrayList<Intent>();
		// getNextStartedActivity removes each intent as it is read, so each call sees only the
		// activities started since the previous call.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;)
			intents.add(0, intent);
		return intents;
	}

	private File backupFolder() {
		return SettingView.getBackupFolder(app);
	}

	@Test
	public void listsLaunchableAppsAndHidesLoadingText() {
		assertEquals(View.GONE, manager.findViewById(R.id.app_loading_tag).getVisibility());
		// Four rows: the two fake packages plus App Manager and File Explorer.
		assertEquals(4, adapter().getCount());
		assertTrue(row("App Manager") >= 0 && row("File Explorer") >= 0 && row("com.example.one.Main") >= 0);
	}

	@Test
	public void tapsAndMenuCheckRows() {
		tap("com.example.one.Main");
		tap("File Explorer");
		// The second tap unchecks File Explorer again, leaving only com.example.one checked.
		tap("File Explorer");
		assertEquals(1, adapter().getCheckList().size());
		assertEquals("com.example.one", adapter().getCheckList().get(0).activityInfo.packageName);
		shadowOf(manager).clickMenuItem(R.id.menu_select_all);
		assertEquals(4, adapter().getAppInfoCheckList().size());
		shadowOf(manager).clickMenuItem(R.id.menu_select_none);
		assertEquals(0, adapter().getCheckList().size());
	}

	@Test
	public void backsUpCheckedAppsAndReportsEach() throws Exception {
		tap("com.example.one.Main");
		tap("com.example.gone.Main");
		shadowOf(manager).clickMenuItem(R.id.menu_backup);
		// The final toast marks the end of the backup run, so by then the per-app toasts have been
		// shown.
		Wait.until(() -> ShadowToast.showedToast("Backup complete!"));
		assertTrue(ShadowToast.showedToast("com.example.one.Main backup complete!"));
		assertTrue(ShadowToast.showedToast("com.example.gone.Main backup fail!"));
		assertEquals("one", new String(Files.readAllBytes(new File(backupFolder(), "com.example.one.apk").toPath())));
		// The failed copy leaves no file behind: the old target was deleted first, and opening the
		// missing source fails before the target is created.
		assertFalse(new File(backupFolder(), "com.example.gone.apk").exists());
	}

	@Test
	public void menuActionsWithNothingCheckedOnlyToast() throws Exception {
		shadowOf(manager).clickMenuItem(R.id.menu_backup);
		assertEquals("You must check one application at least to backup!", Wait.toast());
		shadowOf(manager).clickMenuItem(R.id.menu_uninstall);
		assertEquals("You must check one application at least to uninstall!", Wait.toast());
		// backup always calls mkdirs, so a folder that still does not exist shows that no backup
		// was started.
		assertFalse(backupFolder().exists());
		assertTrue(started().isEmpty());
	}

	@Test
	public void uninstallAsksForEachCheckedApp() {
		tap("com.example.one.Main");
		tap("com.example.gone.Main");
		shadowOf(manager).clickMenuItem(R.id.menu_uninstall);
		Set<Uri> asked = new HashSet<Uri>();
		for (Intent intent : started())
			if (intent.getAction().equals(Intent.ACTION_DELETE))
				asked.add(intent.getData());
		// The requests are compared as a set, because both delete requests must be present
		// whatever order they were started in.
		assertEquals(Set.of(Uri.parse("package:com.example.one"), Uri.parse("package:com.example.gone")), asked);
	}

	@Test
	public void recoverOpensBackupList() {
		shadowOf(manager).clickMenuItem(R.id.menu_recover);
		assertEquals(AppBackupManager.class.getName(), started().get(0).getComponent().getClassName());
	}

	@Test
	public void settingChangesFolderOfNextBackup() throws Exception {
		shadowOf(manager).clickMenuItem(R.id.menu_setting);
		File folder = new File(temp.getRoot(), "backups");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.backup_folder)).setText(folder.getPath());
		ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		longPress("com.example.one.Main", BACKUP);
		assertTrue(new File(folder, "com.example.one.apk").exists());
	}

	@Test
	public void longPressLaunchesAndUninstallsThatApp() {
		longPress("com.example.gone.Main", LAUNCH);
		longPress("com.example.gone.Main", UNINSTALL);
		List<Intent> intents = started();
		// The launch targets the activity even though its APK is missing, because only the package
		// and class names go into the intent.
		assertEquals(new ComponentName("com.example.gone", "com.example.gone.Main"), intents.get(0).getComponent());
		assertEquals(Intent.ACTION_DELETE, intents.get(1).getAction());
		assertEquals(Uri.parse("package:com.example.gone"), intents.get(1).getData());
	}

	@Test
	public void pinPostsNotificationThatLaunchesApp() {
		longPress("File Explorer", PIN_TO_STATUS_BAR);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// There is exactly one notification, from pinning File Explorer, and its content intent
		// must launch that activity.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Intent launch = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("manager.phone.tools.android.com.FileExplorer.FileExplorer", launch.getComponent().getClassName());
		// Another app's icon id means nothing in this app's resources.
		((AppInformation) adapter().getItem(row("com.example.one.Main"))).getResolveInfo().activityInfo.icon = 0x7f7f0001;
		// With that icon id set, the pinned notification must fall back to this app's own icon.
		// Notifications are looked up by the hash code of the package name.
		longPress("com.example.one.Main", PIN_TO_STATUS_BAR);
		Notification pinned = shadowOf(notifications).getNotification("com.example.one".hashCode());
		assertEquals(R.drawable.icon, pinned.getSmallIcon().getResId());
	}

	@Test
	public void menuBeforeListLoadsDoesNotCrash() throws Exception {
		ActivityController<AppManager> loading;
		// The load waits for ApplicationManager, so the list has no adapter yet.
		synchronized (ApplicationManager.class) {
			// getInstance is static synchronized, so holding the class lock here stalls the load
			// until the block ends. Every menu item below is clicked in that window.
			loading = Robolectric.buildActivity(AppManager.class).setup();
			for (int item : new int[] { R.id.menu_backup, R.id.menu_uninstall, R.id.menu_select_all, R.id.menu_select_none })
				shadowOf(loading.get()).clickMenuItem(item);
		}
		// Once the lock is released, the load must still finish normally.
		Wait.until(() -> ((ListView) loading.get().findViewById(R.id.app_list)).getAdapter() != null);
		loading.destroy();
	}

	@Test
	public void createShortcutSendsInstallShortcut() {
		longPress("File Explorer", CREATE_SHORTCUT);
		// The shortcut is requested by a broadcast rather than by starting an activity, so the
		// test checks the application's broadcast log.
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
		assertEquals("File Explorer", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("manager.phone.tools.android.com.FileExplorer.FileExplorer", shortcut.getComponent().getClassName());
	}

	@Test
	public void removedPackageRefreshesList() throws Exception {
		// The package is removed from the shadow before the broadcast is sent, so the reload the
		// broadcast triggers sees three apps.
		shadowOf(app.getPackageManager()).deletePackage("com.example.gone");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
		Wait.until(() -> adapter().getCount() == 3);
		assertEquals(-1, row("com.example.gone.Main"));
	}
}
