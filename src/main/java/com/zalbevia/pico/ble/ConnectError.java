/*
 * Reasons a search or connection attempt fails, from setup checks before scanning to GATT callback
 * errors.
 */
package com.zalbevia.pico.ble;

public enum ConnectError {
    LocationPermissionNotGranted,
    BLEUnsupported,
    BTDisabled,

    // GATT Callback
    DisconnectWhileConnecting,
    ServiceDiscoveryFailure,
    DescriptorWriteFailure,
    ServiceInvalid,
    CharacteristicInvalid,
    DescriptorInvalid,
}
