// Stand-in for Facebook Audience Network's AdSize: the one banner size the app uses.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50
}
