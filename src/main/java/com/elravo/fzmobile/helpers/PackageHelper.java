package com.elravo.fzmobile.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Questions about other applications.
 */
public final class PackageHelper {
	private PackageHelper() {
	}

	/**
	 * @return true when the application with the package name is installed
	 */
	public static boolean isAppInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
