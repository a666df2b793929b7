/*
 * Robolectric tests of how the app finds the meter, runs its connection chain, and reacts to
 * failures, Bluetooth switching and the meter going off. Each test gets a fresh Phone and starts
 * as a returning user. The connection is read from the PicoScanner singleton, which each Phone
 * resets. Time moves through Phone.run in 50 ms steps, so pairs of waits such as 1900 then 300 ms
 * bracket the moment a delayed retry or connect lands.
 */
package com.zalbevia.pico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.zalbevia.pico.ble.PicoConnection;
import com.zalbevia.pico.ble.PicoScanner;
import com.zalbevia.pico.prefs.AppPrefs;
import com.zalbevia.pico.ui.activity.MainActivity;
import com.zalbevia.picocromocon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private Phone phone;

    @Before
    public void returningUser() {
        phone = new Phone();
        // Stage 3 marks the welcome as done, so the launcher opens the main screen instead of the
        // welcome screens.
        AppPrefs.setWelcomeStage(phone.app, 3);
    }

    static float shown(Activity activity, int label) {
        // The status labels are shown and hidden by alpha, so 1 means fully visible and 0 hidden.
        return activity.findViewById(label).getAlpha();
    }

    private PicoConnection connection() {
        return PicoScanner.getInstance(phone.app).getConnection();
    }

    @Test
    public void findsAndConnectsToTheMeter() {
        Activity main = phone.launch();
        assertEquals(1f, shown(main, R.id.lblDisconnected), 0);

        phone.run(1000);

        assertEquals(1f, shown(main, R.id.lblReady), 0);
        assertEquals(0f, shown(main, R.id.lblDisconnected), 0);
        // The serial is the eight ID bytes Phone gives the meter, written as hex pairs joined by
        // dashes.
        assertEquals("10-20-30-40-50-60-70-80", connection().serial);
        // after the chain, the charge state is asked (41 0E)
        assertTrue(Arrays.equals(new byte[]{0x41, 0x0E, 0}, phone.meter.commands.get(0)));
    }

    @Test
    public void aReadingDuringTheChain() {
        phone.launch();
        // the meter's button is pressed all through the chain
        while (connection() == null) {
            // One press per 1 ms of looper time makes a reading arrive at every step of the chain;
            // the loop ends only once a connection exists.
            phone.meter.press();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        assertEquals("10-20-30-40-50-60-70-80", connection().serial);
    }

    @Test
    public void failuresBeforeTheChain() {
        // no location permission: the search fails and is not retried
        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        phone.launch();
        phone.run(5000);
        assertNull(connection());
        // No toast appears, so a missing permission fails silently, unlike the missing-feature
        // case below.
        assertNull(ShadowToast.getLatestToast());

        // Bluetooth LE missing: the search fails and the main screen says so
        phone = new Phone();
        // The new Phone grants the permission again and resets the scanner, so this case differs
        // from the first only by the missing feature.
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        phone.launch();
        phone.run(5000);
        assertNull(connection());
        assertEquals(phone.app.getString(R.string.btle_unsupported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothOffThenOn() {
        shadowOf(phone.adapter).setEnabled(false);
        phone.launch();
        phone.run(3000);
        assertNull(connection());

        phone.bluetooth(true);
        // No connection exists 1900 ms after Bluetooth comes on, but one exists 300 ms later, so
        // the search restarts within that window.
        phone.run(1900);
        assertNull(connection());
        phone.run(300);
        assertFalse(connection() == null);

        // turning Bluetooth off disconnects
        phone.bluetooth(false);
        phone.run(100);
        assertNull(connection());
        // Both ends must be dropped: the scanner forgets the connection and the meter sees its
        // link closed.
        assertFalse(phone.meter.isConnected());
        assertEquals(1f, shown(phone.front(), R.id.lblDisconnected), 0);
    }

    /** Starts the app and switches the meter off as soon as it links, so the chain fails. */
    private void failTheChain() {
        phone.launch();
        // The loop idles 1 ms at a time so the meter can be switched off right after it links,
        // before the chain can finish.
        while (!phone.meter.isConnected()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        phone.meter.switchOff();
        phone.run(100);
    }

    @Test
    public void failureDuringTheChainToastsAndRetries() {
        failTheChain();
        assertEquals(phone.app.getString(R.string.device_connect_failure), ShadowToast.getTextOfLatestToast());

        phone.meter.switchOn();
        // The retry lands between 1800 and 2200 ms after the failure.
        phone.run(1800);
        assertNull(connection());
        phone.run(400);
        assertFalse(connection() == null);
    }

    @Test
    public void aRetryIsDroppedWhenTheScreenIsLeft() {
        failTheChain();
        ((MainActivity) phone.front()).onSettingsClick(null);
        // The 2500 ms wait runs past the main screen's retry time, while the settings screen is in
        // front.
        phone.run(2500);

        // the screen in front searches and is the one told of the meter
        phone.meter.switchOn();
        phone.run(500);
        // "LRV Meter" is the name the settings screen shows for a connected meter, as
        // DrawerScreensTest also checks.
        assertEquals("LRV Meter", ((TextView) phone.front().findViewById(R.id.lblName)).getText().toString());
    }

    @Test
    public void meterSwitchedOffShowsDisconnectedAndSearchesAgain() {
        Activity main = phone.launch();
        phone.run(500);

        phone.meter.switchOff();
        phone.run(500);
        assertNull(connection());
        assertEquals(1f, shown(main, R.id.lblDisconnected), 0);

        phone.meter.switchOn();
        phone.run(500);
        assertEquals(1f, shown(main, R.id.lblReady), 0);
    }
}
