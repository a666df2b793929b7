/*
 * Shows the text for turning the device off; pressing back returns resultTurningOff, which the
 * checklist stores as that step being done.
 */
package com.zalbevia.pico.ui.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zalbevia.pico.ui.activity.BasePicoActivity;
import com.zalbevia.pico.util.MarkupUtils;
import com.zalbevia.picocromocon.R;

public class Welcome8Activity extends BasePicoActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.activity_welcome_8);

        TextView label = findViewById(R.id.lblText);
        label.setText(MarkupUtils.parseMarkup(getString(R.string.turning_your_device_off_text)));
    }

    @Override
    public final void onBackPressed() {
        Intent data = new Intent();
        // The checklist tests the extras in a fixed order and handles only the first it finds, so
        // each result carries one flag.
        data.putExtra("resultTurningOff", true);
        setResult(RESULT_OK, data);
        finish();
    }
}
