package ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * AdMob banner glue and unit ids. The ids are AdMob's published test ids.
 */
public class AdLoader {

    private static final String bannerUnitId = "ca-app-pub-3940256099942544/6300978111";

    public static final String interstitialUnitId = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Adds a banner AdView to the container and requests an ad for it.
     */
    public static void load(Activity activity, LinearLayout layout) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerUnitId);
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
