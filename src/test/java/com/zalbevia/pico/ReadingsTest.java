/*
 * Tests how meter colour readings reach the screens: from the status card or from the meter's own
 * button, through the single and average LRV screens, to the saved last reading, and how Lab
 * values are parsed and turned into LRV. The meter starts with L 50 and tests change its l field
 * for other readings. LRV is ((L + 16) / 116)³ × 100, so L 50 shows 18.42% and L 100 shows
 * 100.00%.
 */
package com.zalbevia.pico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.view.View;
import android.widget.TextView;

import com.zalbevia.pico.ble.PicoConnection;
import com.zalbevia.pico.ble.PicoScanner;
import com.zalbevia.pico.ble.gatt.ColorCommand;
import com.zalbevia.pico.color.LabColor;
import com.zalbevia.pico.prefs.AppPrefs;
import com.zalbevia.pico.ui.activity.MainActivity;
import com.zalbevia.pico.ui.activity.MultipleLRVActivity;
import com.zalbevia.pico.ui.activity.SingleLRVActivity;
import com.zalbevia.pico.ui.activity.welcome.WelcomeStartActivity;
import com.zalbevia.picocromocon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadingsTest {
    private final Phone phone = new Phone();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private PicoConnection connection() {
        return PicoScanner.getInstance(phone.app).getConnection();
    }

    @Test
    public void tappingTheStatusCardTakesAReading() {
        Activity main = phone.launchConnected();
        main.findViewById(R.id.btnPico).performClick();
        // Clicking the status card starts a reading at once, before any time passes.
        assertTrue(connection().scanInProgress);
        // The 600 ms run covers the meter's reply and the opening of the single screen.
        phone.run(600);

        Activity single = phone.front();
        assertTrue(single instanceof SingleLRVActivity);
        // L 50 gives (66 / 116)³ × 100 ≈ 18.42.
        assertEquals("18.42%", text(single, R.id.lblValue));
        assertEquals(50f, AppPrefs.getSingleLab(phone.app).l, 0);
        // The in-progress flag clears once the reading arrives.
        assertFalse(connection().scanInProgress);
        assertEquals(1f, single.findViewById(R.id.lblReady).getAlpha(), 0);

        // a second reading on that screen replaces the value and is saved
        phone.meter.l = 100;
        single.findViewById(R.id.btnPico).performClick();
        phone.run(600);
        assertEquals(single, phone.front());
        assertEquals("100.00%", text(single, R.id.lblValue));
        // Each new reading replaces the saved single Lab colour.
        assertEquals(100f, AppPrefs.getSingleLab(phone.app).l, 0);
    }

    @Test
    public void aReadingTheMeterPushesOpensTheSingleScreen() {
        phone.launchConnected();
        phone.meter.l = 100;
        phone.meter.press();
        phone.run(600);
        assertTrue(phone.front() instanceof SingleLRVActivity);
        assertEquals("100.00%", text(phone.front(), R.id.lblValue));
    }

    @Test
    public void singleLrvButtonShowsTheLastSavedReading() {
        Activity main = phone.launchConnected();
        ((MainActivity) main).onSingleLRVClick(null);
        phone.run(100);
        // With no saved reading the value shows "-".
        assertEquals("-", text(phone.front(), R.id.lblValue));
        // Back finishes the single screen, and the next run closes it and resumes main.
        phone.front().onBackPressed();
        phone.run(100);

        AppPrefs.setSingleLab(phone.app, new LabColor(50, 0, 0));
        ((MainActivity) main).onSingleLRVClick(null);
        phone.run(100);
        assertEquals("18.42%", text(phone.front(), R.id.lblValue));
    }

    @Test
    public void averageScreenAddsAndUndoes() {
        Activity main = phone.launchConnected();
        ((MainActivity) main).onAverageLRVClick(null);
        phone.run(100);
        Activity average = phone.front();
        assertTrue(average instanceof MultipleLRVActivity);
        View undo = average.findViewById(R.id.btnUndo);
        assertEquals(View.INVISIBLE, undo.getVisibility());

        phone.meter.press();
        phone.run(600);
        // The count label is singular for one reading and plural from two.
        assertEquals("1 LRV", text(average, R.id.lblColors));
        phone.meter.l = 100;
        phone.meter.press();
        phone.run(600);
        assertEquals(average, phone.front());
        assertEquals("2 LRVs", text(average, R.id.lblColors));
        // The value is the mean of the LRVs, (18.42 + 100) / 2 = 59.21, not the LRV of the mean L,
        // which would be 48.28.
        assertEquals("59.21%", text(average, R.id.lblValue));

        undo.performClick();
        phone.run(600);
        assertEquals("1 LRV", text(average, R.id.lblColors));
        assertEquals("18.42%", text(average, R.id.lblValue));
        undo.performClick();
        phone.run(600);
        assertEquals(View.INVISIBLE, undo.getVisibility());
        // With every reading undone the undo button hides and the value reads 0.00%.
        assertEquals("0.00%", text(average, R.id.lblValue));
    }

    @Test
    public void readingsAreIgnoredWhileTheStatusCardIsHidden() {
        // a first run: the welcome start screen hides the card while the meter connects
        phone.launch();
        // Without welcome stage 3 the launch lands on the welcome start screen, which hides the
        // status card.
        phone.run(500);
        assertTrue(phone.front() instanceof WelcomeStartActivity);
        phone.meter.press();
        phone.run(600);
        assertTrue(phone.front() instanceof WelcomeStartActivity);
        // The press neither opens another screen nor saves a reading.
        assertNull(AppPrefs.getSingleLab(phone.app));
    }

    @Test
    public void colourReplyParsing() {
        phone.launchConnected();
        List<LabColor> colors = new ArrayList<>();
        ColorCommand command = new ColorCommand(connection(), colors::add);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(connection().getRxUuid(), 0, 0);

        // 14 bytes: two header bytes, then three big-endian floats for L, a and b; a second byte
        // of 0x41 is refused.
        rx.setValue(ByteBuffer.allocate(14).put((byte) 0x4C).put((byte) 0x41).putFloat(1).putFloat(2).putFloat(3).array());
        assertFalse(command.handleNotification(rx));
        rx.setValue(ByteBuffer.allocate(14).put((byte) 0x4C).put((byte) 0x40).putFloat(12.5f).putFloat(-3).putFloat(7).array());
        assertTrue(command.handleNotification(rx));
        assertEquals("l=12.5, a=-3.0, b=7.0", colors.get(0).toString());

        // a reply on another characteristic is not this command's
        BluetoothGattCharacteristic other = new BluetoothGattCharacteristic(connection().getTxUuid(), 0, 0);
        other.setValue(rx.getValue());
        // The same bytes on the tx characteristic are refused, so the list still holds one colour.
        assertFalse(command.handleNotification(other));
        assertEquals(1, colors.size());
    }

    @Test
    public void labColourClampsAndGivesLrv() {
        LabColor color = new LabColor(150f, -200f, 300f);
        // L is clamped to 0..100, and a and b to -128..128.
        assertEquals("l=100.0, a=-128.0, b=128.0", color.toString());
        assertEquals(100, color.lrv(), 1e-9);
        // L below 0 counts as 0
        assertEquals(Math.pow(16 / 116.0, 3) * 100, new LabColor(-20f, 0f, 0f).lrv(), 1e-6);
        // A NaN L is kept as NaN.
        assertTrue(Float.isNaN(new LabColor(Float.NaN, 0f, 0f).l));
    }

    @Test
    public void savedReadingRoundTrip() {
        assertNull(AppPrefs.getSingleLab(phone.app));
        AppPrefs.setSingleLab(phone.app, new LabColor(52.6f, -3.5f, 10.2f));
        LabColor saved = AppPrefs.getSingleLab(phone.app);
        assertEquals("l=52.6, a=-3.5, b=10.2", saved.toString());
        // The JSON form uses the keys l, a and b.
        assertEquals("{\"l\":52.6,\"a\":-3.5,\"b\":10.2}", saved.json());

        // Unparseable text under "singleLab" in the "settings" prefs makes the getter return null
        // instead of throwing.
        phone.app.getSharedPreferences("settings", 0).edit().putString("singleLab", "{broken").commit();
        assertNull(AppPrefs.getSingleLab(phone.app));
    }
}
