/*
 * Callbacks for readings, disconnection, charge, battery level and cap state, delivered on the
 * main thread through MainThreadListener.
 */
package com.zalbevia.pico.ble;

import com.zalbevia.pico.color.LabColor;

public interface PicoListener {
    void onReading(LabColor color);

    void onReadingEnd();

    void onDisconnected();

    void onChargeStateChanged(PicoConnection.ChargeState chargeState);

    void onCapStateChanged(boolean deviceLifted);

    void onBatteryLevelChanged(int batteryLevel);
}
