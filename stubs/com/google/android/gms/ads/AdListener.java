// Stand-in for AdMob's ad event listener (com.google.android.gms.ads.AdListener), which is not
// served here. The stand-in AdView never calls it, since it loads no ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
