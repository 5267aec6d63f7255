/*
 * Browses the file system in one Activity: an address box with suggestions for subfolders, a list
 * built by FileAdapter, and context and options menus for copy, cut, paste, rename, delete and new
 * folder. Copy or cut only records sourceFile and currentOp, and a later paste reads them. Paste
 * and delete run on worker threads that post a toast and a refresh back through listView. Rename
 * and new folder go through managed dialogs whose OK handlers call Utilities and then re-enter
 * gotoDirectory, which rebuilds the list and the suggestions.
 */
package manager.phone.tools.android.com.FileExplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import manager.phone.tools.android.com.R;
import manager.phone.tools.android.com.Util.Utilities;

public class FileExplorer extends Activity {
	/**
	 * Intent extra naming the starting directory; without it the browser opens at "/".
	 */
	public static final String ROOT_DIRECTORY = "root_directory";

	/**
	 * Pending operation. MENU_COPY or MENU_CUT here makes paste available in both menus, and cut,
	 * failures and Cancel set it back to OP_NONE.
	 */
	private int currentOp = OP_NONE;
	File sourceFile = null;
	File destFile = null;
	Thread workingThread = null;
	private File currentDirectory;
	/**
	 * The menu ids double as item ids in both menus and as values of currentOp, and OP_NONE sits
	 * outside their 0 to 6 range.
	 */
	protected static final int OP_NONE = -1;
	protected static final int MENU_COPY = 0;
	protected static final int MENU_CUT = 1;
	protected static final int MENU_PASTE = 2;
	protected static final int MENU_DELETE = 3;
	protected static final int MENU_RENAME = 4;
	protected static final int MENU_NEW_FOLDER = 5;
	protected static final int MENU_CANCEL = 6;

	MenuItem menuNewFolder;
	MenuItem menuPaste;
	AutoCompleteTextView txtAddress;
	Button btnGo;
	ListView listView;
	private ArrayAdapter<String> folderAdapter;
	private static final int NEW_FOLDER_DIALOG = 0;
	private static final int RENAME_DIALOG = 1;
	private AdapterView.OnItemClickListener listItemClicked = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tag comes from FileAdapter.getView, so tapping ".." navigates to the parent like
			// any folder.
			File file = (File) view.getTag();

			if (file.isDirectory())
				gotoDirectory(file);
			else
				Utilities.tryOpenFile(FileExplorer.this, file);
		}
	};

	View.OnClickListener btnGo_Clicked = new View.OnClickListener() {
		public void onClick(View v) {
			String addr = txtAddress.getText().toString();
			File file = new File(addr);
			// Only an existing path is followed; otherwise the current listing stays as it is.
			if (file != null && file.exists()) {
				gotoDirectory(file);
			}
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The long-pressed row's tag is the file the chosen operation applies to.
		final File file = (File) menuInfo.targetView.getTag();
		switch (item.getItemId()) {
		case MENU_COPY:
		case MENU_CUT:
			// Only records the choice; nothing is copied until paste is picked on a folder row.
			currentOp = item.getItemId();
			sourceFile = file;
			break;
		case MENU_PASTE:
			// The target keeps the source's name inside the chosen folder. Copying /sdcard/a.txt
			// and pasting on /sdcard/docs gives /sdcard/docs/a.txt.
			destFile = new File(file, sourceFile.getName());
			// The worker pastes what was chosen now, even if Cancel or another copy or cut comes
			// before it runs.
			final File source = sourceFile, dest = destFile;
			final int op = currentOp;
			Thread thread = new Thread(new Runnable() {

				public void run() {
					// The message names the operation chosen when paste was picked.
					final String message = source.getName()
							+ (op == MENU_COPY ? " copy" : " cut");
					try {
						// A directory target is created first, so copy or cut writes into an
						// existing folder.
						if (source.isDirectory())
							dest.mkdir();
						if (op == MENU_COPY)
							Utilities.fileCopy(source, dest);
						else if (op == MENU_CUT) {
							Utilities.fileCut(source, dest);
							// After cut the pending operation is cleared. After copy it stays, so
							// the same source can be pasted again.
							currentOp = OP_NONE;
						}
						// Toasts and list changes must run on the main thread, so the worker
						// queues them on listView.
						listView.post(new Runnable() {

							public void run() {
								Toast.makeText(getBaseContext(),
										message + " completed.",
										Toast.LENGTH_LONG).show();
								// Refreshes whatever directory is shown when this runs, which may
								// differ from the one shown when paste was picked.
								gotoDirectory(currentDirectory);
							}

						});
					} catch (Exception e) {
						listView.post(new Runnable() {

							public void run() {
								currentOp = OP_NONE;
								Toast.makeText(getBaseContext(),
										message + " faild.",
										Toast.LENGTH_LONG).show();
							}

						});
					}
				}
			});
			thread.start();
			break;
		case MENU_RENAME:
			sourceFile = file;
			currentOp = MENU_RENAME;
			// sourceFile is set first because both onPrepareDialog and the OK handler of the
			// rename dialog read it.
			showDialog(RENAME_DIALOG);
			break;
		case MENU_DELETE:
			Thread deleteThread = new Thread(new Runnable() {

				public void run() {
					final String message = file.getName();
					try {
						// The file is deleted on a worker thread, and the outcome is posted back
						// to the main thread like paste.
						Utilities.fileDelete(file);
						listView.post(new Runnable() {

							public void run() {
								Toast.makeText(getBaseContext(),
										message + " delete completed.",
										Toast.LENGTH_LONG).show();
								gotoDirectory(currentDirectory);
							}

						});
					} catch (Exception e) {
						listView.post(new Runnable() {

							public void run() {
								currentOp = OP_NONE;
								Toast.makeText(getBaseContext(),
										message + " delete faild.",
										Toast.LENGTH_LONG).show();
							}

						});
					}
				}
			});
			deleteThread.start();
			break;
		case MENU_NEW_FOLDER:
			currentOp = MENU_NEW_FOLDER;
			showDialog(NEW_FOLDER_DIALOG);
			break;
		case MENU_CANCEL:
			// Clearing sourceFile and currentOp removes paste from both menus.
			sourceFile = null;
			currentOp = OP_NONE;
			break;
		}
		return super.onContextItemSelected(item);
	}

	View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			File file = (File) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView
					.getTag();
			menu.setHeaderTitle("Select operation for " + file.getName());
			menu.add(Menu.NONE, MENU_COPY, 0, R.string.copy);
			menu.add(Menu.NONE, MENU_CUT, 1, R.string.cut);
			// Paste is offered only while a copy or cut is pending and the long-pressed row is a
			// folder to paste into.
			if ((currentOp == MENU_COPY || currentOp == MENU_CUT)
					&& file.isDirectory()) {
				menu.add(Menu.NONE, MENU_PASTE, 2, R.string.paste);
			}
			menu.add(Menu.NONE, MENU_RENAME, 3, R.string.rename);
			menu.add(Menu.NONE, MENU_DELETE, 4, R.string.delete);
			menu.add(Menu.NONE, MENU_NEW_FOLDER, 5, R.string.newFolder);
			menu.add(Menu.NONE, MENU_CANCEL, 5, R.string.cancel);
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_explorer);

		txtAddress = (AutoCompleteTextView) this.findViewById(R.id.txtAddress);
		btnGo = (Button) this.findViewById(R.id.btnGo);
		listView = (ListView) this.findViewById(R.id.lstFiles);

		btnGo.setOnClickListener(btnGo_Clicked);
		// The intent extra is read for the starting directory, falling back to "/".
		if (this.getIntent().getStringExtra(ROOT_DIRECTORY) != null)
			currentDirectory = new File(
					this.getIntent().getStringExtra(ROOT_DIRECTORY));
		else
			currentDirectory = new File("/");
		// The first listing and suggestions are built before the list listeners are attached.
		this.gotoDirectory(currentDirectory);
		listView.setOnCreateContextMenuListener(onCreateContextMenuListener);
		listView.setOnItemClickListener(listItemClicked);
	}

	/**
	 * Paths of the immediate subfolders of rootFile, used as the address box suggestions.
	 */
	private String[] getAllFolderName(File rootFile) {
		List<String> folderList = new ArrayList<String>();
		List<File> fileList = getAllFolder(rootFile);
		for (int i = 0; i < fileList.size(); i++) {
			folderList.add(fileList.get(i).getPath());
		}
		return folderList.toArray(new String[0]);
	}

	private List<File> getAllFolder(File rootFile) {
		List<File> folderList = new ArrayList<File>();
		// listFiles gives null for a path it cannot list, and that case yields an empty list.
		File[] folderFile = rootFile.listFiles();
		if (folderFile != null) {
			for (int i = 0; i < folderFile.length; i++) {
				if (folderFile[i].isDirectory())
					folderList.add(folderFile[i]);
			}
			return folderList;
		}
		return folderList;
	}

	/**
	 * Each visit builds a new FileAdapter and suggestion list instead of updating the old ones, so
	 * every refresh re-reads the disk.
	 */
	private void gotoDirectory(File directory) {
		this.currentDirectory = directory;
		txtAddress.setText(this.currentDirectory.getPath());
		listView.setAdapter(new FileAdapter(this, directory));

		folderAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line,
				getAllFolderName(currentDirectory));
		txtAddress.setAdapter(folderAdapter);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		LayoutInflater factory;
		switch (id) {
		case NEW_FOLDER_DIALOG:
			factory = LayoutInflater.from(this);
			final View newFolderView = factory.inflate(
					R.layout.alert_dialog_text_entry, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.input_new_name)
					.setView(newFolderView)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked OK so do some stuff */
									EditText newFolderEdit = (EditText) newFolderView
											.findViewById(R.id.newName);
									String s = newFolderEdit.getText()
											.toString();

									try {
										// The folder is created in the directory shown when OK is
										// pressed.
										File f = new File(currentDirectory, s);
										Utilities.newFolder(f);
										currentOp = OP_NONE;
										Toast.makeText(FileExplorer.this,
												"Create folder " + s
														+ " completed.",
												Toast.LENGTH_LONG).show();
										gotoDirectory(currentDirectory);
									} catch (Exception e) {
										currentOp = OP_NONE;
										Toast.makeText(FileExplorer.this,
												"Create folder " + s + "faild.",
												Toast.LENGTH_LONG).show();
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									/* User clicked cancel so do some stuff */
									currentOp = OP_NONE;
								}
							}).create();
			break;
		case RENAME_DIALOG:
			factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.alert_dialog_text_entry, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.input_new_name)
					.setView(textEntryView)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked OK so do some stuff */
									EditText newNameEdit = (EditText) textEntryView
											.findViewById(R.id.newName);
									String s = newNameEdit.getText().toString();

									try {
										// The new name keeps the file in the same parent folder.
										File f = new File(
												sourceFile.getParentFile(), s);
										Utilities.fileRename(sourceFile, f);
										currentOp = OP_NONE;
										Toast.makeText(
												FileExplorer.this,
												sourceFile.getName()
														+ " rename to " + s
														+ " completed.",
												Toast.LENGTH_LONG).show();
										gotoDirectory(currentDirectory);
									} catch (Exception e) {
										currentOp = OP_NONE;
										Toast.makeText(
												FileExplorer.this,
												sourceFile.getName()
														+ " rename to " + s
														+ " faild.",
												Toast.LENGTH_LONG).show();
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									/* User clicked cancel so do some stuff */
									currentOp = OP_NONE;
								}
							}).create();
			// Installs the dialog's views now, so onPrepareDialog finds the name field on a host
			// (such as Robolectric) that prepares a new dialog before showing it.
			dialog.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case RENAME_DIALOG:
			EditText newFolderEdit = (EditText) dialog
					.findViewById(R.id.newName);
			newFolderEdit.setText(sourceFile.getName());
			break;
		}

		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both items are kept in fields so that onPrepareOptionsMenu can enable or disable paste.
		this.menuNewFolder = menu.add(Menu.NONE, MENU_NEW_FOLDER, 0,
				R.string.newFolder);

		this.menuPaste = menu
				.add(Menu.NONE, MENU_PASTE, 1, R.string.paste);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the options menu opens, so paste is enabled only while a copy or cut is
		// pending.
		if (this.currentOp == MENU_COPY || this.currentOp == MENU_CUT) {
			this.menuPaste.setEnabled(true);
		} else {
			this.menuPaste.setEnabled(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_NEW_FOLDER:
			this.currentOp = MENU_NEW_FOLDER;
			showDialog(NEW_FOLDER_DIALOG);
			break;
		case MENU_PASTE:
			// Unlike the context menu paste, this one targets the directory being shown.
			destFile = new File(currentDirectory, sourceFile.getName());
			final File source = sourceFile, dest = destFile;
			final int op = currentOp;
			Thread thread = new Thread(new Runnable() {

				public void run() {
					final String message = source.getName()
							+ (op == MENU_COPY ? " copy" : " cut");
					try {
						if (source.isDirectory())
							dest.mkdir();
						if (op == MENU_COPY)
							Utilities.fileCopy(source, dest);
						else if (op == MENU_CUT) {
							Utilities.fileCut(source, dest);
							currentOp = OP_NONE;
						}
						listView.post(new Runnable() {

							public void run() {
								Toast.makeText(getBaseContext(),
										message + " completed.",
										Toast.LENGTH_LONG).show();
								gotoDirectory(currentDirectory);
							}

						});
					} catch (Exception e) {
						listView.post(new Runnable() {

							public void run() {
								currentOp = OP_NONE;
								Toast.makeText(getBaseContext(),
										message + " faild.",
										Toast.LENGTH_LONG).show();
							}

						});
					}
				}
			});
			thread.start();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back at "/" closes the Activity; elsewhere it climbs one level, for example from
		// /sdcard/docs to /sdcard.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (((FileAdapter) listView.getAdapter()).isRootDirectory)
				finish();
			else
				gotoDirectory(currentDirectory.getParentFile());
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
