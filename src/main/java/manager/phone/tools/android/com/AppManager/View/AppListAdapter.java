/*
 * Adapts AppInformation entries to the shared check list, showing the app label as text with the
 * activity's icon on the left. Checked rows can be read out as ResolveInfo, the form backupApkFile
 * takes, or as AppInformation, the form batchUninstallApp takes.
 */
package manager.phone.tools.android.com.AppManager.View;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import manager.phone.tools.android.com.AppManager.Bean.AppInformation;

/** A row per app with its icon, label and check state; getItem gives the AppInformation. */
public class AppListAdapter extends CheckListAdapter<AppInformation> {

	private final PackageManager packageManager;

	public AppListAdapter(Context context, List<AppInformation> appInformations) {
		super(context, appInformations);
		packageManager = context.getPackageManager();
	}

	CharSequence getLabel(AppInformation item) {
		return item.getAppName();
	}

	Drawable getIcon(AppInformation item) {
		// The icon is not cached: it is loaded on every getView call, so each row redraw queries
		// PackageManager again.
		return item.getResolveInfo().loadIcon(packageManager);
	}

	public void setCheckAt(int position) {
		toggle(position);
	}

	public List<ResolveInfo> getCheckList() {
		List<ResolveInfo> checkList = new ArrayList<ResolveInfo>();
		for (AppInformation appInformation : checkedItems())
			checkList.add(appInformation.getResolveInfo());
		return checkList;
	}

	public List<AppInformation> getAppInfoCheckList() {
		return checkedItems();
	}
}
