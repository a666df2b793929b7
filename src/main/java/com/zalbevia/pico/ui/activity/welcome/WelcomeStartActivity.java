/*
 * First welcome screen. It fits the first image to the display, then crossfades between two images
 * every five seconds until it is destroyed. Getting started opens the checklist for a result and
 * closes this screen when the checklist returns, whatever the outcome; the other button opens a
 * web page in a browser.
 */
package com.zalbevia.pico.ui.activity.welcome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalbevia.pico.ui.activity.BasePicoActivity;
import com.zalbevia.picocromocon.R;

public class WelcomeStartActivity extends BasePicoActivity implements Runnable {

    private Handler handler = new Handler();
    /**
     * True while the first image is the visible one; flipped after each crossfade.
     */
    private boolean showingFirst = true;
    private ImageView firstImage;
    private ImageView secondImage;

    private void fitImageToScreen() {
        int imgWidth = firstImage.getDrawable().getIntrinsicWidth();
        int imgHeight = firstImage.getDrawable().getIntrinsicHeight();

        Display display = getWindowManager().getDefaultDisplay();

        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();

        // Scales the image to the full display width keeping its aspect ratio, then places it
        // halfway down. Example: a 1080 × 1920 display and a 540 × 300 image give a scale of 2, a
        // height of 600 and a top margin of 960.
        float scaleFactor = (float) displayWidth / imgWidth;
        float newImgHeight = imgHeight * scaleFactor;

        int offsetTop = displayHeight / 2;

        FrameLayout.LayoutParams layoutParams
                = (FrameLayout.LayoutParams) firstImage.getLayoutParams();
        layoutParams.height = (int) newImgHeight;
        layoutParams.topMargin = offsetTop;
        firstImage.setLayoutParams(layoutParams);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 belongs to the checklist, so this screen closes once the checklist
        // returns.
        if (requestCode == 0) {
            finish();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.activity_welcome_start);
        firstImage = findViewById(R.id.img1);
        secondImage = findViewById(R.id.img2);

        fitImageToScreen();

        getStatusController().updateCard(false, false);

        handler.postDelayed(this, 5000);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        // Removing the callback stops the repeating crossfade so it never runs after destruction.
        handler.removeCallbacks(this);
    }

    public final void onGetStartedClick(View v) {
        Intent intent = new Intent(this, WelcomeChecklistActivity.class);
        startActivityForResult(intent, 0);
    }

    public final void onNoPicoClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.device-maker.example"));
        startActivity(intent);
    }

    @Override
    public final void run() {
        secondImage.setVisibility(View.VISIBLE);
        // Clears the previous fades so each new one starts from its own start alpha.
        firstImage.clearAnimation();
        secondImage.clearAnimation();

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);
        // Fill-after holds the end alpha, so a faded-out image stays hidden until the next swap.
        fadeIn.setFillAfter(true);

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(1000);
        fadeOut.setFillAfter(true);

        firstImage.startAnimation(showingFirst ? fadeOut : fadeIn);
        secondImage.startAnimation(showingFirst ? fadeIn : fadeOut);

        showingFirst = !showingFirst;
        // Reposts itself: with 1000 ms fades every 5000 ms, each image rests fully shown for about
        // four seconds.
        handler.postDelayed(this, 5000);
    }
}
