package app.ads.admob.nativead;

import e.d.b.b.a.c_2;
import e.d.b.b.a.m;

import app.ads.chain.AdUnitChain;
import app.ads.source.AdSourceProvider;
import app.log.Logger;

public class AdManagerSwitchListener extends c_2 {
    public static final String TAG = "f";

    public AdSourceProvider manager;

    public AdManagerSwitchListener(AdSourceProvider manager) {
        this.manager = manager;
    }

    @Override
    public void v(m error) {
        Logger.debug(TAG, "AdMob error - switching ad manager");
        // manager must be an AdUnitChain.RotationHolder; any other AdSourceProvider throws
        // ClassCastException here.
        AdUnitChain chain = ((AdUnitChain.RotationHolder) manager).this$0;
        // Drop the failed ad unit and start the next one, if any
        if (chain.currentIndex < chain.adUnits.size()) {
            chain.currentAdUnit().destroy();
            chain.currentIndex++;
        }
        if (chain.currentIndex < chain.adUnits.size()) {
            chain.currentAdUnit().load();
        }
    }
}
