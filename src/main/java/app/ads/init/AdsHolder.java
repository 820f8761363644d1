/*
 * Holds the Ads log tag and one shared instance.
 */
package app.ads.init;

public class AdsHolder {
    public static final String TAG;

    public static final AdsHolder INSTANCE;

    static {
        TAG = "Ads";
        INSTANCE = new AdsHolder();
    }
}
