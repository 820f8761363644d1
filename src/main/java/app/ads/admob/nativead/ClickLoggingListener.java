/*
 * Logs each AdMob native ad click with the location label given at construction; no other callback
 * is overridden.
 */
package app.ads.admob.nativead;

import app.log.Logger;

import com.google.android.gms.ads.AdListener;

public class ClickLoggingListener extends AdListener {
    public static final String TAG = "ClickLoggingListener";

    public String clickLocation;

    public ClickLoggingListener(String clickLocation) {
        this.clickLocation = clickLocation;
    }

    @Override
    public void onAdClicked() {
        Logger.info(TAG, "AdMob ad click at " + clickLocation);
    }
}
