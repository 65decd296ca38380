/*
 * Runs the launch path under Robolectric: the launcher activity from the manifest must show full
 * screen and then, between two and ten seconds later, start MainActivity and finish. The test
 * sleeps in real time instead of idling the main looper, so it passes only if the hand-over
 * happens off that looper. A second test checks that a splash left early starts nothing.
 */
package bririrex.seetharama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app as Android does: the manifest's MAIN/LAUNCHER activity, then what it opens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSplashFullScreenThenOpensMainActivityAfterTwoSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Taken before setup, so the two-second check counts from before the splash existed.
        long start = System.nanoTime();
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launched " + splash.getClass().getName());
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        ShadowActivity shadow = shadowOf(splash);
        assertNull(shadow.peekNextStartedActivity());
        // Polls every 50 ms for up to 10 s; if nothing arrives, next is null and the component
        // check throws.
        while (shadow.peekNextStartedActivity() == null && System.nanoTime() - start < 10_000_000_000L) {
            Thread.sleep(50);
        }
        Intent next = shadow.getNextStartedActivity();
        assertTrue(System.nanoTime() - start >= 2_000_000_000L);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.fab));
        System.out.println("Then " + main.getClass().getName() + " shows its main screen");
        // The timer may still be null after setup; it is cancelled so it stops running once the
        // test ends.
        while (main.timer == null) {
            Thread.sleep(10);
        }
        main.timer.cancel();
    }

    @Test
    public void leavingTheSplashBeforeTwoSecondsOpensNothing() throws Exception {
        ActivityController<Splashscreen> splash = Robolectric.buildActivity(Splashscreen.class).setup();
        splash.get().finish();
        splash.pause().stop().destroy();
        // 2.5 s passes the two-second mark, so a hand-over that finishing failed to cancel would
        // show up.
        Thread.sleep(2500);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }
}
