/*
 * Decodes notifications from PicoConnection.statusCharUuid into a ChargeState for an optional
 * listener. The state comes from the first byte, with no header. It never writes anything, and
 * send reports failure, so a CommandQueue that starts it finishes it at once. Its work happens
 * only when notifications are routed to handleNotification.
 */
package com.zalbevia.pico.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalbevia.pico.ble.PicoConnection;

public final class ChargeStateNotifier implements GattCommand {

    private final ChargeStateCommand.ChargeStateListener listener;

    public ChargeStateNotifier(ChargeStateCommand.ChargeStateListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean shouldRepeat() {
        return false;
    }

    @Override
    public final boolean send(BluetoothGatt gatt) {
        // Returning false makes CommandQueue.startCurrent finish this entry immediately instead of
        // arming the timeout.
        return false;
    }

    @Override
    public final boolean handleNotification(BluetoothGattCharacteristic characteristic) {

        if (!characteristic.getUuid().equals(PicoConnection.statusCharUuid)) {

            return false;
        }

        // Unknown covers any first byte other than the three listed. Unlike ChargeStateCommand,
        // the code here sits at index 0 because the status value has no header bytes.
        PicoConnection.ChargeState state = PicoConnection.ChargeState.Unknown;

        byte[] value = characteristic.getValue();
        switch (value[0]) {
            case (byte) 0xf1:
                state = PicoConnection.ChargeState.Charged;
                break;
            case (byte) 0xc0:
                state = PicoConnection.ChargeState.NotCharging;
                break;
            case (byte) 0xc1:
                state = PicoConnection.ChargeState.Charging;
                break;
        }

        if (listener != null) {

            listener.onChargeState(state);
        }

        return true;
    }
}
