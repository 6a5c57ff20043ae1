/*
 * Static helpers that ask Build, PackageManager, Settings and the default preferences about the
 * device and the install; nothing is cached, so each call queries again.
 */
package com.ixlalor.stepscommon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ixlalor.stepscommon.R;

/**
 * Facts about the device and the installed build.
 */
public final class DeviceUtils {

	/**
	 * Package name of the Pro build; the free build is com.ixlalor.steps.main.
	 */
	static final String PRO_PACKAGE = "com.ixlalor.stepspro.main";

	private DeviceUtils() {
	}

	public static boolean isProPackage(Context context) {
		// Compares the running package name, so the shared code can tell which build it runs in.
		return PRO_PACKAGE.equals(context.getPackageName());
	}

	/**
	 * Same rule as the step detector's: only products named "google_sdk" or "sdk" are emulators.
	 */
	public static boolean isEmulator() {
		return "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
	}

	public static boolean isDebuggable(Context context) {
		// Tests the debuggable bit in the application's flags.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static String getDeviceId(Context context) {
		// Reads Settings.Secure.ANDROID_ID afresh on each call.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Push messages need the Play services package; without it a warning is logged.
	 * @return whether the package is installed
	 */
	public static boolean checkPlayServices(Activity activity) {
		boolean available = isPackageInstalled(activity, "com.google.android.gms");
		if (!available) {
			AppLog.logWarning("DeviceUtils", "checkPlayServices: Play services are not installed");
		}
		return available;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flags 0 asks for basic info only; a missing package throws, which gives false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isHoneycombOrNewer() {
		// HONEYCOMB is API level 11.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * @return whether the version code stored after the last sync differs from the installed one
	 */
	public static boolean isJustUpgraded(Context context) {
		int stored = PreferenceManager.getDefaultSharedPreferences(context).getInt("versionCode", 0);
		try {
			int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// A stored 0 means no version was saved yet and counts as not upgraded: stored 0 with
			// current 20 gives false, stored 19 with current 20 gives true.
			return stored != 0 && stored != current;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Sets the action bar theme: light from Honeycomb on, dark before. Call it before
	 * super.onCreate.
	 */
	public static void applyTheme(Activity activity) {
		// setTheme only takes effect when called before the activity's views are created.
		activity.setTheme(isHoneycombOrNewer() ? R.style.Theme_Sherlock_Light : R.style.Theme_Sherlock);
	}
}
