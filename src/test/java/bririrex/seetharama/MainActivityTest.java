/*
 * Robolectric tests of MainActivity's screen: the timed background pictures, the interstitial ads
 * through the logging stub, the bell, and the back dialog's three buttons. start() and click() are
 * static so SongTest reuses them. Tests idle the main looper after actions so that posted work,
 * such as the stub's ad callbacks, has run before they assert, and every test cancels the
 * activity's timer at the end.
 */
package bririrex.seetharama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Starts MainActivity with the song idle (its static state outlives a test) and its timer running. */
    static ActivityController<MainActivity> start() throws Exception {
        // These fields are static, so values left by an earlier test, here or in SongTest, would
        // carry over; they are reset to the no-song state before building.
        MainActivity.idle = true;
        MainActivity.playing = false;
        MainActivity.paused = false;
        MainActivity.songstatus = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        while (controller.get().timer == null) {
            Thread.sleep(10);
        }
        return controller;
    }

    @Before
    public void setUp() throws Exception {
        controller = start();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        activity.timer.cancel();
    }

    /** Clicks the button under root whose text is this one. */
    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches lower-cased text by containment, so for Play a button labelled
        // Playlist would be found; the exact Button check below skips it, and every exact match is
        // clicked.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
                view.performClick();
            }
        }
        // Runs what the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 4 s, as the timer runs in real time, for the next background picture. */
    int nextBackground(int current) throws Exception {
        // 200 polls of 20 ms make the 4 s limit; on timeout current comes back unchanged and the
        // caller's assertEquals fails.
        for (int waited = 0; waited < 4000; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            // No background counts as 0, which is why the first call passes 0; otherwise this is
            // the drawable resource the background was created from.
            int shown = activity.background.getBackground() == null ? 0
                    : shadowOf(activity.background.getBackground()).getCreatedFromResId();
            if (shown != current) {
                return shown;
            }
            Thread.sleep(20);
        }
        return current;
    }

    @Test
    public void backgroundCyclesThroughFivePicturesAndGoesOnAfterRestart() throws Exception {
        int shown = nextBackground(0);
        assertEquals(R.drawable.hanuman, shown);
        long start = System.nanoTime();
        shown = nextBackground(shown);
        assertEquals(R.drawable.hanumanmansasaroovara, shown);
        // 2_500_000_000 ns is 2.5 s, the least gap accepted between pictures.
        assertTrue(System.nanoTime() - start > 2_500_000_000L);

        // After stop and restart the cycle must go on from hanumanmansasaroovara, not begin again
        // at hanuman.
        controller.stop();
        controller.restart();
        shown = nextBackground(shown);
        assertEquals(R.drawable.hanumann, shown);
        shown = nextBackground(shown);
        assertEquals(R.drawable.hanuuman, shown);
        shown = nextBackground(shown);
        assertEquals(R.drawable.panchamukahanuman, shown);
        // After the fifth picture it wraps back to hanuman.
        assertEquals(R.drawable.hanuman, nextBackground(shown));
    }

    @Test
    public void firstAdIsShownThenTheExitAdLoads() {
        shadowOf(Looper.getMainLooper()).idle();
        // One log line means show() ran once, for unit 1; adloaded must be true once the posted
        // load callbacks have run.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertEquals("showing ad unit YOUR_AD_UNIT_ID_1", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
        assertTrue(activity.adloaded);
    }

    @Test
    public void bellRingsOnceAndItsPlayerIsReleasedWhenDone() {
        // A 600 ms length lets ShadowMediaPlayer prepare the bell; idling 700 ms passes its end,
        // after which the player must be released.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://bririrex.seetharama/" + R.raw.bell),
                new ShadowMediaPlayer.MediaInfo(600, 0));
        click(activity.getWindow().getDecorView(), activity.getString(R.string.bell));
        ShadowMediaPlayer bell = shadowOf(activity.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, bell.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(ShadowMediaPlayer.State.END, bell.getState());
    }

    /**
     * Idles first so pending ad callbacks have run, then presses back and returns the dialog,
     * failing if it is not showing.
     */
    AlertDialog back() {
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void exitEndsTheSongShowsTheExitAdAndFinishes() {
        // Plays from the panel first so exit has a song to end; the exit ad is the second logged
        // show, for unit 2.
        activity.findViewById(R.id.fab).performClick();
        click(activity.snackView, activity.getString(R.string.play));
        back().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.idle);
        assertFalse(MainActivity.playing);
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals("showing ad unit YOUR_AD_UNIT_ID_2", ShadowLog.getLogsForTag("InterstitialAd").get(1).msg);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void yesFinishesAndOpensTheDeveloperPage() {
        back().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=example_developer"), store.getData());
    }

    @Test
    public void dialogCannotBeCancelledAndNoLeavesTheActivityRunning() {
        AlertDialog dialog = back();
        // Not cancelable, so back or a touch outside can't dismiss it; the neutral button closes
        // it and the activity stays open.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
