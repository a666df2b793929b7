/*
 * Guides pairing. On create it shows the paired state at once if the scanner already holds a
 * connection; otherwise it plays a looping sound and spins the indicator while searching.
 * Connection callbacks move the screen between searching, pairing and paired. Only the paired
 * state sets a result (stage 2), so leaving earlier returns none. Location permission is requested
 * on create, and refusing it closes the screen.
 */
package com.zalbevia.pico.ui.activity.welcome;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.zalbevia.pico.ble.PicoScanner;
import com.zalbevia.pico.ui.activity.BasePicoActivity;
import com.zalbevia.pico.util.MarkupUtils;
import com.zalbevia.pico.util.PermissionUtils;
import com.zalbevia.picocromocon.R;

public class Welcome3Activity extends BasePicoActivity implements Runnable {

    /**
     * Step counter for the spinning indicator, kept within 0..23 by rotateIndicator.
     */
    private int angle;
    private TextView statusLabel;

    private LottieAnimationView progressAnimation;
    private MediaPlayer player;

    @Override
    public final void onConnected() {
        super.onConnected();

        showPaired();
    }

    private void startSearching() {
        player.seekTo(0);
        player.start();

        // Removing any pending tick first keeps only one spin loop running when searching
        // restarts.
        progressAnimation.removeCallbacks(this);
        progressAnimation.pauseAnimation();
        progressAnimation.setProgress(0);
        progressAnimation.postDelayed(this, 32);
        statusLabel.setText(R.string.locating);
    }

    private void showPaired() {
        player.pause();

        Intent data = new Intent();
        data.putExtra("resultDoneStage", 2);
        setResult(RESULT_OK, data);
        progressAnimation.removeCallbacks(this);

        // A pairing animation that is still playing is left to finish; otherwise the indicator
        // jumps straight to its end frame.
        if (!progressAnimation.isAnimating()) {
            progressAnimation.setProgress(1);
        }
        statusLabel.setText(R.string.paired);
    }

    private void showPairing() {
        player.pause();

        progressAnimation.removeCallbacks(this);
        // Stops the spin loop and plays the animation from its start.
        progressAnimation.setProgress(0);
        progressAnimation.playAnimation();

        statusLabel.setText(R.string.pairing);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.activity_welcome_3);

        progressAnimation = findViewById(R.id.progress);
        statusLabel = findViewById(R.id.lblStatus);

        TextView label = findViewById(R.id.lblText);
        label.setText(MarkupUtils.parseMarkup(getString(R.string.pairing_with_your_device_text)));

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        player = MediaPlayer.create(this, R.raw.sound_pairing);
        // The sound loops until the pairing or paired state pauses it.
        player.setLooping(true);


        PicoScanner scanner = PicoScanner.getInstance(this);

        if (scanner.getConnection() != null) {
            showPaired();
        } else {
            startSearching();
        }

        if (!PermissionUtils.hasLocationPermission(this)) {
            PermissionUtils.requestLocationPermission(this, 0);
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        player.release();
        // Stops the spin loop so no tick touches the view after the screen is gone.
        progressAnimation.removeCallbacks(this);
    }

    @Override
    public final void onDisconnected() {
        super.onDisconnected();

        startSearching();
    }

    @Override
    public final void onPairing() {
        super.onPairing();

        showPairing();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        if (requestCode != 0) {
            return;
        }

        // An empty result array counts as refused, the same as an explicit denial.
        boolean granted = (grantResults.length != 0)
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED);

        if (!granted) {
            Toast.makeText(this, R.string.loc_permission_disabled, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public final void run() {
        // Runs every 32 ms while searching; each tick turns the indicator one step.
        angle++;
        rotateIndicator(angle);
        progressAnimation.postDelayed(this, 32);
    }

    // Rotates the indicator in 24 steps per full turn
    private void rotateIndicator(int angle) {
        // Example: angle 23 becomes 24 in run, wraps to 0 here and gives 0 degrees; angle 5 gives
        // 5 × 15 = 75 degrees.
        this.angle = angle % 24;
        float degs = (360f / 24) * this.angle;
        progressAnimation.setRotation(degs);
    }
}
