/*
 * Callback with no arguments, run by ButtonCommand when a matching reply arrives.
 */
package com.zalbevia.pico.ble.gatt;

public interface ActionListener {

    void onAction();
}
