/*
 * Static version lookups: the OS release string from Build, and the app's versionName from the
 * package manager queried with flags 0 on each call.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Versions sent with the signature evidence and shown in the settings.
 */
public class AppInfo {

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The app's versionName, or an empty string if the package manager does not know it.
	 */
	public static String getViDSignerVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
