/*
 * Contract CommandQueue drives: send starts a write and returns false on failure, shouldRepeat
 * decides whether checkRepeat resends, and handleNotification claims matching notifications.
 */
package com.zalbevia.pico.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface GattCommand {

    boolean shouldRepeat();

    boolean send(BluetoothGatt gatt);

    boolean handleNotification(BluetoothGattCharacteristic characteristic);
}
