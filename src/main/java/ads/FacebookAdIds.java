package ads;

/**
 * Audience Network placement ids (placeholders).
 */
public class FacebookAdIds {

    public static final String bannerId = "YOUR_BANNER_PLACEMENT_ID";

    public static final String interstitialPlacementId = "YOUR_INTERSTITIAL_PLACEMENT_ID";
}
