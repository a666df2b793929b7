/*
 * Shows the charging text, sizes the image to 40% of the display width while keeping its aspect
 * ratio, and returns resultCharging on back press.
 */
package com.zalbevia.pico.ui.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.pico.ui.activity.BasePicoActivity;
import com.zalbevia.pico.util.MarkupUtils;
import com.zalbevia.picocromocon.R;

public class Welcome6Activity extends BasePicoActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.activity_welcome_6);

        TextView label = findViewById(R.id.lblText);
        label.setText(MarkupUtils.parseMarkup(getString(R.string.charging_your_device_text)));

        ImageView img = findViewById(R.id.img);
        // The drawable's own size supplies the aspect ratio, so the image view must already have a
        // drawable from the layout.
        int width = img.getDrawable().getIntrinsicWidth();
        int height = img.getDrawable().getIntrinsicHeight();

        Display display = getWindowManager().getDefaultDisplay();
        // Example: a 1080 px wide display gives 432 px; a 400 × 600 image then scales by 1.08 to
        // 432 × 648.
        float desiredWidthPixels = display.getWidth() / 2.5f;
        float scaleFactor = desiredWidthPixels / width;
        float desiredHeightPixels = scaleFactor * height;

        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        layoutParams.width = (int) desiredWidthPixels;
        layoutParams.height = (int) desiredHeightPixels;
        img.setLayoutParams(layoutParams);
    }

    @Override
    public final void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("resultCharging", true);
        setResult(RESULT_OK, data);
        finish();
    }
}
