// Stand-in for the ads library's AdListener: the ads service is not rebuilt here.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }
}
