// Stand-in for Facebook Audience Network's InterstitialAd (5.1.0 is served but its declared
// dependencies don't resolve). Ads never load: isAdLoaded() answers false, show() shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
