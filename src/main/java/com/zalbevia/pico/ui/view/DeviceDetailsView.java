/*
 * Panel that shows either a connected device's name, serial and battery, or a no-device label.
 * reset switches to the disconnected state and sets the battery to unknown. showDevice switches to
 * the connected state and fills in the text. Callers set the battery level through the public
 * batteryView field.
 */
package com.zalbevia.pico.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalbevia.picocromocon.R;

public final class DeviceDetailsView extends FrameLayout {
    public BatteryView batteryView;
    private View detailsLayout, noDeviceLabel;
    private TextView nameView, serialView;


    public DeviceDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_device_details, this, true);

        detailsLayout = findViewById(R.id.layDeviceDetails);
        noDeviceLabel = findViewById(R.id.lblNoDevice);
        nameView = findViewById(R.id.lblName);
        serialView = findViewById(R.id.lblSerial);
        batteryView = findViewById(R.id.batteryView);

        // Starts disconnected, so the no-device label shows until showDevice is called.
        reset();
    }

    private void setConnected(boolean connected) {
        detailsLayout.setVisibility(connected ? VISIBLE : GONE);
        batteryView.setVisibility(connected ? VISIBLE : GONE);
        noDeviceLabel.setVisibility(connected ? GONE : VISIBLE);
    }

    private void setName(String name) {
        nameView.setText(name);
    }

    private void setSerial(String serial) {
        serialView.setText(serial);
    }

    public final void reset() {
        setConnected(false);

        setName(getContext().getString(R.string.device_not_connected));
        setSerial("-");

        // -1 makes the battery view draw its unknown mark.
        batteryView.setPercent(-1);
    }

    public final void showDevice(String name, String serial) {
        setConnected(true);

        setName(name);
        setSerial(serial);
    }
}
