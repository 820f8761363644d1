package app.ads.admob.nativead;

import app.log.Logger;

import e.d.b.b.a.c_2;

public class ClickLoggingListener extends c_2 {
    public static final String TAG = "d";

    public String clickLocation;

    public ClickLoggingListener(String clickLocation) {
        this.clickLocation = clickLocation;
    }

    /**
     * Logs the location given at construction; other callbacks are inherited unchanged.
     */
    @Override
    public void z() {
        Logger.info(TAG, "AdMob ad click at " + clickLocation);
    }
}
