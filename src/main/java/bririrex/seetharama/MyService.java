/*
 * Each start command creates and starts a fresh player from R.raw.song; destruction stops and
 * releases it, leaving the static field pointing at a released player.
 */
package bririrex.seetharama;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the song in the background. player is static so MainActivity and MyReceiver can pause
 * and resume it in place.
 */
public class MyService extends Service
{
    static MediaPlayer player ;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        player = MediaPlayer.create(this,R.raw.song);
        player.start();
        // START_STICKY asks Android to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        player.stop();
        player.release();
    }
}
