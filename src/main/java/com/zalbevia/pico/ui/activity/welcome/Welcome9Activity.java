/*
 * Shows the status light pages with a page indicator, and on back press returns resultCaring,
 * which the checklist stores as the status light step being done.
 */
package com.zalbevia.pico.ui.activity.welcome;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.zalbevia.pico.ui.activity.BasePicoActivity;
import com.zalbevia.pico.ui.view.PageIndicator;
import com.zalbevia.picocromocon.R;

public class Welcome9Activity extends BasePicoActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.activity_welcome_9);

        ViewPager pager = findViewById(R.id.pager);
        PageIndicator pageIndicator = findViewById(R.id.pageIndicator);

        // Binds the indicator to this pager so it follows page changes.
        pageIndicator.setViewPager(pager);
    }

    @Override
    public final void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("resultCaring", true);
        setResult(RESULT_OK, data);
        finish();
    }
}
