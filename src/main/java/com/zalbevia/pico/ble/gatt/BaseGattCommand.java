/*
 * Shared base for one-shot commands over a UART-style service. send looks up the service of the
 * given PicoConnection, writes the subclass payload to its TX characteristic, and reports whether
 * the write was started. handleNotification accepts only notifications from the RX characteristic.
 * Subclasses supply payload() and narrow handleNotification by calling this check first.
 */
package com.zalbevia.pico.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.zalbevia.pico.ble.PicoConnection;
import com.zalbevia.pico.util.HexUtils;

public abstract class BaseGattCommand implements GattCommand {

    /**
     * Final, so no subclass can ask CommandQueue to resend itself.
     */
    @Override
    public final boolean shouldRepeat() {
        return false;
    }

    protected abstract byte[] payload();

    private final PicoConnection device;

    public BaseGattCommand(final PicoConnection device) {

        this.device = device;
    }

    @Override
    public final boolean send(BluetoothGatt gatt) {

        BluetoothGattService service = gatt.getService(device.getServiceUuid());

        if (service == null) {

            Log.e("Pico-" + getClass().getSimpleName(), "UART service not found");

            return false;
        }

        // Fetched once per send, so each write carries the bytes payload() returns at that moment.
        byte[] payload = payload();

        Log.d("Pico-" + getClass().getSimpleName(), "Writing UART TX characteristic: " + HexUtils.toHex(payload));

        BluetoothGattCharacteristic txCharacteristic = service.getCharacteristic(device.getTxUuid());
        txCharacteristic.setValue(payload);

        // A false result means the write never started, and CommandQueue then finishes the command
        // without arming its timeout.
        boolean success = gatt.writeCharacteristic(txCharacteristic);

        if (!success) {

            Log.e("Pico-" + getClass().getSimpleName(), "Could not write UART RX characteristic");

            return false;
        }

        return true;
    }

    @Override
    public boolean handleNotification(BluetoothGattCharacteristic characteristic) {

        // Only the UUID is checked here; subclasses then inspect the bytes.
        if (!characteristic.getUuid().equals(device.getRxUuid())) {

            return false;
        }

        return true;
    }
}
