/*
 * Requests a level reading and passes the third byte of the matching RX reply to an optional
 * ChargeLevelListener as an int.
 */
package com.zalbevia.pico.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zalbevia.pico.ble.PicoConnection;

public final class ChargeLevelCommand extends BaseGattCommand {

    public interface ChargeLevelListener {

        void onLevel(int percentLevel);
    }

    private final ChargeLevelListener listener;

    public ChargeLevelCommand(final PicoConnection device, final ChargeLevelListener listener) {
        super(device);
        this.listener = listener;
    }

    @Override
    protected final byte[] payload() {

        return new byte[]{0x41, 0x07, 0x00};
    }

    @Override
    public final boolean handleNotification(BluetoothGattCharacteristic characteristic) {

        if (!super.handleNotification(characteristic)) {

            return false;
        }

        byte[] value = characteristic.getValue();

        // The reply is matched on its second byte, which equals the second payload byte. Other RX
        // notifications are left unclaimed.
        if (value[1] != 0x07) {

            return false;
        }

        // The value is read from index 2, so a matching reply needs at least three bytes. It
        // widens to int on the listener call, so a raw 0x32 arrives as 50.
        byte percentLevel = value[2];

        if (listener != null) {

            listener.onLevel(percentLevel);
        }

        return true;
    }
}
