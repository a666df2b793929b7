package com.zalbevia.pico;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevia.pico.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): launches it on the Phone with the meter in range, runs it for a few
 * seconds, prints the screen in front and writes a PNG of it. -DwelcomeDone=true starts it as a
 * returning user whose welcome is done. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        if (Boolean.getBoolean("welcomeDone")) {
            AppPrefs.setWelcomeStage(phone.app, 3);
        }
        phone.launch();
        phone.run(4000);

        Activity front = phone.front();
        System.out.println("In front: " + (front == null ? "nothing, the app has closed" : front.getClass().getSimpleName()));
        if (front == null) return;
        View root = front.getWindow().getDecorView();
        print(root, 1f);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }

    private static void print(View view, float alpha) {
        alpha *= view.getAlpha();
        if (view.getVisibility() != View.VISIBLE || alpha == 0) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), alpha);
            }
        }
    }
}
