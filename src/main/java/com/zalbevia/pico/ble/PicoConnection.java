/*
 * Drives one GATT connection to the device through a fixed setup sequence, then sends commands and
 * routes notifications. After connectGatt, the callback discovers services and advanceConnection
 * enables notifications on the lab data, status and command characteristics in turn, each step
 * started from the previous descriptor write's callback. Once the last write completes, a
 * CommandQueue is made and the owner wrapper is told the connection is ready; color scans and
 * battery queries are then queued on it. Incoming notifications update batteryState or feed the
 * queued command, and every event for the app goes out through a MainThreadListener.
 */
package com.zalbevia.pico.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.zalbevia.pico.ble.gatt.ActionListener;
import com.zalbevia.pico.ble.gatt.ButtonCommand;
import com.zalbevia.pico.ble.gatt.ChargeLevelCommand;
import com.zalbevia.pico.ble.gatt.ChargeStateCommand;
import com.zalbevia.pico.ble.gatt.ChargeStateNotifier;
import com.zalbevia.pico.ble.gatt.ColorCommand;
import com.zalbevia.pico.ble.gatt.ColorNotifier;
import com.zalbevia.pico.ble.gatt.CommandQueue;
import com.zalbevia.pico.color.LabColor;
import com.zalbevia.pico.util.HexUtils;

import java.util.UUID;

public final class PicoConnection {
    /**
     * A fixed label set in the constructor, not read from the device.
     */
    public final String name;
    public final String serial;
    /**
     * The three active UUIDs stay null until enableTxNotifications picks the command channel; the
     * getters and the alt-service checks depend on them.
     */
    private UUID activeServiceUuid;
    private UUID activeTxUuid;
    private UUID activeRxUuid;
    private PicoScanner.ScanListenerWrapper owner;
    private BluetoothGatt gatt;
    public static final UUID serviceUuid;                    // 54AA5561-9FA7-417A-90AA-AF6EAA357506
    public static final UUID statusServiceUuid;              // 54AAFAF1-9FA7-417A-90AA-AF6EAA357506
    public static final UUID statusCharUuid;                        // 54AAFAF2-9FA7-417A-90AA-AF6EAA357506
    public static final UUID labDataCharUuid;                       // 54AA5563-9FA7-417A-90AA-AF6EAA357506
    private static final UUID clientConfigUuid;             // 00002902-0000-1000-8000-00805F9B34FB
    private static final UUID uartServiceUuid;               // 6E400001-B5A3-F393-E0A9-E50E24DCCA9E
    private static final UUID uartRxCharUuid;                       // 6E400003-B5A3-F393-E0A9-E50E24DCCA9E
    private static final UUID uartTxCharUuid;                       // 6E400002-B5A3-F393-E0A9-E50E24DCCA9E
    private static final UUID altServiceUuid;
    private static final UUID altRxCharUuid;
    private static final UUID altTxCharUuid;
    /**
     * Created only when setup reaches Connected; null before that, which onCharacteristicChanged
     * checks before routing to it.
     */
    private CommandQueue gattWriter;
    static {
        // Each UUID is one of three templates with a four-hex-digit slot filled in; for example
        // palBase with 5561 gives the string shown beside serviceUuid.
        final String bleBase = "0000%s-0000-1000-8000-00805F9B34FB";
        final String palBase = "54AA%s-9FA7-417A-90AA-AF6EAA357506";
        final String uartBase = "6E40%s-B5A3-F393-E0A9-E50E24DCCA9E";
        serviceUuid = UUID.fromString(String.format(palBase, "5561"));
        statusServiceUuid = UUID.fromString(String.format(palBase, "FAF1"));
        labDataCharUuid = UUID.fromString(String.format(palBase, "5563"));
        statusCharUuid = UUID.fromString(String.format(palBase, "FAF2"));
        clientConfigUuid = UUID.fromString(String.format(bleBase, "2902"));
        uartServiceUuid = UUID.fromString(String.format(uartBase, "0001"));
        uartRxCharUuid = UUID.fromString(String.format(uartBase, "0003"));
        uartTxCharUuid = UUID.fromString(String.format(uartBase, "0002"));
        altServiceUuid = UUID.fromString(String.format(palBase, "B9A1"));
        altRxCharUuid = UUID.fromString(String.format(palBase, "B9A2"));
        altTxCharUuid = UUID.fromString(String.format(palBase, "B9A3"));
    }

    /**
     * Starts at Discovered; advanceConnection moves it one step per completed descriptor write and
     * failConnection sets Disconnected.
     */
    private State state;
    /**
     * Set by startScan when it queues a ColorCommand; while true, further startScan calls only log
     * and queue nothing.
     */
    public boolean scanInProgress;

    public enum Mode {
        Normal,
        DetectCap
    }

    /**
     * The steps between Discovered and Connected are one per notification to enable, in the order
     * advanceConnection walks them.
     */
    private enum State {
        Discovered,
        ConnectingLabDataNotification,
        ConnectingStatusNotification,
        ConnectingTXNotification,
        Connected,
        Disconnected
    }

    public enum ChargeState {
        Unknown,
        NotCharging,
        Charging,
        Charged
    }

    /**
     * Starts in Discovered with no gatt; the gatt handle arrives later in onConnectionStateChange.
     */
    PicoConnection(String serial, String mac, PicoScanner.ScanListenerWrapper owner) {
        this.state = State.Discovered;
        this.scanInProgress = false;
        this.batteryState = new BatteryState();
        this.name = "LRV Meter";
        this.serial = serial;
        this.owner = owner;
    }

    /**
     * Returns null when the descriptor write has been started, so the next step waits for
     * onDescriptorWrite; a returned error means no write was issued and the caller fails the
     * connection.
     */
    private ConnectError enableLabDataNotifications(BluetoothGatt gatt) {
        final BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) return ConnectError.ServiceInvalid;

        final BluetoothGattCharacteristic ch = service.getCharacteristic(labDataCharUuid);
        if (ch == null) return ConnectError.CharacteristicInvalid;

        // Both the local setCharacteristicNotification and the descriptor write with
        // ENABLE_NOTIFICATION_VALUE are needed for notifications to arrive.
        gatt.setCharacteristicNotification(ch, true);

        final BluetoothGattDescriptor descriptor = ch.getDescriptor(clientConfigUuid);
        if (descriptor == null) return ConnectError.DescriptorInvalid;

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
        return null;
    }

    /**
     * Same steps as enableLabDataNotifications, but on the status service and characteristic whose
     * notifications carry charge state.
     */
    private ConnectError enableStatusNotifications(BluetoothGatt gatt) {
        final BluetoothGattService service = gatt.getService(statusServiceUuid);
        if (service == null) return ConnectError.ServiceInvalid;
        final BluetoothGattCharacteristic ch = service.getCharacteristic(statusCharUuid);
        if (ch == null) return ConnectError.CharacteristicInvalid;

        gatt.setCharacteristicNotification(ch, true);

        final BluetoothGattDescriptor descriptor = ch.getDescriptor(clientConfigUuid);
        if (descriptor == null) return ConnectError.DescriptorInvalid;

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
        return null;
    }

    /**
     * Picks the command channel: the alt service if present, otherwise UART. The chosen UUIDs are
     * stored so commands and requestChargeState/requestBatteryLevel match the service in use.
     */
    private ConnectError enableTxNotifications(BluetoothGatt gatt) {
        BluetoothGattService service = null;
        final BluetoothGattService alt = gatt.getService(altServiceUuid);
        if (alt != null) {
            activeServiceUuid = altServiceUuid;
            activeRxUuid = altRxCharUuid;
            activeTxUuid = altTxCharUuid;
            service = alt;
        }
        else {
            final BluetoothGattService uart = gatt.getService(uartServiceUuid);
            if (uart == null) return ConnectError.ServiceInvalid;

            activeServiceUuid = uartServiceUuid;
            activeRxUuid = uartRxCharUuid;
            activeTxUuid = uartTxCharUuid;
            service = uart;
        }

        // Only the RX characteristic of the chosen service is subscribed; the TX UUID is just
        // stored for getTxUuid.
        final BluetoothGattCharacteristic ch = service.getCharacteristic(activeRxUuid);
        if (ch == null) return ConnectError.CharacteristicInvalid;

        gatt.setCharacteristicNotification(ch, true);

        final BluetoothGattDescriptor descriptor = ch.getDescriptor(clientConfigUuid);
        if (descriptor == null) return ConnectError.DescriptorInvalid;

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
        return null;
    }

    /**
     * Builds a ChargeStateNotifier per notification; the decoded state is saved in batteryState
     * before the listener is told, so a listener reading batteryState sees the new value.
     */
    private void handleStatusData(BluetoothGattCharacteristic characteristic) {
        new ChargeStateNotifier(new ChargeStateCommand.ChargeStateListener() {
            @Override
            public void onChargeState(ChargeState chargeState) {
                batteryState.chargeState = chargeState;
                mainListener.onChargeStateChanged(chargeState);
            }
        }).handleNotification(characteristic);
    }

    /**
     * A failure before STATE_CONNECTED has no stored gatt, so only the state change and the owner
     * report happen.
     */
    private void failConnection(ConnectError error) {
        state = State.Disconnected;
        owner.onConnectFailure(error);
        if (gatt != null) {
            gatt.close();
        }
    }

    /**
     * Treats a notification as an unsolicited reading: a decoded color goes out as onReading
     * followed at once by onReadingEnd, the same pair a ColorCommand produces.
     */
    private void handleLabData(BluetoothGattCharacteristic characteristic) {
        new ColorNotifier(new ColorCommand.ColorListener() {
            @Override
            public void onColor(LabColor color) {
                mainListener.onReading(color);
                mainListener.onReadingEnd();
            }
        }).handleNotification(characteristic);
    }
    /**
     * setListener only changes this object's delegate, so events already posted go to whichever
     * delegate is set when they run.
     */
    private final MainThreadListener mainListener = new MainThreadListener();

    /**
     * Called once after service discovery and once after each successful descriptor write. Each
     * case logs the step just finished, moves state on and starts the next write; for example
     * after the status descriptor write, state is ConnectingStatusNotification, so it becomes
     * ConnectingTXNotification and enableTxNotifications runs.
     */
    private void advanceConnection(BluetoothGatt gatt) {
        ConnectError error;
        switch (state) {
            case Discovered:
                Log.i("Pico-" + PicoConnection.class.getSimpleName(), "Connecting lab data notifications...");
                state = State.ConnectingLabDataNotification;
                error = enableLabDataNotifications(gatt);
                break;
            case ConnectingLabDataNotification:
                Log.i("Pico-" + PicoConnection.class.getSimpleName(), "Lab data notifications enabled");

                Log.i("Pico-" + PicoConnection.class.getSimpleName(), "Connecting status response notifications...");
                state = State.ConnectingStatusNotification;
                error = enableStatusNotifications(gatt);
                break;
            case ConnectingStatusNotification:
                Log.i("Pico-" + PicoConnection.class.getSimpleName(), "Status response notifications enabled");

                Log.i("Pico-" + PicoConnection.class.getSimpleName(), "Connecting TX notifications...");
                state = State.ConnectingTXNotification;
                error = enableTxNotifications(gatt);
                break;
            // The final write has completed; the command queue is made before onConnected so the
            // owner can queue commands at once.
            case ConnectingTXNotification:
                Log.i("Pico-" + PicoConnection.class.getSimpleName(), "TX notifications enabled");
                state = State.Connected;
                gattWriter = new CommandQueue(gatt);
                owner.onConnected(this);
                return;
            // Connected and Disconnected ignore later descriptor writes and discovery results.
            default:
                return;
        }
        // Only an immediate setup error lands here; write failures come back through
        // onDescriptorWrite instead.
        if (error != null) {
            failConnection(error);
        }
    }

    /**
     * Battery info for the app; a level of -1 means no level is known yet.
     */
    public final class BatteryState {
        private int level;
        public ChargeState chargeState;

        public BatteryState() {
            this.level = -1;
            this.chargeState = ChargeState.Unknown;
        }

        /**
         * True once a level is set or while Charged, since getLevel then reports 100 even if no
         * level arrived.
         */
        public final boolean hasLevel()
        {
            return getLevel() != -1;
        }

        public final int getLevel() {
            // Charged overrides the stored level: level 40 with state Charged reads as 100.
            if (this.chargeState == ChargeState.Charged) {
                return 100;
            }
            return this.level;
        }

        public final void setLevel(int level) {
            // Clamps to the range -1..100; for example 150 becomes 100 and -7 becomes -1, so any
            // negative input means unknown.
            this.level = Math.min(Math.max(level, -1), 100);
        }
    }

    public BatteryState batteryState;

    /**
     * App events leave through mainListener and search results through the owner, and both post to
     * the main thread.
     */
    private final class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Log.i("Pico-" + GattCallback.class.getSimpleName(), "Discovering device services...");
                    // Stored first so failConnection and disconnect can reach the handle from now
                    // on.
                    PicoConnection.this.gatt = gatt;
                    gatt.discoverServices();
                    // onPairing is reported while discovery is still running; onConnected waits
                    // for all three descriptor writes.
                    owner.onPairing();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    // A drop during any setup step, including before discovery finishes, is
                    // reported as a connect failure and nothing goes to mainListener.
                    if (state != State.Connected) {
                        failConnection(ConnectError.DisconnectWhileConnecting);
                        break;
                    }
                    Log.i("Pico-" + GattCallback.class.getSimpleName(), "Disconnected from device");
                    // Only an established connection reaches here, so the app sees onDisconnected
                    // only after onConnected.
                    gatt.close();
                    mainListener.onDisconnected();
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                failConnection(ConnectError.ServiceDiscoveryFailure);
                return;
            }
            Log.i("Pico-" + GattCallback.class.getSimpleName(), "Services discovered");
            advanceConnection(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                failConnection(ConnectError.DescriptorWriteFailure);
                return;
            }
            // Each successful write starts the next setup step.
            advanceConnection(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d("Pico-" + GattCallback.class.getSimpleName(), "onCharacteristicChanged: " + HexUtils.toHex(characteristic.getValue()));

            // statusCharUuid notifications go to handleStatusData. Other characteristics go to the
            // command in flight. If no command is pending, or the queue is not made yet, the
            // notification is handled as an unsolicited reading.
            if (characteristic.getUuid().equals(statusCharUuid)) {
                handleStatusData(characteristic);
            }
            else {
                if (gattWriter != null && gattWriter.current() != null) {
                    boolean finished = gattWriter.current().handleNotification(characteristic);
                    if (finished) {
                        // checkRepeat is called only when the current command reports it is done;
                        // an unfinished command keeps receiving later notifications.
                        gattWriter.checkRepeat();
                    }
                } else {
                    handleLabData(characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Writes and reads are only logged; command progress is driven by notifications, not
            // by these callbacks.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("Pico-" + GattCallback.class.getSimpleName(), "onCharacteristicWrite: " + HexUtils.toHex(characteristic.getValue()));
            } else {
                Log.w("Pico-" + GattCallback.class.getSimpleName(), "onCharacteristicWrite: failed");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("Pico-" + GattCallback.class.getSimpleName(), "onCharacteristicRead:" + HexUtils.toHex(characteristic.getValue()));
            } else {
                Log.w("Pico-" + GattCallback.class.getSimpleName(), "onCharacteristicRead: failed");
            }
        }
    }

    /**
     * Each call makes a new callback bound to this connection; PicoScanner passes it to
     * connectGatt.
     */
    final BluetoothGattCallback createGattCallback() {
        return new GattCallback();
    }

    /**
     * Only asks the stack to disconnect; cleanup and onDisconnected follow in
     * onConnectionStateChange. Before STATE_CONNECTED there is no gatt, so nothing happens.
     */
    public final void disconnect() {
        if (gatt != null) {
            Log.i("Pico-" + PicoConnection.class.getSimpleName(), "Disconnecting from device...");
            gatt.disconnect();
        }
    }

    public final void requestNormalMode()
    {
        setMode(Mode.Normal);
    }

    /**
     * Queues only when the alt service was picked; over UART it returns without any callback. Call
     * only after setup completes, since activeServiceUuid and gattWriter are set during it.
     */
    public final void requestChargeState() {
        if (!activeServiceUuid.equals(altServiceUuid)) return;
        gattWriter.enqueue(new ChargeStateCommand(this, new ChargeStateCommand.ChargeStateListener() {
            @Override
            public void onChargeState(ChargeState chargeState) {
                batteryState.chargeState = chargeState;
                mainListener.onChargeStateChanged(chargeState);
            }
        }));
    }
    /**
     * Same guard as requestChargeState; the raw level goes to the listener while batteryState
     * keeps the clamped value.
     */
    public final void requestBatteryLevel() {
        if (!activeServiceUuid.equals(altServiceUuid)) return;

        gattWriter.enqueue(new ChargeLevelCommand(this, new ChargeLevelCommand.ChargeLevelListener() {
            @Override
            public void onLevel(int level) {
                batteryState.setLevel(level);
                mainListener.onBatteryLevelChanged(level);
            }
        }));
    }

    /**
     * Does nothing unless Connected. Normal queues a ButtonCommand whose action is reported as the
     * cap lifted.
     */
    public final void setMode(Mode mode)
    {
        if (state != State.Connected) {
            return;
        }
        switch (mode)
        {
            case Normal:
                gattWriter.enqueue(new ButtonCommand(this, new ActionListener() {
                    @Override
                    public void onAction() {
                        mainListener.onCapStateChanged(true);
                    }
                }));
                break;
            case DetectCap:
                break;
        }
    }
    /**
     * Does nothing before Connected; the reading reaches the app as onReading then onReadingEnd,
     * like an unsolicited reading.
     */
    public final void startScan() {
        if (state != State.Connected) return;
        if (!scanInProgress) {
            scanInProgress = true;
            gattWriter.enqueue(new ColorCommand(this, new ColorCommand.ColorListener() {
                @Override
                public void onColor(LabColor color) {
                    mainListener.onReading(color);
                    mainListener.onReadingEnd();
                }
            }));
        } else {
            Log.i("Pico-" + PicoConnection.class.getSimpleName(), "Scan ignored");
        }
    }

    /**
     * These return the channel picked in enableTxNotifications and are null before that step.
     */
    public final UUID getRxUuid() {
        return activeRxUuid;
    }

    public final UUID getTxUuid() {
        return activeTxUuid;
    }

    public final UUID getServiceUuid() {
        return activeServiceUuid;
    }

    /**
     * Null detaches the app's listener; events then posted or still queued are dropped.
     */
    public final void setListener(PicoListener listener) {
        mainListener.setDelegate(listener);
    }

}
