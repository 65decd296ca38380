/*
 * Robolectric tests of the song panel, a snackbar whose Play, Pause and Stop drive MyService and
 * its static player, with toasts for mistakes, and of pausing for a ringing phone. Robolectric
 * records but does not run services the activity starts or stops, so tap() creates MyService from
 * the started intent and destroys it on a stop, keeping ActivityManager's running-services list in
 * step. setUp registers the song's media info before anything creates the player, then starts
 * MainActivity with the panel open.
 */
package bririrex.seetharama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SongTest {

    MainActivity activity;
    ServiceController<MyService> service;

    @Before
    public void setUp() throws Exception {
        // A 60 s length lets ShadowMediaPlayer create the song and keeps it from finishing during
        // a test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://bririrex.seetharama/" + R.raw.song),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        activity = MainActivityTest.start().get();
        openSongPanel();
    }

    @After
    public void tearDown() {
        activity.timer.cancel();
    }

    void openSongPanel() {
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the song panel, then does Android's part: runs the services it started or stopped. */
    void tap(int text) {
        MainActivityTest.click(activity.snackView, activity.getString(text));
        // getNextStartedService removes the intent it returns, so each start is handled once.
        Intent started = shadowOf(activity).getNextStartedService();
        if (started != null) {
            // onStartCommand ignores the flags 0 and startId 1; it is what creates and starts
            // MyService.player.
            service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = started.getComponent();
            // The running list is set to just this service so the activity can find it running.
            shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(Collections.singletonList(running));
        }
        if (shadowOf(activity).getNextStoppedService() != null) {
            // Destroying the service built above stops and releases its player, then the running
            // list is emptied.
            service.destroy();
            shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        }
    }

    String status() {
        return activity.status.getText().toString();
    }

    @Test
    public void songPanelIsASnackbarShowingTheSongStatus() {
        assertTrue(activity.snackView.getParent() instanceof Snackbar.SnackbarLayout);
        assertTrue(activity.snackView.isShown());
        tap(R.string.play);
        // The panel is reopened after Play, and its status must then read Playing.
        openSongPanel();
        assertEquals("Playing", status());
    }

    @Test
    public void playPauseResumeAndStop() {
        tap(R.string.play);
        assertEquals("Playing", status());
        MediaPlayer song = MyService.player;
        assertTrue(song.isPlaying());

        tap(R.string.pause);
        assertEquals("Paused", status());
        assertFalse(song.isPlaying());

        tap(R.string.play);
        assertEquals("Song Resumed", ShadowToast.getTextOfLatestToast());
        // Resuming must keep the paused player; starting the service again would replace
        // MyService.player.
        assertSame(song, MyService.player);
        assertTrue(song.isPlaying());

        tap(R.string.stop);
        assertEquals("Stopped", status());
        // END means release() ran, so Stop destroyed the service through tap.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
    }

    @Test
    public void stopWhilePausedStopsTheService() {
        tap(R.string.play);
        tap(R.string.pause);
        tap(R.string.stop);
        assertEquals("Stopped", status());
        assertTrue(MainActivity.idle);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(MyService.player).getState());
    }

    @Test
    public void mistakesOnlySayWhy() {
        tap(R.string.pause);
        assertEquals("Song is not Playing", ShadowToast.getTextOfLatestToast());
        tap(R.string.stop);
        assertEquals("Song is not Playing", ShadowToast.getTextOfLatestToast());
        // Stop with nothing playing must not ask for the service to stop.
        assertNull(shadowOf(activity).getNextStoppedService());

        tap(R.string.play);
        MediaPlayer song = MyService.player;
        tap(R.string.play);
        assertEquals("It's Already Playing", ShadowToast.getTextOfLatestToast());
        // A second Play must not start the service again.
        assertSame(song, MyService.player);
        assertEquals("Playing", status());
    }

    void phone(int callState) {
        // The shadow TelephonyManager tells its registered PhoneStateListeners of the new state;
        // idling runs any work they post.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void phoneStateBroadcast() {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        // Sent before each call-state change, with READ_PHONE_STATE required as for the system's
        // own phone-state broadcast.
        activity.sendBroadcast(intent, android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingPausesThePlayingSongAndAnIdleLineResumesIt() {
        tap(R.string.play);
        phoneStateBroadcast();
        phone(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(MainActivity.paused);
        assertFalse(MyService.player.isPlaying());
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(MainActivity.paused);
        assertTrue(MyService.player.isPlaying());
    }

    @Test
    public void anIdleLineLeavesASongPausedByHandPaused() {
        tap(R.string.play);
        tap(R.string.pause);
        phoneStateBroadcast();
        // The idle line resumes only a song the ringing paused, not one paused by hand.
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(MainActivity.paused);
        assertFalse(MyService.player.isPlaying());
    }

    @Test
    public void ringingWithNoServiceRunningChangesNothing() {
        tap(R.string.play);
        tap(R.string.stop);
        phoneStateBroadcast();
        // Stop emptied the running list, so ringing must leave the flags as they were.
        phone(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(MainActivity.paused);
        assertTrue(MainActivity.idle);
    }
}
