/*
 * Shows a modal calibration prompt for the connected meter and moves it through three states. In
 * Connected the calibrate button is offered; in Calibrating the meter has been asked for normal
 * mode and the tick animation plays; in Calibrated the dialog waits 800 ms and then closes. The
 * hosting activity drives it from outside by forwarding cap-state changes to onCalibrationChanged
 * and disconnects to onDisconnected. A help panel swaps visibility with the main layout, and each
 * dismissal stops the pager's ticker before the caller's listener is told.
 */
package com.zalbevia.pico.calibration;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.zalbevia.pico.ble.PicoConnection;
import com.zalbevia.pico.ble.PicoScanner;
import com.zalbevia.pico.ui.view.CalibratePager;
import com.zalbevia.picocromocon.R;

public final class CalibrateDialog extends Dialog implements DialogInterface.OnDismissListener {

	/**
	 * States are entered in this order, and onCalibrationChanged acts only while the dialog is in
	 * Calibrating.
	 */
	private enum CalibrationState {
		Connected, Calibrating, Calibrated,
	}

	private final Handler handler = new Handler();

	private final View mainLayout;
	private final View closeButton;
	private final CalibratePager pager;
	private final View calibrateButton;
	private final LottieAnimationView tickAnimation;
	private final View helpLayout;
	private final View helpButton;
	private final View helpCloseButton;

	private OnDismissListener dismissListener;
	/**
	 * Stays null when the constructor finds no connection, because showConnected is never called
	 * in that case.
	 */
	private CalibrationState state;

	private final View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private final View.OnClickListener calibrateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The connection may have dropped since the dialog opened. With no connection there is
			// nothing to calibrate, so the dialog closes.
			PicoScanner scanner = PicoScanner.getInstance(getContext());
			if (scanner.getConnection() != null) {
				startCalibrating();
			} else {
				dismiss();
			}
		}
	};

	private final View.OnClickListener helpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mainLayout.setVisibility(View.GONE);
			helpLayout.setVisibility(View.VISIBLE);
		}
	};

	private final View.OnClickListener helpCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mainLayout.setVisibility(View.VISIBLE);
			helpLayout.setVisibility(View.GONE);
		}
	};

	public CalibrateDialog(Context context) {
		super(context, R.style.AppTheme_Dialog);

		setContentView(R.layout.dialog_calibrate);

		if (getWindow() != null) {
			getWindow().getAttributes().windowAnimations = R.style.AppTheme_SlideUpDialogAnimation;
			getWindow().setDimAmount(0.5f);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		mainLayout = findViewById(R.id.layMain);
		closeButton = findViewById(R.id.btnClose);
		pager = findViewById(R.id.pager);
		calibrateButton = findViewById(R.id.btnCalibrate);
		helpButton = findViewById(R.id.btnHelp);
		tickAnimation = findViewById(R.id.aniTick);
		helpLayout = findViewById(R.id.layHelp);
		helpCloseButton = findViewById(R.id.btnHelpClose);

		// Registers the dialog as its own dismiss listener through super, because the override
		// below only stores the caller's listener. This way onDismiss still runs and forwards to
		// that listener.
		super.setOnDismissListener(this);

		// set up click listeners

		closeButton.setOnClickListener(closeClickListener);
		calibrateButton.setOnClickListener(calibrateClickListener);
		helpButton.setOnClickListener(helpClickListener);
		helpCloseButton.setOnClickListener(helpCloseClickListener);

		// connected: offer calibrate; with no meter there is nothing to calibrate, so it closes

		PicoScanner scanner = PicoScanner.getInstance(getContext());
		if (scanner.getConnection() != null) {
			showConnected();
		} else {
			dismiss();
		}
	}

	private void showCalibrated() {
		state = CalibrationState.Calibrated;
		calibrateButton.setVisibility(View.INVISIBLE);
		tickAnimation.setVisibility(View.VISIBLE);
		// Leaves the tick visible for 800 ms before closing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 800);
	}

	private void startCalibrating() {
		state = CalibrationState.Calibrating;
		PicoConnection connection = PicoScanner.getInstance(getContext()).getConnection();
		// Guards against a disconnect between the click and this call.
		if (connection != null) {
			connection.requestNormalMode();
		}
		calibrateButton.setVisibility(View.INVISIBLE);
		tickAnimation.playAnimation();
		tickAnimation.setVisibility(View.VISIBLE);
	}

	private void showConnected() {
		state = CalibrationState.Connected;
		calibrateButton.setVisibility(View.VISIBLE);
		tickAnimation.setVisibility(View.INVISIBLE);
	}

	public void onCalibrationChanged(boolean calibrated) {
		// Only a calibration that this dialog started can complete it, and only when calibrated.
		// Other events are dropped.
		if (state == CalibrationState.Calibrating && calibrated) {
			showCalibrated();
		}
	}

	public void onDisconnected() {
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		pager.stopTicker();
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}
}
