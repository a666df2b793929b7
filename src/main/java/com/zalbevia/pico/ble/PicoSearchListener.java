/*
 * Reports progress and failure of a PicoScanner search on the main thread.
 */
package com.zalbevia.pico.ble;

public interface PicoSearchListener {
    void onFailure(ConnectError error);

    void onPairing();

    void onConnected();
}
