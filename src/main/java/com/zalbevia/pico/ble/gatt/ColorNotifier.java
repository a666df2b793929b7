/*
 * Decodes notifications from PicoConnection.labDataCharUuid into a LabColor for an optional
 * ColorListener. The value is three big-endian floats starting at offset 0 with no header, unlike
 * ColorCommand's reply. send writes nothing and returns false, so a CommandQueue finishes it at
 * once, and it acts only through handleNotification.
 */
package com.zalbevia.pico.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalbevia.pico.ble.PicoConnection;
import com.zalbevia.pico.color.LabColor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ColorNotifier implements GattCommand {

    public ColorNotifier(ColorCommand.ColorListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean shouldRepeat() {
        return false;
    }

    @Override
    public final boolean send(BluetoothGatt gatt) {
        return false;
    }

    private final ColorCommand.ColorListener listener;

    @Override
    public final boolean handleNotification(BluetoothGattCharacteristic characteristic) {

        if (!characteristic.getUuid().equals(PicoConnection.labDataCharUuid)) {

            return false;
        }

        byte[] value = characteristic.getValue();

        float[] color = new float[3];

        for (int i = 0; i < 3; i++) {

            // Reads offsets 0, 4 and 8. The value must hold at least 12 bytes or getFloat throws
            // IndexOutOfBoundsException; bytes after the twelfth are ignored.
            color[i] = ByteBuffer.wrap(value).order(ByteOrder.BIG_ENDIAN).getFloat(i * 4);
        }

        if (listener != null) {

            listener.onColor(new LabColor(color[0], color[1], color[2]));
        }

        return true;
    }
}
