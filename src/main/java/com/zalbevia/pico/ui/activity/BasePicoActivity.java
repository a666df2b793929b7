/*
 * Shared base for screens that talk to the color meter, receiving its callbacks as PicoListener
 * and PicoSearchListener. It owns the reconnect loop, the status card and the calibrate dialog.
 * Subclasses call initLayout from onCreate in place of super.onCreate, and that is where the
 * status controller that updateStatus needs is built. onResume registers a Bluetooth state
 * receiver and either schedules a search or attaches this activity as the connection's listener;
 * onPause removes the receiver, the pending retry and any scan. Readings flow through onReading to
 * openLrvScreen, which the LRV screens override to show the value in place.
 */
package com.zalbevia.pico.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalbevia.pico.ble.ConnectError;
import com.zalbevia.pico.ble.PicoConnection;
import com.zalbevia.pico.ble.PicoListener;
import com.zalbevia.pico.ble.PicoScanner;
import com.zalbevia.pico.ble.PicoSearchListener;
import com.zalbevia.pico.color.LabColor;
import com.zalbevia.pico.calibration.CalibrateDialog;
import com.zalbevia.pico.prefs.AppPrefs;
import com.zalbevia.pico.ui.view.CircleCardController;
import com.zalbevia.pico.util.BluetoothUtils;
import com.zalbevia.picocromocon.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public abstract class BasePicoActivity extends AppCompatActivity implements PicoListener, PicoSearchListener {

	private final Handler handler = new Handler();

	private CircleCardController statusController;
	private CalibrateDialog calibrateDialog;

	/**
	 * Searches only when no connection exists, so a retry that fires after a connection was made
	 * does nothing.
	 */
	private final Runnable connectRunnable = new Runnable() {
		@Override
		public void run() {
			PicoScanner scanner = PicoScanner.getInstance(BasePicoActivity.this);
			if (scanner.getConnection() == null) {
				scanner.startSearch(BasePicoActivity.this);
			}
		}
	};

	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Turning Bluetooth off drops the connection; turning it on waits 2000 ms before
			// searching.
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
					case BluetoothAdapter.STATE_OFF:
						Log.i("Pico-" + BasePicoActivity.class.getSimpleName(), "BT disabled");
						PicoScanner.getInstance(BasePicoActivity.this).disconnect(false);
						break;
					case BluetoothAdapter.STATE_ON:
						Log.i("Pico-" + BasePicoActivity.class.getSimpleName(), "BT enabled");
						scheduleConnect(2000);
						break;
				}
			}
		}
	};

	private void scheduleConnect(int delay) {
		// Removing the pending runnable first keeps at most one retry queued. A delay of 0 or less
		// posts it for the next pass of the message loop.
		handler.removeCallbacks(connectRunnable);
		if (delay > 0) {
			handler.postDelayed(connectRunnable, delay);
		} else {
			handler.post(connectRunnable);
		}
	}

	private void updateStatus(boolean animate) {
		// Disconnected when there is no connection, Scanning while a scan is in progress,
		// otherwise Ready.
		CircleCardController.CardState state = getDevice() == null ? CircleCardController.CardState.Disconnected :
				getDevice().scanInProgress ? CircleCardController.CardState.Scanning : CircleCardController.CardState.Ready;
		statusController.setState(state, animate);
	}

	protected final void attachListener() {
		if (getDevice() != null) {
			getDevice().setListener(this);
		}
	}

	protected boolean isStatusHidden() {
		return !getStatusController().hasVisibleCard();
	}

	protected void initLayout(Bundle savedInstanceState, int layoutRes) {
		// Stands in for super.onCreate. requestFeature must come before setContentView, because
		// Android rejects window features once content is added.
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

		setContentView(layoutRes);

		overridePendingTransition(R.anim.activity_in, R.anim.hold);

		// init views

		statusController = new CircleCardController(findViewById(R.id.btnPico));
	}

	public void openLrvScreen(LabColor lab) {
		// Readings are ignored while the status card is hidden.
		if (isStatusHidden()) return;

		Log.i("Pico-" + getClass().getSimpleName(), "Color fetched: " + lab.toString());
		// Saves the reading so SingleLRVActivity can show it when opened without the extra.
		AppPrefs.setSingleLab(this, lab);
		Intent intent = new Intent(this, SingleLRVActivity.class);
		intent.putExtra("extraLab", lab);
		startActivity(intent);
	}

	protected final PicoConnection getDevice() {
		return PicoScanner.getInstance(this).getConnection();
	}

	protected final CircleCardController getStatusController() {
		return statusController;
	}

	protected final void showCalibrateDialog() {
		// calibrate dialog already open

		if (calibrateDialog != null) return;

		calibrateDialog = new CalibrateDialog(this);
		// The listener clears the field, so a new dialog can be opened once this one closes.
		calibrateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				calibrateDialog = null;
			}
		});

		if (!isFinishing()) {
			calibrateDialog.show();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context for ViewPump, which intercepts view inflation.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
	}

	@Override
	public final void onReading(LabColor lab) {
		// Readings are dropped while the calibrate dialog is open, so none of them opens an LRV
		// screen behind it.
		if (calibrateDialog != null) {
			return;
		}

		openLrvScreen(lab);
	}

	@Override
	public void onBatteryLevelChanged(int percentage) {
	}

	@Override
	public void onChargeStateChanged(PicoConnection.ChargeState chargeState) {
	}

	@Override
	public final void onReadingEnd() {
		if (getDevice() != null) {
			// Clears the scan flag so the status card goes back to Ready.
			getDevice().scanInProgress = false;
			updateStatus(true);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.activity_out);
	}

	@Override
	public void onFailure(ConnectError error) {
		// Permission, BLE-support and Bluetooth-off failures get no toast and no retry; for
		// Bluetooth off, the receiver schedules a search when the adapter turns on. Any other
		// error retries after 2000 ms.
		if (error != ConnectError.LocationPermissionNotGranted && error != ConnectError.BLEUnsupported && error != ConnectError.BTDisabled) {
			Toast.makeText(this, R.string.device_connect_failure, Toast.LENGTH_LONG).show();
			scheduleConnect(2000);
		}

	}

	@Override
	public void onPairing() {
	}

	@Override
	public void onDisconnected() {
		Log.i("Pico-" + getClass().getSimpleName(), "Pico disconnected");
		PicoScanner.getInstance(this).disconnect(true);
		updateStatus(true);
		// Searches again at once, and an open calibrate dialog is told so that it closes.
		scheduleConnect(0);

		// disconnect calibrate dialog

		if (calibrateDialog != null) {
			calibrateDialog.onDisconnected();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.activity_out);
	}

	public void onHomeClick(View v) {
		// if on main page, don't do anything

		if (this instanceof MainActivity) {
			return;
		}

		Intent intent = new Intent(this, MainActivity.class);
		// Brings an existing MainActivity to the front and clears the activities above it, instead
		// of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume; unregistering a receiver that is not
		// registered throws, so the two must stay matched.
		unregisterReceiver(bluetoothReceiver);
		// A queued retry would search for this paused screen. onResume schedules a new one.
		handler.removeCallbacks(connectRunnable);
		PicoScanner.getInstance(this).stopScan();
	}

	public final void onPicoClick(View v) {
		// With a connection, a tap starts a scan. Without one and with Bluetooth off, it asks the
		// system to turn Bluetooth on. In every case the status is refreshed.
		if (getDevice() != null) {
			getDevice().startScan();
		} else if (!BluetoothUtils.isBluetoothEnabled(this)) {
			startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
		}
		updateStatus(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		// No animation on resume, so the card shows the current state without a transition.
		updateStatus(false);
		if (getDevice() == null) {
			scheduleConnect(0);
		} else {
			attachListener();
		}
	}

	@Override
	public void onConnected() {
		updateStatus(true);
		attachListener();
		// Relies on a connection existing when this callback fires. Asking for the charge state
		// gives onChargeStateChanged an initial value.
		getDevice().requestChargeState();
	}

	@Override
	public void onCapStateChanged(boolean capped) {
		if (calibrateDialog != null) {
			// The cap state is passed to the dialog as the calibrated flag, and true completes a
			// calibration the dialog started.
			calibrateDialog.onCalibrationChanged(capped);
		}
	}

	@Override
	public final void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public final void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

}
