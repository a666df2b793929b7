/*
 * Home screen. On creation it runs version migrations, sizes the logo, and either sends the user
 * through the welcome flow or checks Bluetooth readiness. Request code 0 is used both for the
 * welcome activity result and for the location permission request, and the two are told apart only
 * by which callback receives them. Destroying this screen stops any scan and disconnects the
 * meter.
 */
package com.zalbevia.pico.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalbevia.pico.ble.PicoScanner;
import com.zalbevia.pico.prefs.AppPrefs;
import com.zalbevia.pico.prefs.VersionMigrator;
import com.zalbevia.pico.ui.activity.welcome.WelcomeStartActivity;
import com.zalbevia.pico.util.BluetoothUtils;
import com.zalbevia.pico.util.DisplayUtils;
import com.zalbevia.pico.util.PermissionUtils;
import com.zalbevia.picocromocon.R;

public final class MainActivity extends DrawerActivity {

	/**
	 * Scales the logo to the screen width less 32 dp while keeping its aspect ratio: a 400×100
	 * drawable with 1000 px available gets a height of 1000 / 400 × 100 = 250.
	 */
	private void fitLogoHeight() {
		ImageView logoView = findViewById(R.id.imgPico);
		int width = logoView.getDrawable().getIntrinsicWidth();
		int height = logoView.getDrawable().getIntrinsicHeight();
		float screenWidth = getWindowManager().getDefaultDisplay().getWidth() - DisplayUtils.dpToPx(this, 32f);
		int scaledHeight = (int) (screenWidth / width * height);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoView.getLayoutParams();
		params.height = scaledHeight;
		logoView.setLayoutParams(params);
	}

	private void checkBluetoothReady() {
		// check location permission

		if (!PermissionUtils.hasLocationPermission(this)) {
			// Returns after asking, so the BLE support check is skipped on that pass; a denial is
			// reported in onRequestPermissionsResult.
			PermissionUtils.requestLocationPermission(this, 0);
			return;
		}

		// check BLE support

		if (!BluetoothUtils.isBleSupported(this)) {
			Toast.makeText(this, R.string.btle_unsupported, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// continue app if completed or kill it

		if (requestCode == 0) {
			// Back from the welcome flow, the app closes if the flow was not completed.
			if (AppPrefs.isWelcomeComplete(this)) {
				checkBluetoothReady();
			} else {
				finish();
			}
		}
	}

	public void onAverageLRVClick(View v) {
		Intent intent = new Intent(this, MultipleLRVActivity.class);
		startActivity(intent);
	}

	public void onRollingAverageLRVClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initLayout(savedInstanceState, R.layout.activity_main);

		// check for migrations

		VersionMigrator.migrateIfNeeded(this);
		fitLogoHeight();

		// give user a chance to go through welcome if needed

		if (!AppPrefs.isWelcomeComplete(this)) {
			Intent intent = new Intent(this, WelcomeStartActivity.class);
			// The result arrives in onActivityResult with request code 0.
			startActivityForResult(intent, 0);
		} else {
			checkBluetoothReady();
		}
	}

	@Override
	protected void onDestroy() {
		PicoScanner scanner = PicoScanner.getInstance(this);
		// Stops the scan and disconnects before super.onDestroy runs.
		scanner.stopScan();
		scanner.disconnect(true);
		super.onDestroy();
	}

	public void onSingleLRVClick(View v) {
		Intent intent = new Intent(this, SingleLRVActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// show warning if permission denied

		if (requestCode == 0 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			Toast.makeText(this, R.string.loc_permission_disabled, Toast.LENGTH_LONG).show();
		}
	}

}
