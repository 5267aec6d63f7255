/*
 * Loads the folder and file drawables from the app's resources for explorer rows, keeping one
 * instance per application context. A directory always gets the folder icon.
 */
package manager.phone.tools.android.com.Util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

import manager.phone.tools.android.com.R;

/** The icons of the file explorer's rows. Each call gives a new Drawable, so rows share none. */
public class IconFactory {

	private static IconFactory instance;

	private final Context mContext;

	private IconFactory(Context context) {
		mContext = context;
	}

	public static synchronized IconFactory getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.mContext != appContext)
			instance = new IconFactory(appContext);
		return instance;
	}

	public Drawable getFolderIcon() {
		return mContext.getResources().getDrawable(R.drawable.folder);
	}

	public Drawable getFileIcon(File file) {
		// isDirectory is also false for a file that does not exist, so such entries get the file
		// icon.
		return file.isDirectory() ? getFolderIcon() : mContext.getResources()
				.getDrawable(R.drawable.file);
	}
}
