/*
 * Shows the text for turning the device on, and on back press returns stage 1 as resultDoneStage
 * so the checklist records the step as done.
 */
package com.zalbevia.pico.ui.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zalbevia.pico.ui.activity.BasePicoActivity;
import com.zalbevia.pico.util.MarkupUtils;
import com.zalbevia.picocromocon.R;

public class Welcome2Activity extends BasePicoActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.activity_welcome_2);

        TextView label = findViewById(R.id.lblText);
        label.setText(MarkupUtils.parseMarkup(getString(R.string.turning_your_device_on_text)));
    }

    @Override
    public final void onBackPressed() {
        Intent data = new Intent();
        // The checklist keeps the larger of this value and its stored stage, so reopening this
        // step never lowers progress.
        data.putExtra("resultDoneStage", 1);
        setResult(RESULT_OK, data);
        finish();
    }
}
