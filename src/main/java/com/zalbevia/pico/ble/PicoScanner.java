/*
 * Finds a device by scanning BLE advertisements and starts a GATT connection to the first one
 * named PICO. startSearch checks permission, BLE support and adapter state, then registers this
 * object as the scan callback; onLeScan stops the scan and hands a new PicoConnection's callback
 * to connectGatt. The connection reports back through ScanListenerWrapper, which clears the
 * connecting flag, keeps the finished connection and posts the outcome to the app's
 * PicoSearchListener on the main thread.
 */
package com.zalbevia.pico.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalbevia.pico.util.BluetoothUtils;
import com.zalbevia.pico.util.HexUtils;
import com.zalbevia.pico.util.PermissionUtils;

public final class PicoScanner implements BluetoothAdapter.LeScanCallback {
    private static PicoScanner instance;
    private final Context context;
    /**
     * Takes the serial from a fixed slice of the raw scan record, length bytes from offset,
     * formatted as dashed hex.
     */
    private static String parseSerial(byte[] data) {
        final int length = 8;
        final int offset = 31;
        return HexUtils.toDashedHex(data, offset, length);
    }
    private BluetoothAdapter adapter;
    private ScanListenerWrapper wrapper;
    /**
     * True from a matching scan result until the connection succeeds or fails; while set, onLeScan
     * ignores every result so only one connection is attempted at a time.
     */
    private boolean connecting = false;
    private PicoScanner(Context context) {
        this.context = context;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    final class ScanListenerWrapper {
        private final PicoSearchListener listener;

        public ScanListenerWrapper(PicoSearchListener listener) {
            if (listener == null) throw new IllegalArgumentException("Listener cannot be null");
            this.listener = listener;
        }

        /**
         * Clears connecting on the calling thread right away, so a new scan result can start
         * another attempt before the app hears of the failure.
         */
        public final void onConnectFailure(final ConnectError error) {
            Log.e("Pico-" + PicoScanner.class.getSimpleName(), "Connect failure: " + error.name());

            connecting = false;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(error);
                }
            });
        }

        public final void onConnected(final PicoConnection connection) {
            Log.i("Pico-" + PicoScanner.class.getSimpleName(), "Connected to device with serial: " + connection.serial);
            PicoScanner.this.connection = connection;
            connecting = false;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnected();
                }
            });
        }

        public final void onPairing() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPairing();
                }
            });
        }
    }
    private PicoConnection connection;

    /**
     * The instance is created on the first call only; contexts passed on later calls are ignored.
     */
    public static synchronized PicoScanner getInstance(Context context) {
        if (instance == null) {
            instance = new PicoScanner(context);
        }

        return instance;
    }

    public final void stopScan() {
        Log.d("Pico-" + PicoScanner.class.getSimpleName(), "Stopped searching for Pico");
        if (adapter != null) adapter.stopLeScan(this);
    }

    /**
     * Each call replaces the wrapper, but a connection already under way keeps reporting to the
     * wrapper it was built with. Checks run in order and the first failing one is reported; the
     * adapter is fetched once and cached.
     */
    public final void startSearch(PicoSearchListener listener) {
        Log.i("Pico-" + PicoScanner.class.getSimpleName(), "Searching for Pico...");

        wrapper = new ScanListenerWrapper(listener);

        if (!PermissionUtils.hasLocationPermission(context)) {
            wrapper.onConnectFailure(ConnectError.LocationPermissionNotGranted);
            return;
        }

        if (!BluetoothUtils.isBleSupported(context)) {
            wrapper.onConnectFailure(ConnectError.BLEUnsupported);
            return;
        }

        if (adapter == null) {
            adapter = BluetoothUtils.getBluetoothAdapter(context);
        }

        if (adapter == null || !adapter.isEnabled()) {
            wrapper.onConnectFailure(ConnectError.BTDisabled);
            return;
        }

        stopScan();
        adapter.startLeScan(this);
    }

    public final void disconnect(boolean detachListener) {
        // With detachListener true the app's listener is removed first, so the onDisconnected that
        // follows is never delivered.
        if (connection != null) {
            if (detachListener) {
                connection.setListener(null);
            }
            connection.disconnect();
            connection = null;
        }
    }

    public final PicoConnection getConnection() {
        return connection;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        if (connecting) return;

        final String desc = bluetoothDevice.getName() + " [" + bluetoothDevice.getAddress() + "]";

        // Only the advertised name is matched, ignoring case; devices with no name are just
        // logged.
        if (bluetoothDevice.getName() != null && bluetoothDevice.getName().equalsIgnoreCase("PICO"))
        {
            connecting = true;
            stopScan();
            Log.i("Pico-" + PicoScanner.class.getSimpleName(), "Found: " + desc);
            PicoConnection pico = new PicoConnection(parseSerial(scanRecord), bluetoothDevice.getAddress(), wrapper);
            bluetoothDevice.connectGatt(context, false, pico.createGattCallback());
        }
        else {
            Log.d("Pico-" + PicoScanner.class.getSimpleName(), desc);
        }
    }
}
