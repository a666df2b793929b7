/*
 * Adds a side drawer to every activity built on it. initLayout calls the base initLayout first,
 * then wires up the drawer, its toggle and the optional menu bar, so a subclass's layout must hold
 * every view looked up here. Connect and disconnect callbacks switch the drawer's status area
 * between a connected state (calibrate enabled, status shown) and a reset state. Battery and
 * charge callbacks refresh the battery label. Opening the drawer asks a connected device for its
 * battery level, and the answer comes back through onBatteryLevelChanged.
 */
package com.zalbevia.pico.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zalbevia.pico.ble.PicoConnection;
import com.zalbevia.pico.ui.view.MenuBar;
import com.zalbevia.picocromocon.R;

public abstract class DrawerActivity extends BasePicoActivity
        implements View.OnClickListener {

    private MenuBar menuBar;
    private DrawerLayout drawerLayout;
    private View drawer;
    private TextView batteryLabel;
    private View drawerContent;
    private ActionBarDrawerToggle drawerToggle;
    private View calibrateButton;
    private View statusLayout;

    /**
     * Needs the layout already set, since each view is found by id. Menu bar clicks land in
     * onClick, which opens the drawer.
     */
    private void setupDrawer() {
        drawerLayout = findViewById(R.id.layDrawer);
        drawer = findViewById(R.id.drawer);
        calibrateButton = findViewById(R.id.btnCalibrate);
        statusLayout = findViewById(R.id.layStatus);
        batteryLabel = findViewById(R.id.lblBattery);

        // The first child of the DrawerLayout is the main content, which is moved by hand as the
        // drawer slides.
        drawerContent = drawerLayout.getChildAt(0);

        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, 0, 0) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Slide the main content along with the drawer
                float translation = slideOffset * drawer.getWidth();
                // Example: a 300 px drawer at offset 0.5 shifts the content 150 px, so the drawer
                // pushes the screen aside rather than covering it.
                drawerContent.setTranslationX(translation);
                if (menuBar != null) {
                    menuBar.setCloseAlpha(slideOffset);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                PicoConnection device = getDevice();

                // The level is requested only when the drawer opens with a device present; the
                // reply updates the label through onBatteryLevelChanged.
                if (device != null) {
                    device.requestBatteryLevel();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // No elevation and a transparent scrim keep the content from being shadowed or dimmed
        // while it slides with the drawer.
        drawerLayout.setDrawerElevation(0);
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        menuBar = findViewById(R.id.menuBar);
        if (menuBar != null) {
            menuBar.setOnMenuClickListener(this);
        }
    }

    /**
     * Called on each resume to set the status area from whether a device is currently present.
     */
    private void refreshStatus() {
        if (getDevice() != null) {
            showStatus();
        } else {
            resetStatus();
        }
    }

    private void showStatus() {
        calibrateButton.setEnabled(true);
        statusLayout.setVisibility(View.VISIBLE);
    }

    private void resetStatus() {
        calibrateButton.setEnabled(false);
        statusLayout.setVisibility(View.GONE);
        // The dash stays until updateBattery writes a charge state or level again.
        batteryLabel.setText("-");
    }


    protected final void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    protected final boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawer);
    }

    protected final void openDrawer() {
        drawerLayout.openDrawer(drawer);
    }

    @Override
    public void onConnected() {
        super.onConnected();

        showStatus();

        // An already open drawer fires no further open event, so the level is requested here
        // instead.
        if (isDrawerOpen()) {
            getDevice().requestBatteryLevel();
        }
    }

    @Override
    protected final void initLayout(Bundle savedInstanceState, int layoutResId) {
        // The base class must set the layout first, because setupDrawer looks up its views;
        // updateBattery then fills the label when a device is already present.
        super.initLayout(savedInstanceState, layoutResId);
        setupDrawer();
        updateBattery();
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();

        resetStatus();
    }

    @Override
    public void onBatteryLevelChanged(int percent) {
        super.onBatteryLevelChanged(percent);

        updateBattery();
    }

    @Override
    public void onChargeStateChanged(PicoConnection.ChargeState state) {
        super.onChargeStateChanged(state);

        updateBattery();
    }

    private void updateBattery() {
        PicoConnection device = getDevice();

        if (device == null) {
            return;
        }

        // Charging takes priority over the level; when not charging and no level is known, the
        // label keeps its previous text.
        if (device.batteryState.chargeState == PicoConnection.ChargeState.Charging) {
            batteryLabel.setText(R.string.charging);
        } else if (device.batteryState.hasLevel()) {
            batteryLabel.setText(device.batteryState.getLevel() + "%");
        }
    }

    /* Events */

    public final void onCalibrateClick(View view) {
        showCalibrateDialog();
    }

    @Override
    public final void onClick(View v) {
        openDrawer();
    }

    public final void onHelpClick(View view) {
        closeDrawer();

        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    @Override
    public final void onHomeClick(View view) {
        super.onHomeClick(view);

        closeDrawer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle handle the home button first, so the home button opens or closes the
        // drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Brings the toggle's indicator in line with the drawer's open state once creation has
        // finished.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshStatus();
    }

    public void onSettingsClick(View view) {
        closeDrawer();

        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }
}
