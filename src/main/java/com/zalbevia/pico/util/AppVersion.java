package com.zalbevia.pico.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppVersion {

	/**
	 * The versionCode of the installed package, as the manifest gives it.
	 */
	public static int versionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

}
