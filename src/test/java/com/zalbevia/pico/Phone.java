package com.zalbevia.pico;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Compatibility;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zalbevia.pico.ble.PicoScanner;
import com.zalbevia.pico.prefs.AppPrefs;
import com.zalbevia.picocromocon.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import meter.PicoMeter;

/**
 * The phone that hosts the app under Robolectric, as a launcher and the system would: Bluetooth LE
 * present and on, the location permission granted, the meter stand-in switched on in range, the
 * app's raw media known to the media player, drawing held to the app's target SDK. Robolectric
 * brings up no activity that another one starts and returns no result, so this does that part of
 * the host for the app's own activities.
 */
public final class Phone {
    public static final String PACKAGE = "com.zalbevia.picocromocon";

    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public final PicoMeter meter;
    /** Intents for other apps (the browser, the Bluetooth switch). */
    public final List<Intent> outside = new ArrayList<>();

    private final List<Screen> stack = new ArrayList<>();

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(Intent intent, int requestCode) throws ClassNotFoundException {
            this.controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public Phone() {
        // Each start is a new process, so the app's singleton scanner starts anew.
        ReflectionHelpers.setStaticField(PicoScanner.class, "instance", null);
        // As the system does when it binds the app: drawing follows the app's target SDK.
        Compatibility.setTargetSdkVersion(app.getApplicationInfo().targetSdkVersion);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        for (Field raw : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + PACKAGE + "/"
                    + ReflectionHelpers.getStaticField(raw)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        meter = new PicoMeter(app, "C0:FF:EE:00:00:01", new byte[]{0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, (byte) 0x80});
        meter.switchOn();
    }

    /** Starts the app from its launcher intent and lets it settle. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(PACKAGE), -1);
        run(0);
        return front();
    }

    /** Starts the app as a returning user whose welcome is done and lets it reach the meter. */
    public Activity launchConnected() {
        AppPrefs.setWelcomeStage(app, 3);
        launch();
        run(500);
        return front();
    }

    /**
     * Runs the main looper for that long, drawing a frame of the screen in front every 50 ms and
     * bringing up and closing the app's activities as it goes.
     */
    public void run(long millis) {
        settle();
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (front() != null) {
                View screen = front().getWindow().getDecorView();
                screen.draw(new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()),
                        Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888)));
            }
            settle();
        }
    }

    /**
     * A finger's tap, a while after the last one: the app's round buttons and cards take touches,
     * not clicks.
     */
    public void tap(View view) {
        run(ViewConfiguration.getDoubleTapTimeout());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Switches Bluetooth and tells the apps, as the system does. */
    public void bluetooth(boolean on) {
        shadowOf(adapter).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        run(0);
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!stack.isEmpty()) {
            ShadowActivity top = shadowOf(front());
            ShadowActivity.IntentForResult started = top.getNextStartedActivityForResult();
            if (started != null) {
                start(started.intent, started.requestCode);
            } else if (front().isFinishing()) {
                close();
            } else {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(PACKAGE)) {
            outside.add(intent);
            return;
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        int at = indexOf(component.getClassName());
        if (at >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            below.controller.pause();
            stack.get(at).controller.newIntent(intent).restart().resume();
            while (stack.size() > at + 1) {
                stack.remove(stack.size() - 1).controller.stop().destroy();
            }
            return;
        }
        try {
            Screen screen = new Screen(intent, requestCode);
            if (below != null) below.controller.pause();
            stack.add(screen);
            screen.controller.setup();
            if (below != null) below.controller.stop();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private int indexOf(String className) {
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).controller.get().getClass().getName().equals(className)) return i;
        }
        return -1;
    }

    private void close() {
        Screen done = stack.remove(stack.size() - 1);
        Activity activity = done.controller.get();
        done.controller.pause();
        if (!stack.isEmpty()) {
            Screen back = stack.get(stack.size() - 1);
            back.controller.restart();
            if (done.requestCode >= 0) {
                shadowOf(back.controller.get()).receiveResult(done.intent,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            back.controller.resume();
        }
        done.controller.stop().destroy();
    }
}
