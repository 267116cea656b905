// Stand-in for AdMob's banner view (com.google.android.gms.ads.AdView), which is not served here:
// an empty FrameLayout that shows no ad. loadAd only records the request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private AdRequest lastAdRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Records the request; no ad is fetched or shown and no listener call follows. */
    public void loadAd(AdRequest adRequest) {
        this.lastAdRequest = adRequest;
    }

    /** Stand-in only: the request last passed to loadAd, or null. */
    public AdRequest getLastAdRequest() {
        return lastAdRequest;
    }

    /**
     * Empty, as no ad exists here; the real view pauses its ad refresh.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
