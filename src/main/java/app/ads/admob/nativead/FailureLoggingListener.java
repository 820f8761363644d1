package app.ads.admob.nativead;

import e.d.b.b.a.c_2;
import e.d.b.b.a.m;

import app.log.Logger;

public class FailureLoggingListener extends c_2 {
    public static final String TAG = "e";

    public String clickLocation;

    public FailureLoggingListener(String clickLocation) {
        this.clickLocation = clickLocation;
    }

    @Override
    public void v(m error) {
        // error is appended by string concatenation, so a null error logs as "null".
        Logger.verbose(TAG, "AdMob " + " onFailedToReceiveAd - error code: " + error + ", clickLocation: " + clickLocation);
    }
}
