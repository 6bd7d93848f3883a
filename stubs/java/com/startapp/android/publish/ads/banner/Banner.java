// Stand-in for the StartApp SDK's Banner view (the SDK is not served here).
// An empty view: ads never load, so it shows nothing and takes no room.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    public Banner(Context context) {
        super(context);
    }
}
