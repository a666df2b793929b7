package com.zalbevia.pico.util;

import android.content.Context;

public final class AppVersion {

	/**
	 * The versionCode of the installed package, as the manifest gives it.
	 */
	public static int versionCode(Context context) {
		return AppInfo.getPackageInfo(context).versionCode;
	}

}
