/*
 * Lists one directory's entries for a ListView, sorted by name, with a leading ".." row for the
 * parent unless the directory is "/". The constructor reads and sorts the entries once. getCount,
 * getItem and getView then shift positions by one whenever the ".." row exists, and getView tags
 * each row with its File so that click and menu handlers can read it back.
 */
package manager.phone.tools.android.com.FileExplorer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import manager.phone.tools.android.com.R;
import manager.phone.tools.android.com.Util.IconFactory;
import manager.phone.tools.android.com.Util.Utilities;

public class FileAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private File[] files;
	private Context mContext;
	private File currentDirectory;
	/**
	 * True only when the path is exactly "/". It decides whether position 0 is the ".." row, and
	 * FileExplorer reads it to decide what Back does.
	 */
	boolean isRootDirectory;

	public FileAdapter(Context context, File currentDirectory) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.currentDirectory = currentDirectory;
		if (currentDirectory != null && currentDirectory.isDirectory())
			this.files = currentDirectory.listFiles();
		else
			this.files = new File[0];
		if (this.files != null)
			Arrays.sort(this.files, new FileComparator());
		if (currentDirectory.getPath().equalsIgnoreCase("/")) {
			isRootDirectory = true;
		} else
			isRootDirectory = false;
	}

	public int getCount() {
		int count = 0;
		// Example: a non-root folder with 3 entries gives 4 rows. When listFiles returned null,
		// the length read throws and the catch yields 0 at root or 1 for the lone ".." row.
		try {
			count = (this.isRootDirectory ? this.files.length
					: this.files.length + 1);
		} catch (Exception e) {
			count = (this.isRootDirectory ? 0 : 1);
		}
		return count;
	}

	public File getItem(int position) {
		// With the parent at position 0, position 2 maps to files[1].
		return isRootDirectory ? this.files[position] : (position == 0 ? this.currentDirectory
				.getParentFile() : this.files[position - 1]);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.application_boxed,
					parent, false);
		}

		TextView textView = (TextView) convertView;
		Drawable icon = null;
		String name = null;
		File file = this.getItem(position);
		if (!this.isRootDirectory && position == 0) {
			icon = IconFactory.getInstance(this.mContext).getFolderIcon();
			name = "..";
			convertView.setTag(this.currentDirectory.getParentFile());
		} else {
			icon = IconFactory.getInstance(this.mContext).getFileIcon(file);
			if (file.isDirectory())
				name = file.getName();
			else
				name = file.getName() + "("
						+ Utilities.formateSize(file.length()) + ")";
		}
		// This tag replaces the one set above and equals getItem(position), so the ".." row also
		// carries the parent directory.
		convertView.setTag(file);
		textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		textView.setText(name);

		return convertView;
	}

	/** Orders Files by name using String.compareTo, which is case-sensitive. */
	public static class FileComparator implements Comparator<File> {
		public int compare(File f1, File f2) {
			return f1.getName().compareTo(f2.getName());
		}
	}
}
