package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Name, package name and icon of one installed application, for the package chooser.
 */
public class PackageInfoData {
	private String name;
	private String packageName;
	private Drawable icon;

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public Drawable getIcon() {
		return icon;
	}

	/** Installed applications that can be launched. */
	public ArrayList<PackageInfoData> getInstalledPackages(Context context) {
		// This method fills new objects and never uses the fields of the instance it is called on.
		PackageManager pm = context.getPackageManager();
		ArrayList<PackageInfoData> list = new ArrayList<PackageInfoData>();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		for (ApplicationInfo app : apps) {
			// Only apps with a launcher entry are listed, so packages that cannot be started are
			// left out.
			if (pm.getLaunchIntentForPackage(app.packageName) == null)
				continue;
			PackageInfoData data = new PackageInfoData();
			data.name = app.loadLabel(pm).toString();
			data.packageName = app.packageName;
			data.icon = app.loadIcon(pm);
			list.add(data);
		}
		return list;
	}
}
