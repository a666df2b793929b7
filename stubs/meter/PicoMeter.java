package meter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the LRV meter, a Bluetooth LE device that is not rebuilt here. It plays the meter's
 * side on top of Robolectric's Bluetooth shadows: it advertises as PICO with its serial in the scan
 * record, offers the meter's GATT services, answers the app's commands with notifications computed
 * from what it holds (sample colour, battery level, charge state), and answers later, as a radio
 * does. A person's actions on the meter are calls on it: press, charger, switchOff.
 */
public final class PicoMeter {
    public enum Charge { NotCharging, Charging, Charged }

    private static final String BASE = "54AA%s-9FA7-417A-90AA-AF6EAA357506";
    static final UUID LAB_SERVICE = uuid("5561"), LAB_DATA = uuid("5563");
    static final UUID STATUS_SERVICE = uuid("FAF1"), STATUS = uuid("FAF2");
    static final UUID COMMAND_SERVICE = uuid("B9A1"), RX = uuid("B9A2"), TX = uuid("B9A3");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public float l = 50, a, b;
    public int battery = 80;
    public Charge charge = Charge.NotCharging;
    /** Commands the app wrote to TX, in order. */
    public final ArrayList<byte[]> commands = new ArrayList<>();

    /** How long each answer takes over the air. */
    static final long LATENCY = 10;

    private final Handler radio = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final byte[] scanRecord = new byte[62];
    private final Set<UUID> notifying = new HashSet<>();
    BluetoothGatt link;
    private boolean on;

    public PicoMeter(Context context, String mac, byte[] serial) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("PICO");
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        // Advertising data (flags, name), then the scan response, whose first 8 bytes are the serial.
        System.arraycopy(new byte[]{2, 1, 6, 5, 9, 'P', 'I', 'C', 'O'}, 0, scanRecord, 0, 9);
        System.arraycopy(serial, 0, scanRecord, 31, 8);
    }

    private static UUID uuid(String part) {
        return UUID.fromString(String.format(BASE, part));
    }

    public void switchOn() {
        on = true;
        advertise();
    }

    /** Drops the link, as a meter switched off does, and stops advertising. */
    public void switchOff() {
        on = false;
        if (link != null) {
            dropLink();
        }
    }

    public boolean isConnected() {
        return link != null;
    }

    /** The measure button: pushes a sample on the lab data characteristic. */
    public void press() {
        notify(LAB_DATA, floats(ByteBuffer.allocate(12)));
    }

    /** Plugging, unplugging or a full charge: pushes the status byte. */
    public void charger(Charge state) {
        charge = state;
        notify(STATUS, new byte[]{(byte) (state == Charge.Charged ? 0xF1 : state == Charge.Charging ? 0xC1 : 0xC0)});
    }

    private byte[] floats(ByteBuffer buffer) {
        return buffer.putFloat(l).putFloat(a).putFloat(b).array();
    }

    private void advertise() {
        if (!on || link != null) return;
        if (adapter.isEnabled()) {
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(device, -50, scanRecord);
            }
        }
        radio.postDelayed(this::advertise, 100);
    }

    private void accept(BluetoothGatt gatt) {
        MeterGatt shadow = Shadow.extract(gatt);
        shadow.meter = this;
        if (!on) return;
        link = gatt;
        notifying.clear();
        shadow.addDiscoverableService(service(LAB_SERVICE, LAB_DATA, null));
        shadow.addDiscoverableService(service(STATUS_SERVICE, STATUS, null));
        shadow.addDiscoverableService(service(COMMAND_SERVICE, RX, TX));
        radio.postDelayed(() -> shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED), LATENCY);
    }

    private static BluetoothGattService service(UUID uuid, UUID notify, UUID write) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(notify,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        ch.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ch);
        if (write != null) {
            service.addCharacteristic(new BluetoothGattCharacteristic(write,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return service;
    }

    void dropLink() {
        BluetoothGatt gatt = link;
        link = null;
        MeterGatt shadow = Shadow.extract(gatt);
        radio.postDelayed(() -> shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED), LATENCY);
        radio.postDelayed(this::advertise, 100);
    }

    void descriptorWritten(BluetoothGattDescriptor descriptor) {
        if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            notifying.add(descriptor.getCharacteristic().getUuid());
        }
    }

    /** A command written to TX: its reply goes out on RX. */
    void received(byte[] command) {
        commands.add(command);
        if (command.length >= 2 && command[0] == 0x4C && command[1] == 0x40) {
            notify(RX, floats(ByteBuffer.allocate(14).put(command, 0, 2)));
        } else if (command.length == 3 && command[0] == 0x41 && command[1] == 0x07) {
            notify(RX, new byte[]{0x41, 0x07, (byte) battery});
        } else if (command.length == 3 && command[0] == 0x41 && command[1] == 0x0E) {
            notify(RX, new byte[]{0x41, 0x0E, (byte) (charge == Charge.Charging ? 0xB3 : charge == Charge.Charged ? 0xB1 : 0xB2)});
        } else if (command.length == 2 && command[0] == 0x40 && command[1] == 0x05) {
            notify(RX, new byte[]{0x40, 0x05});
        }
    }

    private void notify(UUID uuid, byte[] value) {
        BluetoothGatt gatt = link;
        if (gatt == null || !notifying.contains(uuid)) return;
        radio.postDelayed(() -> {
            if (link != gatt) return;
            for (BluetoothGattService service : gatt.getServices()) {
                BluetoothGattCharacteristic ch = service.getCharacteristic(uuid);
                if (ch != null) {
                    ch.setValue(value);
                    ((MeterGatt) Shadow.extract(gatt)).getGattCallback().onCharacteristicChanged(gatt, ch);
                }
            }
        }, LATENCY);
    }
}
