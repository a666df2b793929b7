/*
 * Forwards every PicoListener event onto the main thread: each call posts a Runnable to a
 * main-looper Handler, which then calls the current delegate if one is set. PicoConnection owns
 * one instance and reports all its app events through it.
 */
package com.zalbevia.pico.ble;

import android.os.Handler;
import android.os.Looper;

import com.zalbevia.pico.color.LabColor;

public final class MainThreadListener implements PicoListener {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read when each posted Runnable runs, not when it is posted, so setting it to null drops
     * events already queued but not yet run.
     */
    private PicoListener delegate;

    @Override
    public void onReading(final LabColor color) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onReading(color);
                }
            }
        });
    }

    /**
     * Null is allowed and turns every later-run event into a no-op; PicoScanner.disconnect passes
     * null to detach the app's listener.
     */
    public final void setDelegate(PicoListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onReadingEnd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onReadingEnd();
                }
            }
        });
    }

    @Override
    public void onDisconnected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onDisconnected();
                }
            }
        });
    }

    @Override
    public void onChargeStateChanged(final PicoConnection.ChargeState chargeState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onChargeStateChanged(chargeState);
                }
            }
        });
    }

    @Override
    public void onCapStateChanged(final boolean deviceLifted) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.onCapStateChanged(deviceLifted);
            }
        });
    }


    @Override
    public void onBatteryLevelChanged(final int batteryLevel) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.onBatteryLevelChanged(batteryLevel);
            }
        });
    }
}
