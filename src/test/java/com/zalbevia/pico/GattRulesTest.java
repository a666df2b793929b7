/*
 * Tests how meter replies are parsed, how the battery state clamps its level, and how the command
 * queue orders its commands. Replies are built as characteristics carrying given bytes. Each
 * handler returns true only for a reply on its own characteristic with its own leading bytes, and
 * only then passes a value to its callback. The heard list therefore collects every accepted value
 * in order, and the one string assertion checks them all together.
 */
package com.zalbevia.pico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.zalbevia.pico.ble.PicoConnection;
import com.zalbevia.pico.ble.PicoScanner;
import com.zalbevia.pico.ble.gatt.ButtonCommand;
import com.zalbevia.pico.ble.gatt.ChargeLevelCommand;
import com.zalbevia.pico.ble.gatt.ChargeStateCommand;
import com.zalbevia.pico.ble.gatt.ChargeStateNotifier;
import com.zalbevia.pico.ble.gatt.CommandQueue;
import com.zalbevia.pico.ble.gatt.GattCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GattRulesTest {

    private static BluetoothGattCharacteristic value(java.util.UUID uuid, int... bytes) {
        // Properties and permissions are 0 here; only the UUID and value matter to the handlers.
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, 0, 0);
        byte[] value = new byte[bytes.length];
        // Each int is narrowed to a byte, so 0xB3 is stored as -77.
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        ch.setValue(value);
        return ch;
    }

    /**
     * Launches a fresh connected Phone and returns its live connection, whose UUIDs and battery
     * state the tests use.
     */
    private static PicoConnection connected() {
        Phone phone = new Phone();
        phone.launchConnected();
        return PicoScanner.getInstance(phone.app).getConnection();
    }

    @Test
    public void repliesAreParsedByHeaderAndCode() {
        PicoConnection device = connected();
        java.util.UUID rx = device.getRxUuid();
        List<Object> heard = new ArrayList<>();

        ButtonCommand button = new ButtonCommand(device, () -> heard.add("action"));
        // 0x40 0x06 is refused and 0x40 0x05 is accepted; only the accepted reply adds "action".
        assertFalse(button.handleNotification(value(rx, 0x40, 0x06)));
        assertTrue(button.handleNotification(value(rx, 0x40, 0x05)));

        ChargeLevelCommand level = new ChargeLevelCommand(device, heard::add);
        assertFalse(level.handleNotification(value(rx, 0x41, 0x0E, 50)));
        // The level reply must come on the rx characteristic with 0x41 0x07; the third byte, 50,
        // is the value passed on.
        assertFalse(level.handleNotification(value(device.getTxUuid(), 0x41, 0x07, 50)));
        assertTrue(level.handleNotification(value(rx, 0x41, 0x07, 50)));

        ChargeStateCommand state = new ChargeStateCommand(device, heard::add);
        assertFalse(state.handleNotification(value(rx, 0x41, 0x07, 0xB3)));
        // The state reply must start 0x41 0x0E; by the final assertion, 0xB1 yields Charged and
        // 0x00 yields Unknown.
        assertTrue(state.handleNotification(value(rx, 0x41, 0x0E, 0xB1)));
        assertTrue(state.handleNotification(value(rx, 0x41, 0x0E, 0x00)));

        ChargeStateNotifier notifier = new ChargeStateNotifier(heard::add);
        assertFalse(notifier.handleNotification(value(rx, 0xC1)));
        // The notifier reads only the status characteristic; 0xC1 there yields Charging and 0xB3
        // yields Unknown.
        assertTrue(notifier.handleNotification(value(PicoConnection.statusCharUuid, 0xC1)));
        assertTrue(notifier.handleNotification(value(PicoConnection.statusCharUuid, 0xB3)));

        assertEquals("[action, 50, Charged, Unknown, Charging, Unknown]", heard.toString());
    }

    @Test
    public void batteryStateClampsAndChargedIsFull() {
        PicoConnection.BatteryState battery = connected().batteryState;

        // A new connection has no level until one is set.
        assertFalse(battery.hasLevel());
        battery.setLevel(150);
        assertEquals(100, battery.getLevel());
        // A level above 100 is clamped to 100, and a negative level clears it.
        battery.setLevel(-5);
        assertFalse(battery.hasLevel());
        battery.chargeState = PicoConnection.ChargeState.Charged;
        // Charged counts as a level of 100 whatever was set before.
        assertTrue(battery.hasLevel());
        assertEquals(100, battery.getLevel());
    }

    /**
     * A fake command that logs its name when sent, reports the given send result, accepts every
     * reply and never repeats.
     */
    private static final class Command implements GattCommand {
        final String name;
        final boolean sends;
        final List<String> log;

        Command(String name, boolean sends, List<String> log) {
            this.name = name;
            this.sends = sends;
            this.log = log;
        }

        @Override public boolean shouldRepeat() { return false; }

        @Override public boolean send(BluetoothGatt gatt) {
            log.add(name);
            return sends;
        }

        @Override public boolean handleNotification(BluetoothGattCharacteristic characteristic) { return true; }
    }

    @Test
    public void commandQueueOrderFailedSendAndTimeout() {
        List<String> sent = new ArrayList<>();
        // The queue is built with a null gatt; the fake commands ignore it.
        CommandQueue queue = new CommandQueue(null);
        queue.enqueue(new Command("a", true, sent));
        queue.enqueue(new Command("b", false, sent));
        queue.enqueue(new Command("c", true, sent));
        // Only the first command is sent on enqueue; the others wait behind it.
        assertEquals("[a]", sent.toString());

        // a finishes; b fails to send and is dropped at once, so c goes
        queue.checkRepeat();
        assertEquals("[a, b, c]", sent.toString());

        // c never answers: after 15 s it is dropped and d goes
        queue.enqueue(new Command("d", true, sent));
        // c has waited 14 s by here, so d is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals("[a, b, c]", sent.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At 15 s c is dropped and d is sent.
        assertEquals("[a, b, c, d]", sent.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // d also times out 15 s later, leaving no current command.
        assertNull(queue.current());
    }
}
