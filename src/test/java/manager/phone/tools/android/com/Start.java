/*
 * Builds, under Robolectric, every activity of this app that answers the launcher intent and dumps
 * its title and list rows to standard output. print walks the window's view tree depth first and
 * reads each ListView through its adapter.
 */
package manager.phone.tools.android.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import manager.phone.tools.android.com.FileExplorer.FileExplorer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, with Robolectric as the host: launches each launcher activity of the manifest and
 * prints the rows its screen lists. Not part of the test run; README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// setPackage limits the query to this app's own activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
			Intent intent = new Intent(main).setClassName(context, info.activityInfo.name);
			// Run with -Droot=<folder> to choose the starting folder; without it FileExplorer
			// opens at "/", and the extra goes to every launched activity.
			if (System.getProperty("root") != null)
				intent.putExtra(FileExplorer.ROOT_DIRECTORY, System.getProperty("root"));
			// asSubclass throws ClassCastException if a resolved name is not an Activity.
			Activity activity = Robolectric.buildActivity(
					Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
					.setup().get();
			System.out.println("== " + activity.getTitle());
			print(activity.getWindow().getDecorView());
		}
	}

	/**
	 * Stops at a ListView without visiting its children, and reads rows from the adapter, so rows
	 * scrolled off screen are printed too.
	 */
	private static void print(View view) throws InterruptedException {
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// The adapter may be set only after a worker thread finishes; Wait.until fails the run
			// if it is still missing after about five seconds.
			Wait.until(() -> list.getAdapter() != null);
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				System.out.println(((TextView) list.getAdapter().getView(i, null, list)).getText());
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
