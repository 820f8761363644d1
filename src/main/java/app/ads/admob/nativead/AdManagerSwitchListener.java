/*
 * Moves an ad unit rotation forward when an AdMob load fails, so the units are tried one after
 * another until one loads or the list runs out.
 */
package app.ads.admob.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import app.ads.chain.AdUnitChain;
import app.ads.source.AdSourceProvider;
import app.log.Logger;

public class AdManagerSwitchListener extends AdListener {
    public static final String TAG = "AdManagerSwitchListener";

    public AdSourceProvider manager;

    public AdManagerSwitchListener(AdSourceProvider manager) {
        this.manager = manager;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Logger.debug(TAG, "AdMob error - switching ad manager");
        // The provider must be an AdUnitChain.RotationHolder; any other type throws
        // ClassCastException here.
        AdUnitChain chain = ((AdUnitChain.RotationHolder) manager).chain;
        // Drop the failed ad unit and start the next one, if any
        if (chain.index < chain.units.size()) {
            chain.currentUnit().destroy();
            chain.index++;
        }
        // Checked again after the increment: with two units at index 1, a failure moves the index
        // to 2 and nothing more is loaded.
        if (chain.index < chain.units.size()) {
            chain.currentUnit().load();
        }
    }
}
