/*
 * Robolectric tests of the main screen's drawer and the screens it leads to: the calibration
 * dialog, the battery status, settings and help. Every test begins with a meter already linked
 * through launchConnected. Each command the app writes is recorded in phone.meter.commands, so the
 * last entry shows the most recent request. Values held in the app's private view fields are read
 * by reflection, and the tests check that each screen falls back to its empty state when the meter
 * is switched off.
 */
package com.zalbevia.pico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.zalbevia.pico.ble.PicoListener;
import com.zalbevia.pico.calibration.CalibrateDialog;
import com.zalbevia.pico.ui.activity.HelpActivity;
import com.zalbevia.pico.ui.activity.MainActivity;
import com.zalbevia.pico.ui.activity.SettingsActivity;
import com.zalbevia.pico.ui.activity.welcome.WelcomeChecklistActivity;
import com.zalbevia.pico.ui.view.BatteryView;
import com.zalbevia.picocromocon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import meter.PicoMeter;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    private final Phone phone = new Phone();
    private Activity main;

    @Before
    public void connected() {
        // launchConnected sets welcome stage 3, launches and runs 500 ms, which is enough for the
        // connection chain to finish.
        main = phone.launchConnected();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private byte[] lastCommand() {
        // Throws an index exception if no command has been sent yet.
        return phone.meter.commands.get(phone.meter.commands.size() - 1);
    }

    private void openDrawer(Activity activity) {
        // Uses a touch tap instead of performClick because the menu button reacts to touches; the
        // one-second run lets the drawer finish opening.
        phone.tap(activity.findViewById(R.id.btnMenu));
        phone.run(1000);
    }

    @Test
    public void calibrate() {
        openDrawer(main);
        main.findViewById(R.id.btnCalibrate).performClick();
        phone.run(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog returns the dialog shown most recently, here the one the calibrate
        // button opened.
        assertTrue(dialog instanceof CalibrateDialog && dialog.isShowing());
        View calibrate = dialog.findViewById(R.id.btnCalibrate);
        assertEquals(View.VISIBLE, calibrate.getVisibility());

        // help swaps in and out
        phone.tap(dialog.findViewById(R.id.btnHelp));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layHelp).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layMain).getVisibility());
        phone.tap(dialog.findViewById(R.id.btnHelpClose));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layMain).getVisibility());

        // the pager flips every 3 s
        ViewPager pager = dialog.findViewById(R.id.pager);
        phone.run(3000);
        // After 3000 ms the pager has moved from its first page to page 1.
        assertEquals(1, pager.getCurrentItem());

        // readings are ignored while it is open
        phone.meter.press();
        phone.run(100);
        // A press of the meter's button while the dialog is open does not bring up another screen,
        // so main stays in front.
        assertEquals(main, phone.front());

        // a cap event that is not a calibration leaves it calibrating
        calibrate.performClick();
        ((PicoListener) main).onCapStateChanged(false);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.aniTick).getVisibility());
        phone.run(800);
        // The last command, 0x40 0x05, has the same two bytes that ButtonCommand accepts in
        // GattRulesTest.
        assertTrue(Arrays.equals(new byte[]{0x40, 0x05}, lastCommand()));
        assertTrue(dialog.isShowing());
        phone.run(100);
        // The dialog closes within the 100 ms that follow.
        assertFalse(dialog.isShowing());
        int page = pager.getCurrentItem();
        phone.run(6000);
        // Once the dialog is closed the pager stops: 6000 ms would otherwise be two 3 s flips.
        assertEquals(page, pager.getCurrentItem());

        // a disconnect closes it
        main.findViewById(R.id.btnCalibrate).performClick();
        phone.run(100);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        phone.meter.switchOff();
        phone.run(100);
        assertFalse(dialog.isShowing());
        // With no meter the calibrate button in the drawer stays disabled, so the dialog cannot be
        // reopened.
        assertFalse(main.findViewById(R.id.btnCalibrate).isEnabled());
    }

    @Test
    public void drawerShowsBatteryAndOpensScreens() {
        DrawerLayout drawer = main.findViewById(R.id.layDrawer);
        TextView battery = main.findViewById(R.id.lblBattery);
        openDrawer(main);
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.drawer)));
        // Opening the drawer asks for the charge level (0x41 0x07), and the meter's answer is
        // shown as "80%".
        assertTrue(Arrays.equals(new byte[]{0x41, 0x07, 0}, lastCommand()));
        assertEquals("80%", text(battery));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layStatus).getVisibility());
        // The content child moves right as the drawer opens, so its translationX is above 0.
        assertTrue(drawer.getChildAt(0).getTranslationX() > 0);

        phone.meter.charger(PicoMeter.Charge.Charging);
        phone.run(100);
        assertEquals("Charging", text(battery));
        phone.meter.charger(PicoMeter.Charge.Charged);
        phone.run(100);
        // A charged meter shows 100%, which fits BatteryState treating Charged as a full level.
        assertEquals("100%", text(battery));

        // help and settings open their screens and close the drawer; home comes back
        ((MainActivity) main).onHelpClick(null);
        phone.run(1000);
        assertTrue(phone.front() instanceof HelpActivity);
        ((HelpActivity) phone.front()).onSettingsClick(null);
        phone.run(500);
        assertTrue(phone.front() instanceof SettingsActivity);
        ((SettingsActivity) phone.front()).onHomeClick(null);
        phone.run(1000);
        assertEquals(main, phone.front());
        // The home button brings back the same main instance that was started first, and its
        // drawer is closed again.
        assertFalse(drawer.isDrawerOpen(main.findViewById(R.id.drawer)));

        phone.meter.switchOff();
        phone.run(100);
        assertEquals("-", text(battery));
        // With no meter the level shows "-" and the status block is removed from the layout
        // (GONE).
        assertEquals(View.GONE, main.findViewById(R.id.layStatus).getVisibility());
    }

    @Test
    public void settingsShowTheMeter() {
        ((MainActivity) main).onSettingsClick(null);
        phone.run(500);
        Activity settings = phone.front();
        BatteryView battery = settings.findViewById(R.id.batteryView);
        assertEquals("LRV Meter", text(settings.findViewById(R.id.lblName)));
        assertEquals("10-20-30-40-50-60-70-80", text(settings.findViewById(R.id.lblSerial)));
        // BatteryView keeps percent and charging in private fields, so they are read by
        // reflection.
        assertEquals(80, (int) ReflectionHelpers.getField(battery, "percent"));
        assertFalse(ReflectionHelpers.getField(battery, "charging"));
        phone.meter.charger(PicoMeter.Charge.Charging);
        phone.run(100);
        assertTrue(ReflectionHelpers.getField(battery, "charging"));

        phone.meter.switchOff();
        phone.run(100);
        assertEquals(phone.app.getString(R.string.device_not_connected), text(settings.findViewById(R.id.lblName)));
        assertEquals("-", text(settings.findViewById(R.id.lblSerial)));
        // A percent of -1 is the battery view's value when no meter is connected.
        assertEquals(-1, (int) ReflectionHelpers.getField(battery, "percent"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lblNoDevice).getVisibility());
    }

    @Test
    public void help() {
        ((MainActivity) main).onHelpClick(null);
        phone.run(500);
        Activity help = phone.front();
        assertEquals("Version 1.0", text(help.findViewById(R.id.lblBuild)));

        ((HelpActivity) help).onSupportClick(null);
        phone.run(100);
        // The support link targets another app, so Phone records it in outside instead of starting
        // it.
        Intent browser = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.vendor.example", browser.getDataString());

        ((HelpActivity) help).onWelcomeClick(null);
        phone.run(500);
        assertTrue(phone.front() instanceof WelcomeChecklistActivity);
    }
}
