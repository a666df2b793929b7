/*
 * Shows the lanyard text; pressing back returns resultLanyard, which the checklist stores as the
 * lanyard step being done.
 */
package com.zalbevia.pico.ui.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zalbevia.pico.ui.activity.BasePicoActivity;
import com.zalbevia.pico.util.MarkupUtils;
import com.zalbevia.picocromocon.R;

public class Welcome7Activity extends BasePicoActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.activity_welcome_7);

        TextView label = findViewById(R.id.lblText);
        label.setText(MarkupUtils.parseMarkup(getString(R.string.attaching_the_lanyard_text)));
    }

    @Override
    public final void onBackPressed() {
        Intent data = new Intent();
        // The checklist checks only that this extra is present, not its value.
        data.putExtra("resultLanyard", true);
        setResult(RESULT_OK, data);
        finish();
    }
}
