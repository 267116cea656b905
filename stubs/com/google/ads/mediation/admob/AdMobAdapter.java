// Stand-in for AdMob's mediation adapter class (com.google.ads.mediation.admob.AdMobAdapter),
// which is not served here. The app only uses the class as the key of its network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
