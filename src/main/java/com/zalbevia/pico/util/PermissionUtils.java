/*
 * Checks for and requests fine location permission, which the app asks for before using Bluetooth.
 */
package com.zalbevia.pico.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionUtils {

	public static boolean hasLocationPermission(Context context) {
		// Before Android M, permissions are granted at install, so the check passes without
		// asking.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
				ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
				PackageManager.PERMISSION_GRANTED;
	}

	public static void requestLocationPermission(Activity activity, int requestCode) {
		// The result comes back to the activity's onRequestPermissionsResult with this request
		// code.
		ActivityCompat.requestPermissions(activity,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
	}

}
