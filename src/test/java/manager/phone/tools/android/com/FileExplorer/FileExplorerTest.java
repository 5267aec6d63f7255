/*
 * Drives the FileExplorer activity under Robolectric over a fresh temporary tree: a folder "a"
 * holding the five-byte x.txt, and the five-byte b.txt beside it. The tests check listing,
 * browsing, the address bar, opening files, and the copy, cut, paste, rename, delete and new
 * folder jobs. start builds the activity and rebinds list, and row, rows and tap read or click
 * adapter rows. contextItem and answerDialog stand in for a long press and for the name dialog.
 * Jobs report their result by toast, which Wait.toast waits for, so each job's outcome is read
 * before the next step relies on it.
 */
package manager.phone.tools.android.com.FileExplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileWriter;

import manager.phone.tools.android.com.R;
import manager.phone.tools.android.com.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

	/**
	 * TemporaryFolder gives each test its own empty directory and deletes it afterwards, so the
	 * tree built in setUp never leaks between tests.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File root;
	private FileExplorer explorer;
	/**
	 * Replaced by every start call, so after start(null) rows() reads the new activity's list
	 * while explorer still points at the one from setUp.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		root = temp.getRoot();
		// Five characters, which the listing shows as "(5B)" after the name.
		write(new File(root, "b.txt"), "hello");
		new File(root, "a").mkdir();
		write(new File(root, "a/x.txt"), "12345");
		explorer = start(root.getPath());
	}

	private FileExplorer start(String directory) {
		Intent intent = new Intent();
		if (directory != null)
			intent.putExtra(FileExplorer.ROOT_DIRECTORY, directory);
		// setup() drives the activity through create, start and resume, so its list is filled
		// before the helpers read it.
		FileExplorer activity = Robolectric.buildActivity(FileExplorer.class, intent).setup().get();
		list = activity.findViewById(R.id.lstFiles);
		return activity;
	}

	private static void write(File file, String text) throws Exception {
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
	}

	private String[] rows() {
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = ((TextView) row(i)).getText().toString();
		return rows;
	}

	private View row(int position) {
		// Builds a fresh row view with no view to recycle instead of reading what is on screen;
		// rows() casts it to TextView, so each row must be a single TextView.
		return list.getAdapter().getView(position, null, list);
	}

	private void tap(int position) {
		// The position doubles as the row id.
		list.performItemClick(row(position), position, position);
	}

	private void contextItem(int id, int position) {
		// onContextItemSelected finds its target row through getMenuInfo, so the subclassed item
		// returns the same kind of info a long press would supply.
		final AdapterContextMenuInfo info = new AdapterContextMenuInfo(row(position), position, position);
		explorer.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	/**
	 * Only valid while the latest dialog is the name dialog with R.id.newName; it confirms it and
	 * returns the toast the job then shows.
	 */
	private String answerDialog(String text) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.newName)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return Wait.toast();
	}

	@Test
	public void browsesSortedFoldersUpAndBack() {
		// Row 0 is always ".." below the top; files carry their size, folders do not.
		assertArrayEquals(new String[] { "..", "a", "b.txt(5B)" }, rows());
		tap(1);
		assertArrayEquals(new String[] { "..", "x.txt(5B)" }, rows());
		explorer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("a", ((TextView) row(1)).getText().toString());
		// Tapping ".." at the temp root climbs one more level, and the address field then shows
		// the parent's path.
		tap(0);
		assertEquals(root.getParent(), ((TextView) explorer.findViewById(R.id.txtAddress)).getText().toString());
	}

	@Test
	public void startsAtSlashWhereBackCloses() {
		// With no extra the explorer starts at "/", where there is no ".." row and back finishes
		// the activity.
		FileExplorer atRoot = start(null);
		assertEquals("/", atRoot.<TextView>findViewById(R.id.txtAddress).getText().toString());
		assertFalse(rows()[0].equals(".."));
		atRoot.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(atRoot.isFinishing());
	}

	@Test
	public void addressGoesToTypedFolderAndSuggestsSubfolders() {
		android.widget.AutoCompleteTextView address = explorer.findViewById(R.id.txtAddress);
		// Suggestions hold only the subfolders of the shown folder, here just "a"; b.txt is not
		// offered.
		assertEquals(new File(root, "a").getPath(), address.getAdapter().getItem(0));
		assertEquals(1, address.getAdapter().getCount());
		address.setText(new File(root, "a").getPath());
		explorer.findViewById(R.id.btnGo).performClick();
		assertArrayEquals(new String[] { "..", "x.txt(5B)" }, rows());
	}

	@Test
	public void tapOnFileOpensItWithItsType() {
		// Registers the txt mapping so the started intent can carry "text/plain" as its type.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		tap(2);
		Intent intent = shadowOf(explorer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(new File(root, "b.txt")), intent.getData());
		assertEquals("text/plain", intent.getType());
	}

	@Test
	public void copyPastesIntoFolderAndCutPastesIntoShownFolder() throws Exception {
		// Made after the list was built; tap(3) below expects c at row 3 once the paste has
		// reloaded the list.
		new File(root, "c").mkdir();
		// Copy row 2 (b.txt), then paste on row 1 (folder a): the copy lands inside a and the
		// source stays.
		contextItem(FileExplorer.MENU_COPY, 2);
		contextItem(FileExplorer.MENU_PASTE, 1);
		assertEquals("b.txt copy completed.", Wait.toast());
		assertTrue(new File(root, "a/b.txt").exists());
		assertTrue(new File(root, "b.txt").exists());

		// Cut folder a, enter c, then paste from the options menu into the shown folder; a moves
		// with both files, including the copied b.txt.
		contextItem(FileExplorer.MENU_CUT, 1);
		tap(3);
		explorer.onOptionsItemSelected(new RoboMenuItem(FileExplorer.MENU_PASTE));
		assertEquals("a cut completed.", Wait.toast());
		assertTrue(new File(root, "c/a/b.txt").exists());
		assertTrue(new File(root, "c/a/x.txt").exists());
		assertFalse(new File(root, "a").exists());
	}

	@Test
	public void contextMenuOffersPasteOnFoldersOnlyWhileCopying() {
		// A real menu builder is filled by the listener exactly as a long press on row 1 would
		// fill it.
		ContextMenuBuilder menu = new ContextMenuBuilder(explorer);
		explorer.onCreateContextMenuListener.onCreateContextMenu(menu, list,
				new AdapterContextMenuInfo(row(1), 1, 1));
		assertNull(menu.findItem(FileExplorer.MENU_PASTE));
		assertNotNull(menu.findItem(FileExplorer.MENU_NEW_FOLDER));
		contextItem(FileExplorer.MENU_COPY, 2);
		menu.clear();
		explorer.onCreateContextMenuListener.onCreateContextMenu(menu, list,
				new AdapterContextMenuInfo(row(1), 1, 1));
		assertNotNull(menu.findItem(FileExplorer.MENU_PASTE));
		menu.clear();
		explorer.onCreateContextMenuListener.onCreateContextMenu(menu, list,
				new AdapterContextMenuInfo(row(2), 2, 2));
		// Row 2 is a file, so paste is not offered there even while a copy is pending.
		assertNull(menu.findItem(FileExplorer.MENU_PASTE));
	}

	@Test
	public void renamesAndRefusesAnExistingName() throws Exception {
		contextItem(FileExplorer.MENU_RENAME, 2);
		// Renaming onto the existing name "a" fails and leaves b.txt at row 2, so the second
		// rename still targets it.
		assertEquals("b.txt rename to a faild.", answerDialog("a"));
		contextItem(FileExplorer.MENU_RENAME, 2);
		assertEquals("b.txt rename to c.txt completed.", answerDialog("c.txt"));
		assertArrayEquals(new String[] { "..", "a", "c.txt(5B)" }, rows());
	}

	@Test
	public void deletesFolderWithContents() throws Exception {
		// Folder a is not empty; the delete must remove its contents too.
		contextItem(FileExplorer.MENU_DELETE, 1);
		assertEquals("a delete completed.", Wait.toast());
		assertFalse(new File(root, "a").exists());
		assertArrayEquals(new String[] { "..", "b.txt(5B)" }, rows());
	}

	@Test
	public void makesNewFolderFromEitherMenuButNotTwice() throws Exception {
		explorer.onOptionsItemSelected(new RoboMenuItem(FileExplorer.MENU_NEW_FOLDER));
		assertEquals("Create folder n completed.", answerDialog("n"));
		assertTrue(new File(root, "n").isDirectory());
		// Repeating the name n from the context menu fails and reports it by toast.
		contextItem(FileExplorer.MENU_NEW_FOLDER, 1);
		assertEquals("Create folder nfaild.", answerDialog("n"));
	}
}
