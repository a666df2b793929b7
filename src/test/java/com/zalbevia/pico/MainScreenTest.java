/*
 * Checks that a returning user, with welcome stage 3, lands on MainActivity fully laid out, with
 * the status button visible and the disconnected label fully shown.
 */
package com.zalbevia.pico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zalbevia.pico.prefs.AppPrefs;
import com.zalbevia.pico.ui.activity.MainActivity;
import com.zalbevia.picocromocon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherStartsMainScreenOnceWelcomeIsComplete() {
        Phone phone = new Phone();
        AppPrefs.setWelcomeStage(phone.app, 3);

        Activity main = phone.launch();

        assertTrue(main instanceof MainActivity);
        // A height above 0 means layout gave the meter picture a size.
        assertTrue(main.findViewById(R.id.imgPico).getLayoutParams().height > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnPico).getVisibility());
        // Right after launch no connection has been made yet, so the disconnected label is fully
        // shown.
        assertEquals(1f, main.findViewById(R.id.lblDisconnected).getAlpha(), 0);
    }
}
