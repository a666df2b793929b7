/*
 * Sends a fixed two-byte request and fires the optional ActionListener when an RX notification
 * carries the same second byte.
 */
package com.zalbevia.pico.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zalbevia.pico.ble.PicoConnection;

public final class ButtonCommand extends BaseGattCommand {

    private final ActionListener actionListener;

    public ButtonCommand(final PicoConnection device, final ActionListener actionListener) {
        super(device);
        this.actionListener = actionListener;
    }

    @Override
    protected final byte[] payload() {

        return new byte[]{0x40, 0x05};
    }

    @Override
    public final boolean handleNotification(BluetoothGattCharacteristic characteristic) {

        if (!super.handleNotification(characteristic)) {

            return false;
        }

        byte[] value = characteristic.getValue();

        // Index 1 is read without a length check, so an RX value must hold at least two bytes.
        // Replies with any other second byte are not claimed and return false.
        if (value[1] != 0x05) {

            return false;
        }

        // With a null listener the reply is still claimed, so true is returned either way.
        if (actionListener != null) {

            actionListener.onAction();
        }

        return true;
    }
}
