/*
 * Logs each failed AdMob load at verbose level, with the error and the location label given at
 * construction, so a failure that triggers rotation to the next ad unit still leaves a trace.
 */
package app.ads.admob.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import app.log.Logger;

public class FailureLoggingListener extends AdListener {
    public static final String TAG = "FailureLoggingListener";

    public String clickLocation;

    public FailureLoggingListener(String clickLocation) {
        this.clickLocation = clickLocation;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Logger.verbose(TAG, "AdMob " + " onFailedToReceiveAd - error code: " + error + ", clickLocation: " + clickLocation);
    }
}
