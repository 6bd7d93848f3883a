// Stand-in for Facebook Audience Network's banner AdView (5.1.0 is served but its declared
// dependencies don't resolve). An empty view: ads never load, so it shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
