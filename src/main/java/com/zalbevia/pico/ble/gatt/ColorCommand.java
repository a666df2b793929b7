/*
 * Requests a colour reading with a 14-byte payload and decodes the matching RX reply into a
 * LabColor, which clamps the three floats before they reach an optional ColorListener.
 */
package com.zalbevia.pico.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zalbevia.pico.ble.PicoConnection;
import com.zalbevia.pico.color.LabColor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ColorCommand extends BaseGattCommand {

    public interface ColorListener {

        void onColor(LabColor color);
    }

    private final ColorListener listener;

    public ColorCommand(final PicoConnection device, final ColorListener listener) {
        super(device);
        this.listener = listener;
    }

    @Override
    protected final byte[] payload() {

        // Two leading bytes, then twelve zeros. Only the second byte is compared with the reply.
        return new byte[]{0x4c, 0x40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    @Override
    public final boolean handleNotification(BluetoothGattCharacteristic characteristic) {

        if (!super.handleNotification(characteristic)) {

            return false;
        }

        byte[] value = characteristic.getValue();

        // Replies whose second byte differs from the payload's second byte are left unclaimed.
        if (value[1] != 0x40) {

            return false;
        }

        float[] color = new float[3];

        // Three big-endian floats follow the two header bytes
        for (int i = 0; i < 3; i++) {

            // The absolute getFloat reads at offsets 2, 6 and 10, so the value needs at least 14
            // bytes, or ByteBuffer throws IndexOutOfBoundsException.
            color[i] = ByteBuffer.wrap(value).order(ByteOrder.BIG_ENDIAN).getFloat(2 + (i * 4));
        }

        if (listener != null) {

            listener.onColor(new LabColor(color[0], color[1], color[2]));
        }

        return true;
    }
}
