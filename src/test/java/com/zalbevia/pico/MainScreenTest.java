package com.zalbevia.pico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zalbevia.pico.prefs.AppPrefs;
import com.zalbevia.pico.ui.activity.MainActivity;
import com.zalbevia.picocromocon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherStartsMainScreenOnceWelcomeIsComplete() {
        AppPrefs.setWelcomeStage(RuntimeEnvironment.getApplication(), 3);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalbevia.picocromocon");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(main.findViewById(R.id.imgPico).getLayoutParams().height > 0);
        assertEquals("Disconnected", ((TextView) main.findViewById(R.id.lblDisconnected)).getText().toString());
        assertEquals("-", ((TextView) main.findViewById(R.id.lblBattery)).getText().toString());
    }
}
