/*
 * Static helpers that report whether the Bluetooth adapter is on and whether the hardware supports
 * Bluetooth Low Energy.
 */
package com.zalbevia.pico.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public final class BluetoothUtils {

	public static BluetoothAdapter getBluetoothAdapter(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager.getAdapter();
	}

	public static boolean isBluetoothEnabled(Context context) {
		BluetoothAdapter adapter = getBluetoothAdapter(context);
		// getAdapter returns null on devices without Bluetooth, which reads here as disabled.
		return adapter != null && adapter.isEnabled();
	}

	public static boolean isBleSupported(Context context) {
		// Checks the system feature flag rather than the adapter, so it answers even while
		// Bluetooth is off.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

}
