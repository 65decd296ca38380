/*
 * Plays a song through a separate service and lets the user play, pause, resume and stop it, while
 * a timer swaps the full-screen background image every three seconds. Playback state lives in
 * static flags and a static status string, which the call-state receiver also reads and changes to
 * hold playback during a ringing call. Two interstitial ads load in a chain: the first is shown as
 * soon as it loads, and only then is the second requested and kept for the exit dialog. The timer
 * is cancelled in onStop and rebuilt in onRestart.
 */
package bririrex.seetharama;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

    /**
     * Static so the phone-state listener can read and change them. Idle with playing false means
     * no service has been started here; playing with paused means the player exists but is held.
     */
    static boolean idle = true ,playing = false ,paused = false ;
    /**
     * Text shown in the snackbar; the phone-state listener treats "Paused" as a pause made by hand
     * and will not resume it.
     */
    static String songstatus ;
    Intent serviceIntent ;
    View snackView ;
    TextView status ;
    ImageView background ;
    /**
     * Index of the next background image, from 0 to 4.
     */
    int count = 0 ;
    MediaPlayer player ;
    Timer timer ;
    MyTimerTask mytimertask ;
    Thread thread ;
    private InterstitialAd mInterstitialAd1 ;
    private InterstitialAd mInterstitialAd2 ;
    /**
     * Set only once the second ad has loaded; the exit buttons show that ad only when this is
     * true.
     */
    boolean adloaded = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mInterstitialAd1 = new InterstitialAd(this) ;
        mInterstitialAd2 = new InterstitialAd(this) ;
        mInterstitialAd1.setAdUnitId("YOUR_AD_UNIT_ID_1");
        mInterstitialAd2.setAdUnitId("YOUR_AD_UNIT_ID_2");
        mInterstitialAd1.loadAd(new AdRequest.Builder().build());
        mInterstitialAd1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The second ad is requested only inside this callback, so it is never requested
                // if the first ad fails to load.
                mInterstitialAd1.show();
                mInterstitialAd2.loadAd(new AdRequest.Builder().build());
                mInterstitialAd2.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adloaded = true ;
                    }
                });
            }
        });

        serviceIntent = new Intent(getApplicationContext(),MyService.class) ;
        background = findViewById(R.id.background);
        // The thread only creates and schedules the timer; the ticks themselves run on the timer's
        // own thread.
        thread = new Thread()
        {
            @Override
            public void run() {
                timer = new Timer();
                mytimertask = new MyTimerTask();
                // First tick at once, then every 3000 ms, so the five images take 15 seconds to go
                // round.
                timer.scheduleAtFixedRate(mytimertask, 0, 3000);
            }
        };
        thread.start();
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snackbar's own empty text is hidden, and the custom layout is inserted at
                // index 0, ahead of the default children.
                Snackbar snackBar = Snackbar.make(view,"",Snackbar.LENGTH_LONG) ;
                Snackbar.SnackbarLayout snackBarLayout = (Snackbar .SnackbarLayout) snackBar.getView() ;
                TextView textView = snackBarLayout.findViewById(R.id.snackbar_text) ;
                textView.setVisibility(View.INVISIBLE);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE) ;
                snackView = inflater.inflate(R.layout.my_snackbar,null) ;
                snackBarLayout.addView(snackView, 0);
                snackBar.show();
                // Each tap inflates a fresh layout, so status points at the view in the newest
                // snackbar; playsong, pausesong and stopsong write to this view.
                status = snackView.findViewById(R.id.status) ;
                status.setText(songstatus);
            }
        });
    }
    public void playsong(View v)
    {
        // A fresh start (idle, not paused) starts the service. After a pause, idle is false and
        // paused is true, so the second branch resumes the service's existing player instead.
        if(idle && !paused)
        {
            idle = false ;
            playing = true ;
            songstatus = "Playing" ;
            status.setText(songstatus);
            Toast.makeText(getApplicationContext(),"Song Started Playing",Toast.LENGTH_SHORT).show();
            startService(serviceIntent);
        }
        else if(!idle && paused)
        {
            paused = false ;
            songstatus = "Playing" ;
            status.setText(songstatus);
            Toast.makeText(getApplicationContext(),"Song Resumed",Toast.LENGTH_SHORT).show();
            MyService.player.start();
        }
        else
        {
            Toast.makeText(getApplicationContext(),"It's Already Playing",Toast.LENGTH_SHORT).show();
        }
    }
    public void pausesong(View v)
    {
        // Only a song that is playing and not yet paused can pause; a second tap reaches the
        // toast.
        if(playing && !paused)
        {
            paused = true ;
            songstatus = "Paused" ;
            status.setText(songstatus);
            Toast.makeText(getApplicationContext(),"Song Paused",Toast.LENGTH_SHORT).show();
            MyService.player.pause();
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Song is not Playing",Toast.LENGTH_SHORT).show();
        }
    }
    public void stopsong(View v)
    {
        // Both branches reset all three flags to the idle state and stop the service, so stop
        // works from playing or paused. When nothing plays, playing is false and only the toast
        // runs.
        if(playing && paused)
        {
            idle = true ;
            playing = false ;
            paused = false ;
            songstatus = "Stopped" ;
            status.setText(songstatus);
            Toast.makeText(getApplicationContext(),"Song Stopped",Toast.LENGTH_SHORT).show();
            stopService(serviceIntent);
        }
        else if(playing && !paused)
        {
            idle = true ;
            playing = false ;
            paused = false ;
            songstatus = "Stopped" ;
            status.setText(songstatus);
            Toast.makeText(getApplicationContext(),"Song Stopped",Toast.LENGTH_SHORT).show();
            stopService(serviceIntent);
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Song is not Playing",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Each tap creates a new MediaPlayer in the player field. The completion listener stops and
     * releases the instance that completed.
     */
    public void bell(View v)
    {
        player=MediaPlayer.create(this,R.raw.bell);
        player.setLooping(false);
        player.setVolume(1.0f,1.0f);
        player.start() ;
        // With looping off, completion fires once at the end of the sound.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.release();
                System.gc();
            }
        });
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A cancelled Timer accepts no more tasks, which is why onRestart builds a new Timer and
        // task.
        timer.cancel() ;
        System.gc();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        System.gc();
        // A TimerTask can be scheduled only once, so a new task is needed too. count keeps its
        // value, so the cycle resumes with the image after the last one shown.
        timer = new Timer();
        mytimertask = new MyTimerTask();
        timer.scheduleAtFixedRate(mytimertask, 0, 3000);
    }
    @Override
    public void onBackPressed() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        aBuilder.setTitle("More Apps..?");
        aBuilder.setMessage("Download More Applications ?");
        // Not cancelable, so the dialog closes only through one of its three buttons.
        aBuilder.setCancelable(false);
        aBuilder.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The service is stopped, the flags reset and the status cleared only when a song
                // is playing or paused; otherwise only the ad, the timer cancel and finish run.
                if (playing || paused) {
                    idle = true;
                    playing = false;
                    paused = false;
                    songstatus = "";
                    if(adloaded)
                    {
                        mInterstitialAd2.show();
                    }
                    // Cancelling the timer stops ticks from posting background changes after the
                    // activity finishes.
                    timer.cancel();
                    stopService(serviceIntent);
                    finish();
                } else
                {
                    if(adloaded)
                    {
                        mInterstitialAd2.show();
                    }
                    timer.cancel();
                    finish();
                }
            }
        });
        aBuilder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (playing || paused) {
                    idle = true;
                    playing = false;
                    paused = false;
                    songstatus = "";
                    if(adloaded)
                    {
                        mInterstitialAd2.show();
                    }
                    timer.cancel();
                    stopService(serviceIntent);
                    finish();
                    // YES does the same shutdown as EXIT and then opens the store page with an
                    // ACTION_VIEW intent; the start still goes through because finish only asks
                    // for the activity to close.
                    Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=example_developer");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else
                {
                    if(adloaded)
                    {
                        mInterstitialAd2.show();
                    }
                    timer.cancel();
                    finish();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=example_developer");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        aBuilder.setNeutralButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NO closes only the dialog and leaves playback and the timer running.
                dialog.cancel();
            }
        });
        aBuilder.show();
    }


    // Cycles the background through the images, one per timer tick
    public class MyTimerTask extends TimerTask
    {
        @Override
        public void run() {
            // Timer ticks arrive off the main thread, and views may only be changed on the UI
            // thread, so the change is posted there.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each tick shows the image for count and advances it; at 4 it wraps to 0. For
                    // example, ticks at 0, 3, 6, 9 and 12 s show the five images, and the tick at
                    // 15 s shows the first again.
                    if (count == 0) {
                        System.gc();
                        background.setBackgroundResource(R.drawable.hanuman);
                        System.gc();
                        count++;
                    }
                    else if (count == 1) {
                        System.gc();
                        background.setBackgroundResource(R.drawable.hanumanmansasaroovara);
                        System.gc();
                        count++;
                    }
                    else if (count == 2) {
                        System.gc();
                        background.setBackgroundResource(R.drawable.hanumann);
                        System.gc();
                        count++;
                    }
                    else if (count == 3) {
                        System.gc();
                        background.setBackgroundResource(R.drawable.hanuuman);
                        System.gc();
                        count++;
                    }
                    else if (count == 4) {
                        System.gc();
                        background.setBackgroundResource(R.drawable.panchamukahanuman);
                        System.gc();
                        count = 0;
                    }
                }
            });
        }
    }
}
