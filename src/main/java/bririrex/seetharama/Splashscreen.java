/*
 * Shows a full-screen splash layout for two seconds, then opens MainActivity and closes itself. A
 * background thread does the waiting so the UI thread stays free, and onDestroy interrupts it to
 * cancel the pending launch.
 */
package bririrex.seetharama;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

public class Splashscreen extends Activity
{
    Thread thread ;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // The wait runs on the background thread, so the splash layout stays drawn
                    // while it sleeps.
                    sleep(2000);
                    Intent main = new Intent(getBaseContext(),MainActivity.class) ;
                    startActivity(main);
                    // Finishing removes the splash from the back stack, so Back in MainActivity
                    // does not return to it.
                    finish();
                }
                catch (InterruptedException ie)
                {
                    // onDestroy interrupts the sleep, so MainActivity is not opened after the user
                    // left, nor twice when a rotation starts another splash.
                    ie.printStackTrace();
                }
            }
        };
        thread.start();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        thread.interrupt();
    }
}
