/*
 * Drives the backup list screen under Robolectric against the default backup folder, seeded with
 * one APK and one text file. The tests check that only .apk files are listed, that the empty-state
 * text follows the list, that taps and menu items toggle checks, and that recover and delete act
 * only on checked files. The files are created before each activity is built, because the screen
 * reads the folder while it is being set up.
 */
package manager.phone.tools.android.com.AppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import manager.phone.tools.android.com.AppManager.Bean.BackupInforation;
import manager.phone.tools.android.com.AppManager.View.BackupListAdapter;
import manager.phone.tools.android.com.AppManager.View.SettingView;
import manager.phone.tools.android.com.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppBackupManagerTest {

	private File folder;
	private AppBackupManager screen;

	@Before
	public void setUp() throws Exception {
		// The folder comes from SettingView, so the seeded files land where the screen looks for
		// backups.
		folder = SettingView.getBackupFolder(RuntimeEnvironment.getApplication());
		folder.mkdirs();
		new File(folder, "a.apk").createNewFile();
		// notes.txt is a non-APK file: it must be left out of the list and must survive deletes.
		new File(folder, "notes.txt").createNewFile();
		screen = Robolectric.buildActivity(AppBackupManager.class).setup().get();
	}

	private BackupListAdapter adapter() {
		return (BackupListAdapter) screen.getListView().getAdapter();
	}

	private void tap(int position) {
		// The position is also passed as the row id, which matches getItemId.
		screen.getListView().performItemClick(null, position, position);
	}

	@Test
	public void listsApkBackupsAndHidesNoBackupText() {
		assertEquals(1, adapter().getCount());
		assertEquals("a.apk", ((BackupInforation) adapter().getItem(0)).getName());
		assertEquals(View.GONE, screen.findViewById(R.id.no_backup).getVisibility());
	}

	@Test
	public void showsNoBackupTextWhenThereAreNone() {
		new File(folder, "a.apk").delete();
		// The screen built in setUp has already listed a.apk, so a new activity is built to read
		// the now-empty folder.
		AppBackupManager empty = Robolectric.buildActivity(AppBackupManager.class).setup().get();
		assertEquals(0, empty.getListView().getAdapter().getCount());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_backup).getVisibility());
	}

	@Test
	public void tapsAndMenuCheckRows() {
		tap(0);
		assertEquals(1, adapter().getCheckedItem().size());
		tap(0);
		assertEquals(0, adapter().getCheckedItem().size());
		shadowOf(screen).clickMenuItem(R.id.menu_select_all);
		assertEquals(1, adapter().getCheckedItem().size());
		shadowOf(screen).clickMenuItem(R.id.menu_select_none);
		assertEquals(0, adapter().getCheckedItem().size());
	}

	@Test
	public void recoverInstallsCheckedBackupsOrToasts() {
		shadowOf(screen).clickMenuItem(R.id.menu_recover);
		// With nothing checked, recover only shows a toast and starts no activity.
		assertEquals("you must select one file at least!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tap(0);
		shadowOf(screen).clickMenuItem(R.id.menu_recover);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(folder, "a.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void deleteRemovesCheckedFilesAndListsAgain() {
		tap(0);
		shadowOf(screen).clickMenuItem(R.id.menu_delete);
		assertFalse(new File(folder, "a.apk").exists());
		// Only the checked file is deleted. Afterwards the list is reloaded, and the empty-state
		// text appears again.
		assertTrue(new File(folder, "notes.txt").exists());
		assertEquals(0, adapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_backup).getVisibility());
	}
}
