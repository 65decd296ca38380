package bririrex.seetharama;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Every broadcast replaces the call-state listener. ctx is kept so that isMyServiceRunning can
 * reach the ActivityManager.
 */
public class MyReceiver extends BroadcastReceiver
{
    Context ctx ;
    static PhoneStateListener phoneListener ;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ctx = context ;
        try {
            TelephonyManager tmgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(phoneListener != null) tmgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = new MyPhoneStateListener();
            // Any exception while registering is swallowed, so the broadcast then has no effect.
            tmgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }catch (Exception e){}
    }

    // Pauses the song while the phone rings and resumes it once the line is idle again
    private class MyPhoneStateListener  extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state,String incomingNumber){
            switch(state){
                case TelephonyManager.CALL_STATE_IDLE:
                    // A call's pause leaves songstatus as it was, so a song paused by hand
                    // ("Paused") stays paused.
                    if(MainActivity.paused && !"Paused".equals(MainActivity.songstatus)) {
                        MyService.player.start();
                        MainActivity.paused = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //Device call state: Off-hook. At least one call exists that is dialing, active, or on hold, and no calls are ringing or waiting.
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    // Checks that the service is running before touching its static player. Pauses
                    // only audio that is actually playing.
                    if(isMyServiceRunning(MyService.class) && MyService.player.isPlaying()) {
                        MyService.player.pause();
                        MainActivity.paused = true;
                    }
                    break;
                default:
                    break;
            }
        }

        private boolean isMyServiceRunning(Class<?> serviceClass)
        {
            ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE keeps the list of running services from being truncated. Services
            // are matched by full class name.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }
    }
}
