// Stand-in for the StartApp SDK's SplashConfig (the SDK is not served here): fluent setters
// that keep nothing, since no splash is ever shown.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

    public enum Theme {
        BLAZE
    }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setLogo(int resId) {
        return this;
    }

    public SplashConfig setAppName(String appName) {
        return this;
    }
}
