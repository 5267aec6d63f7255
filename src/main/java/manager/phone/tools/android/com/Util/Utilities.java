/*
 * Static file helpers: opening a file with a matching app, recursive copy and delete, move,
 * rename, folder creation and readable sizes. The file operations report failure by IOException
 * rather than by a boolean result, while tryOpenFile reports a missing viewer with a toast.
 * fileCut builds on fileCopy and fileDelete.
 */
package manager.phone.tools.android.com.Util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File operations of the file explorer. Each one throws when it fails, and the callers show that
 * as "faild.".
 */
public class Utilities {

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

	/** Opens the file with the app the system offers for the MIME type of its extension. */
	public static void tryOpenFile(Context context, File file) {
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "No application can open " + name,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies a file to dest, which must not exist yet, or a folder's contents into dest, the
	 * folder the caller has made.
	 */
	public static void fileCopy(File source, File dest) throws IOException {
		if (source.isDirectory()) {
			File[] children = source.listFiles();
			if (children == null)
				throw new IOException("can't list " + source);
			for (File child : children) {
				File target = new File(dest, child.getName());
				// Subfolders are made before recursing, because the recursive call copies only a
				// folder's contents. A failed mkdir, including one on a target that already
				// exists, stops the copy.
				if (child.isDirectory() && !target.mkdir())
					throw new IOException("can't make " + target);
				fileCopy(child, target);
			}
			return;
		}
		// Existing files are never overwritten, which is why BackupManager deletes its target
		// first.
		if (dest.exists())
			throw new IOException(dest + " exists");
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0)
					out.write(buffer, 0, count);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Moves source to dest, by copying and deleting where a rename can't do it. */
	public static void fileCut(File source, File dest) throws IOException {
		if (!source.renameTo(dest)) {
			fileCopy(source, dest);
			// The source is deleted only after a full copy; a copy that throws leaves the source
			// in place.
			fileDelete(source);
		}
	}

	/** Deletes a file, or a folder with all its contents. */
	public static void fileDelete(File file) throws IOException {
		// listFiles gives null for a plain file, so only folders recurse. Children are deleted
		// before their folder, because a folder must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				fileDelete(child);
		if (!file.delete())
			throw new IOException("can't delete " + file);
	}

	public static void fileRename(File source, File dest) throws IOException {
		if (dest.exists() || !source.renameTo(dest))
			throw new IOException("can't rename " + source + " to " + dest);
	}

	public static void newFolder(File folder) throws IOException {
		if (!folder.mkdir())
			throw new IOException("can't make " + folder);
	}

	/** A readable size such as "512B", "1.50KB" or "2.00MB". */
	public static String formateSize(long size) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// Sizes in bytes print as a whole number, and larger units keep two decimals. For example,
		// 1536 is divided once to 1.5, giving "1.50KB". Values beyond TB stay in TB.
		return unit == 0 ? size + SIZE_UNITS[0] : String.format(Locale.US,
				"%.2f%s", value, SIZE_UNITS[unit]);
	}
}
