/*
 * Shows or hides a banner from its load callbacks. A loaded ad makes the view VISIBLE, and a
 * failed load makes it GONE so it no longer takes layout space. Only the view is kept; the context
 * passed in is dropped.
 */
package ui;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Banner listener: the ad view takes space only once an ad has loaded, and is hidden when loading
 * fails.
 */
public class ConsentAdListener extends AdListener {
    private final AdView adView;

    /**
     * The context is not needed by this listener; it is taken to match the callers.
     */
    public ConsentAdListener(Context context, AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        adView.setVisibility(View.GONE);
    }
}
