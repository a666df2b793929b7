/*
 * Requests the charge state and maps the third byte of the matching RX reply onto
 * PicoConnection.ChargeState before handing it to an optional listener.
 */
package com.zalbevia.pico.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zalbevia.pico.ble.PicoConnection;

public final class ChargeStateCommand extends BaseGattCommand {

    public interface ChargeStateListener {

        void onChargeState(PicoConnection.ChargeState state);
    }

    private final ChargeStateListener listener;

    public ChargeStateCommand(final PicoConnection device, final ChargeStateListener listener) {
        super(device);
        this.listener = listener;
    }

    @Override
    protected final byte[] payload() {

        return new byte[]{0x41, 0x0e, 0x00};
    }

    @Override
    public final boolean handleNotification(BluetoothGattCharacteristic characteristic) {

        if (!super.handleNotification(characteristic)) {

            return false;
        }

        byte[] value = characteristic.getValue();

        // Matched on the second byte, the same as the second payload byte. Other replies return
        // false and leave the listener untouched.
        if (value[1] != 0x0e) {

            return false;
        }

        // This default stays for any third byte outside the three cases below, so the listener
        // never receives null.
        PicoConnection.ChargeState state = PicoConnection.ChargeState.Unknown;

        // The labels are cast to byte because 0xb1 to 0xb3 exceed 127 as int literals. Without the
        // cast they are not assignable to byte and the switch would not compile.
        switch (value[2]) {
            case (byte) 0xb3:
                state = PicoConnection.ChargeState.Charging;
                break;
            case (byte) 0xb1:
                state = PicoConnection.ChargeState.Charged;
                break;
            case (byte) 0xb2:
                state = PicoConnection.ChargeState.NotCharging;
                break;
        }

        if (listener != null) {

            listener.onChargeState(state);
        }

        return true;
    }
}
