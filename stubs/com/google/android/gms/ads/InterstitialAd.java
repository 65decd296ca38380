// Stand-in for the ads library's InterstitialAd: the ads service is not rebuilt here. With no
// network, every request loads at once; the listener hears of it on the main thread after the
// current call returns, and show() only logs which ad unit it shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd
{
    private String adUnitId ;
    private AdListener listener ;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId ;
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener ;
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Logs even when no ad has loaded, whereas the real InterstitialAd shows nothing until a load
     * succeeds.
     */
    public void show()
    {
        Log.i("InterstitialAd", "showing ad unit " + adUnitId);
    }
}
