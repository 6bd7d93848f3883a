// Stand-in for Google Mobile Ads' AdSize (the SDK is not served here): the banner size only.
package com.google.android.gms.ads;

public enum AdSize {
    BANNER
}
