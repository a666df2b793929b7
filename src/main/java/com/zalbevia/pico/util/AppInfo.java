/*
 * Reads the installed app's own package info from the package manager and returns its version
 * name.
 */
package com.zalbevia.pico.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppInfo {

	/**
	 * The versionName of the installed package, as the manifest gives it.
	 */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	/**
	 * Also used by AppVersion for the version code; a package that cannot find its own name is
	 * rethrown as an unchecked IllegalStateException.
	 */
	static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

}
