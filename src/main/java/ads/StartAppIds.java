package ads;

/**
 * StartApp application id (placeholder).
 */
public class StartAppIds {

    public static final String appId = "000000000";
}
