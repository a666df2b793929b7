/*
 * Robolectric tests that walk the app's welcome flow through the Phone harness. Each test sets the
 * stored welcome stage in AppPrefs, launches, then clicks, taps and presses back. Between steps it
 * advances the main looper with phone.run, so that posted work, started activities and returned
 * results settle before it asserts. The helpers share the one phone, and open and back both end
 * with a 100 ms run. The meter steps switch phone.meter off and on to move the screens between
 * states. The last three tests call WelcomeChecklistActivity, MarkupUtils and PageIndicator
 * directly.
 */
package com.zalbevia.pico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalbevia.pico.prefs.AppPrefs;
import com.zalbevia.pico.ui.activity.HelpActivity;
import com.zalbevia.pico.ui.activity.HelpActivity;
import com.zalbevia.pico.ui.activity.MainActivity;
import com.zalbevia.pico.ui.activity.welcome.Welcome3Activity;
import com.zalbevia.pico.ui.activity.welcome.WelcomeChecklistActivity;
import com.zalbevia.pico.ui.activity.welcome.WelcomeStartActivity;
import com.zalbevia.pico.ui.view.ChecklistItem;
import com.zalbevia.pico.ui.view.PageIndicator;
import com.zalbevia.pico.util.MarkupUtils;
import com.zalbevia.picocromocon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own Phone.
     */
    private final Phone phone = new Phone();

    /** The checklist at that stage: on a first run from the welcome start, else from help. */
    private Activity checklist(int stage) {
        // The stage is stored before launch because it decides which screen launch returns.
        AppPrefs.setWelcomeStage(phone.app, stage);
        Activity first = phone.launch();
        // Below stage 3, launch gives WelcomeStartActivity and "get started" opens the checklist.
        // From stage 3 on, launch gives MainActivity and the checklist is reached through help, so
        // checklist(0) and checklist(3) take different routes to the same screen.
        if (stage < 3) {
            ((WelcomeStartActivity) first).onGetStartedClick(null);
        } else {
            ((MainActivity) first).onHelpClick(null);
            // Lets HelpActivity come to the front before phone.front() is cast to it.
            phone.run(100);
            ((HelpActivity) phone.front()).onWelcomeClick(null);
        }
        phone.run(100);
        return phone.front();
    }

    private Activity open(Activity checklist, int item) {
        // The tap goes to the item's card, not the item view. A locked item leaves the checklist
        // in front, which is what the check of btn3 at stage 0 relies on.
        phone.tap(item(checklist, item).card);
        phone.run(100);
        return phone.front();
    }

    private static ChecklistItem item(Activity checklist, int item) {
        return checklist.findViewById(item);
    }

    private void back() {
        // Backs out of whatever is in front. The 100 ms run lets the checklist get the step's
        // result and refresh its items before the next assert.
        phone.front().onBackPressed();
        phone.run(100);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunLeftUnfinishedClosesTheApp() {
        Activity start = phone.launch();
        assertTrue(start instanceof WelcomeStartActivity);
        // The first launch stores lastRunVersion, which is 1 here, in the "version" preferences.
        assertEquals(1, phone.app.getSharedPreferences("version", 0).getInt("lastRunVersion", 0));
        assertEquals(View.GONE, start.findViewById(R.id.btnPico).getVisibility());
        assertEquals(View.INVISIBLE, start.findViewById(R.id.img2).getVisibility());
        // Running 5100 ms of looper time is enough for img2 to turn visible.
        phone.run(5100);
        assertEquals(View.VISIBLE, start.findViewById(R.id.img2).getVisibility());

        ((WelcomeStartActivity) start).onNoPicoClick(null);
        // A zero-length run still flushes queued work, so the link intent is in phone.outside
        // before it is read.
        phone.run(0);
        assertEquals("http://www.device-maker.example", phone.outside.get(0).getDataString());

        ((WelcomeStartActivity) start).onGetStartedClick(null);
        phone.run(100);
        assertTrue(phone.front() instanceof WelcomeChecklistActivity);
        back();
        // On a first run, backing out of the unfinished checklist leaves nothing in front: the app
        // has closed.
        assertNull(phone.front());
    }

    @Test
    public void firstRunCompletedGoesOnToTheMainScreen() {
        // Location is refused, yet Done still reaches the main screen. That screen then asks for
        // the permission with request code 0.
        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity checklist = checklist(0);
        // With no step done, the done label reads "Skip".
        assertEquals("Skip", text(checklist, R.id.lblDone));
        ((WelcomeChecklistActivity) checklist).onDoneClick(null);
        phone.run(100);

        Activity main = phone.front();
        assertTrue(main instanceof MainActivity);
        assertTrue(AppPrefs.isWelcomeComplete(phone.app));
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void checklistUnlocksStepByStep() {
        Activity checklist = checklist(0);
        assertTrue(item(checklist, R.id.btn2).isEnabled());
        // At stage 0 only step 2 is open; the others stay locked until earlier steps are checked.
        for (int locked : new int[]{R.id.btn3, R.id.btn4, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9}) {
            assertFalse(item(checklist, locked).isEnabled());
        }
        assertEquals(checklist, open(checklist, R.id.btn3));

        // step 2: the text with its highlights; back reports the step done
        Activity step = open(checklist, R.id.btn2);
        CharSequence shown = ((TextView) step.findViewById(R.id.lblText)).getText();
        assertEquals("Press and hold the button until the status light turns on.", shown.toString());
        // The two highlighted words come through as two ForegroundColorSpans.
        assertEquals(2, ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class).length);
        back();
        assertEquals(checklist, phone.front());
        assertTrue(item(checklist, R.id.btn2).isChecked());
        assertTrue(item(checklist, R.id.btn3).isEnabled());
        assertFalse(item(checklist, R.id.btn4).isEnabled());

        // step 6 is done before the welcome is complete: it stays open afterwards
        AppPrefs.setWelcomeStage(phone.app, 3);
        // Reopening step 2 at stage 3 and backing out leaves the stage at 3, so finishing an
        // earlier step never lowers it.
        step = open(checklist, R.id.btn2);
        back();
        assertEquals(3, AppPrefs.getWelcomeStage(phone.app));
        assertEquals("Let's go", text(checklist, R.id.lblDone));
        step = open(checklist, R.id.btn6);
        int width = step.getWindowManager().getDefaultDisplay().getWidth();
        // The image is sized from the display width: a 1000 px display gives (int) (1000 / 2.5f) =
        // 400 px.
        assertEquals((int) (width / 2.5f), step.findViewById(R.id.img).getLayoutParams().width);
        back();
        open(checklist, R.id.btn7);
        back();
        open(checklist, R.id.btn8);
        back();
        assertTrue(item(checklist, R.id.btn6).isChecked() && item(checklist, R.id.btn7).isChecked()
                && item(checklist, R.id.btn8).isChecked());
        assertFalse(item(checklist, R.id.btn9).isChecked());
        // Checking btn6, btn7 and btn8 is enough to mark turning-off complete; btn9 stays
        // unchecked.
        assertTrue(AppPrefs.isWelcomeTurningOffComplete(phone.app));
    }

    @Test
    public void pairingStep() {
        Activity checklist = checklist(1);
        // The meter is off before the step opens, so the step starts with no link and shows
        // "Locating".
        phone.meter.switchOff();
        phone.run(100);
        Activity step = open(checklist, R.id.btn3);
        assertTrue(step instanceof Welcome3Activity);
        assertEquals("Locating", text(step, R.id.lblStatus));
        // Reads the step's private "player" field to check that the search sound loops.
        MediaPlayer sound = ReflectionHelpers.getField(step, "player");
        assertTrue(sound.isPlaying() && sound.isLooping());
        View indicator = step.findViewById(R.id.progress);
        float angle = indicator.getRotation();
        phone.run(50);
        // The rotation changing within 50 ms shows the progress indicator is animated.
        assertNotEquals(angle, indicator.getRotation(), 0);

        phone.meter.switchOn();
        // Idles 1 ms at a time until PicoMeter accepts the link. The extra 15 ms covers the
        // connection callback that PicoMeter posts after LATENCY (10 ms), so "Pairing" is checked
        // before pairing finishes.
        while (!phone.meter.isConnected()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        assertEquals("Pairing", text(step, R.id.lblStatus));
        assertFalse(sound.isPlaying());
        phone.run(200);
        assertEquals("Paired", text(step, R.id.lblStatus));

        // switchOff drops the link, and the disconnect callback is posted after 10 ms, which the
        // 100 ms run covers.
        phone.meter.switchOff();
        phone.run(100);
        assertEquals("Locating", text(step, R.id.lblStatus));
        back();
        // The meter is off at the end, yet the stage is 2: having paired once is enough.
        assertEquals(2, AppPrefs.getWelcomeStage(phone.app));
        assertTrue(item(checklist, R.id.btn4).isEnabled());
    }

    @Test
    public void pairingStepClosesWhenLocationIsRefused() {
        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity checklist = checklist(1);
        Activity step = open(checklist, R.id.btn3);
        // The step asks for location with request code 0; the denial is then fed in by hand under
        // that code.
        assertEquals(0, shadowOf(step).getLastRequestedPermission().requestCode);

        step.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        phone.run(100);
        assertEquals(phone.app.getString(R.string.loc_permission_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(checklist, phone.front());
        // A refusal closes the step with a toast and leaves the stage at 1.
        assertEquals(1, AppPrefs.getWelcomeStage(phone.app));
    }

    @Test
    public void zeroingStep() {
        Activity checklist = checklist(2);
        phone.meter.switchOff();
        phone.run(100);
        Activity step = open(checklist, R.id.btn4);
        View start = step.findViewById(R.id.btnStart);
        assertFalse(start.isEnabled());
        phone.tap(start);
        // While the meter is off, Start is disabled and a tap opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        phone.meter.switchOn();
        // 500 ms gives the meter time to advertise (every 100 ms), connect and enable Start.
        phone.run(500);
        assertTrue(start.isEnabled());
        phone.tap(start);
        phone.run(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCalibrate).performClick();
        // After Calibrate, 1000 ms lets the app's writes and the meter's delayed answers run their
        // course.
        phone.run(1000);
        assertEquals("Your meter is zeroed and ready to measure.", text(step, R.id.lblText));
        assertEquals(View.GONE, start.getVisibility());
        back();
        assertTrue(AppPrefs.isWelcomeComplete(phone.app));
        // Zeroing completes the welcome, and the checklist shows both pairing and zeroing checked.
        assertTrue(item(checklist, R.id.btn3).isChecked() && item(checklist, R.id.btn4).isChecked());
    }

    @Test
    public void statusLightStep() {
        Activity checklist = checklist(3);
        Activity step = open(checklist, R.id.btn9);
        ViewPager pager = step.findViewById(R.id.pager);
        PageIndicator dots = step.findViewById(R.id.pageIndicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, (int) ReflectionHelpers.getField(dots, "count"));
        assertEquals("Green: the meter is on and connected.",
                ((TextView) pager.getChildAt(0).findViewById(R.id.lblText)).getText().toString());

        // Jumps straight to the last page without smooth scrolling; the dots' currentIndex follows
        // the pager.
        pager.setCurrentItem(2, false);
        phone.run(100);
        assertEquals(2, (int) ReflectionHelpers.getField(dots, "currentIndex"));
        back();
        assertTrue(item(checklist, R.id.btn9).isChecked());
    }

    @Test
    public void firstMatchingResultKeyWins() {
        WelcomeChecklistActivity checklist = (WelcomeChecklistActivity) checklist(0);
        // Both result keys are sent, but only resultDoneStage takes effect and the charging flag
        // stays false.
        checklist.onActivityResult(10, Activity.RESULT_OK,
                new Intent().putExtra("resultDoneStage", 1).putExtra("resultCharging", true));
        assertEquals(1, AppPrefs.getWelcomeStage(phone.app));
        assertFalse(AppPrefs.isWelcomeChargingComplete(phone.app));
        // A cancelled result is ignored even when it carries a higher stage.
        checklist.onActivityResult(10, Activity.RESULT_CANCELED, new Intent().putExtra("resultDoneStage", 3));
        assertEquals(1, AppPrefs.getWelcomeStage(phone.app));
    }

    @Test
    public void markupBrackets() {
        // Trace: "[b" opens a highlight, the inner "[" is kept as text, and "]" closes it, so
        // "b[c" spans 2 to 5. The unclosed "[e" at the end is dropped, which leaves "a b[c d ".
        Spanned text = MarkupUtils.parseMarkup("a [b[c] d [e");
        assertEquals("a b[c d ", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));
    }

    @Test
    public void pageIndicatorDots() {
        PageIndicator dots = new PageIndicator(phone.app, null);
        dots.layout(0, 0, 200, 30);
        // With the view laid out 200 px wide and page 1 half scrolled, dot 0 is drawn at alpha 32
        // and radius 10. Dots 1 and 2 share alpha 96 and radius 12.5.
        dots.setPosition(1, 0.5f);
        int[] alpha = new int[3];
        float[] radius = new float[3];
        for (int i = 0; i < 3; i++) {
            alpha[i] = ReflectionHelpers.callInstanceMethod(dots, "alphaForIndex", ClassParameter.from(int.class, i));
            radius[i] = ReflectionHelpers.callInstanceMethod(dots, "radiusForIndex", ClassParameter.from(int.class, i));
        }
        assertEquals(32, alpha[0]);
        assertEquals(96, alpha[1]);
        assertEquals(96, alpha[2]);
        assertEquals(10f, radius[0], 1e-4);
        assertEquals(12.5f, radius[1], 1e-4);
        assertEquals(12.5f, radius[2], 1e-4);
    }
}
