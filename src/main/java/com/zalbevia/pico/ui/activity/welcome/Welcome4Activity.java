/*
 * Zeroing step. The start button works only while the scanner holds a connection; pressing it
 * opens the calibrate dialog and sets stage 3 as the result without closing the screen. A cap
 * state change, whatever its value, swaps in the completion text and hides the button.
 */
package com.zalbevia.pico.ui.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbevia.pico.ble.PicoScanner;
import com.zalbevia.pico.ui.activity.BasePicoActivity;
import com.zalbevia.pico.ui.view.CircleCard;
import com.zalbevia.pico.util.MarkupUtils;
import com.zalbevia.picocromocon.R;

public class Welcome4Activity extends BasePicoActivity {

    private TextView descriptionLabel;
    private CircleCard startButton;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.activity_welcome_4);

        descriptionLabel = findViewById(R.id.lblText);
        startButton = findViewById(R.id.btnStart);

        descriptionLabel.setText(MarkupUtils.parseMarkup(getString(R.string.zero_your_device_text)));
        updateStartButton();
    }

    @Override
    public final void onCapStateChanged(boolean capped) {
        super.onCapStateChanged(capped);

        descriptionLabel.setText(MarkupUtils.parseMarkup(getString(R.string.zero_your_device_complete_text)));
        startButton.setCardShown(false, false);
    }

    @Override
    public final void onConnected() {
        super.onConnected();

        updateStartButton();
    }

    @Override
    public final void onDisconnected() {
        super.onDisconnected();

        updateStartButton();
    }

    public final void onStartClick(View view) {
        showCalibrateDialog();

        Intent data = new Intent();
        data.putExtra("resultDoneStage", 3);
        // Stage 3 is set as soon as the dialog is shown; the checklist reads it only once this
        // screen finishes.
        setResult(RESULT_OK, data);
    }

    private void updateStartButton() {
        boolean enabled = PicoScanner.getInstance(this).getConnection() != null;
        startButton.setEnabled(enabled);
        // A disabled button is dimmed to 30% opacity.
        startButton.setAlpha(enabled ? 1 : 0.3f);
    }
}
