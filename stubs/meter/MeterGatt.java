package meter;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the radio link to the meter (PicoMeter): Robolectric's BluetoothGatt shadow, with
 * every answer posted to the main looper instead of given inside the app's own call, and the
 * meter's side of each write handed to PicoMeter. Registered in robolectric.properties.
 */
@Implements(BluetoothGatt.class)
public class MeterGatt extends ShadowBluetoothGatt {
    @RealObject private BluetoothGatt gatt;
    PicoMeter meter;
    private final Handler radio = new Handler(Looper.getMainLooper());

    @Implementation
    @Override
    protected boolean discoverServices() {
        radio.postDelayed(() -> MeterGatt.super.discoverServices(), PicoMeter.LATENCY);
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        radio.postDelayed(() -> {
            meter.descriptorWritten(descriptor);
            getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
        }, PicoMeter.LATENCY);
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue().clone();
        radio.postDelayed(() -> {
            getGattCallback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
            meter.received(value);
        }, PicoMeter.LATENCY);
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        if (meter != null && meter.link == gatt) {
            meter.dropLink();
        }
    }
}
