// Stand-in for the StartApp SDK's interstitial StartAppAd (the SDK is not served here).
// Ads never load: isReady() answers false; no splash and no ad is ever shown.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {

    public enum AdMode {
        AUTOMATIC
    }

    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
    }

    public void loadAd(AdMode mode) {
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }

    public void onBackPressed() {
    }
}
