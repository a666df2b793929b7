package com.zalbevia.pico.ui.activity;

import android.os.Bundle;

import com.zalbevia.pico.ble.PicoConnection;
import com.zalbevia.pico.ui.view.DeviceDetailsView;
import com.zalbevia.picocromocon.R;

/**
 * Settings screen that shows the connected meter's name, serial, battery level and charging state.
 * The details are filled from the connection at creation and kept current by the meter callbacks.
 * Each callback calls the base first, so status and reconnect handling still run.
 */
public final class SettingsActivity extends DrawerActivity {

	private DeviceDetailsView deviceDetails;

	@Override
	public void onDisconnected() {
		super.onDisconnected();
		// Clears the shown details once the meter is gone.
		deviceDetails.reset();
	}

	@Override
	public void onChargeStateChanged(PicoConnection.ChargeState chargeState) {
		super.onChargeStateChanged(chargeState);
		deviceDetails.batteryView.setCharging(chargeState == PicoConnection.ChargeState.Charging);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initLayout(savedInstanceState, R.layout.activity_settings);

		// init views

		deviceDetails = findViewById(R.id.deviceDetails);

		// show device details if connected

		if (getDevice() != null) {
			deviceDetails.showDevice(getDevice().name, getDevice().serial);
			// The percent is set only when a level is known. requestBatteryLevel then asks for a
			// fresh value, which arrives through onBatteryLevelChanged.
			if (getDevice().batteryState.hasLevel()) {
				deviceDetails.batteryView.setPercent(getDevice().batteryState.getLevel());
			}
			deviceDetails.batteryView.setCharging(getDevice().batteryState.chargeState == PicoConnection.ChargeState.Charging);
			getDevice().requestBatteryLevel();
		}
	}

	@Override
	public void onConnected() {
		super.onConnected();
		deviceDetails.showDevice(getDevice().name, getDevice().serial);
		getDevice().requestBatteryLevel();
	}

	@Override
	public void onBatteryLevelChanged(int percentage) {
		super.onBatteryLevelChanged(percentage);
		deviceDetails.batteryView.setPercent(percentage);
	}

}
