/*
 * Passes AdMob ad events on to several listeners, because AdLoader.Builder accepts a single
 * AdListener; each of the five overridden callbacks goes unchanged to every listener in the list.
 */
package app.ads.admob.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.List;

public class MultiAdListener extends AdListener {
    /**
     * Callbacks reach listeners in list order, and a listener added twice is called twice; the
     * loader adds all of its listeners before it builds the AdLoader.
     */
    public List<AdListener> listeners = new ArrayList<>();

    @Override
    public void onAdClosed() {
        for(AdListener listener : listeners) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onAdOpened() {
        for(AdListener listener : listeners) {
            listener.onAdOpened();
        }
    }

    @Override
    public void onAdLoaded() {
        for(AdListener listener : listeners) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        for(AdListener listener : listeners) {
            listener.onAdFailedToLoad(error);
        }
    }

    @Override
    public void onAdClicked() {
        for(AdListener listener : listeners) {
            listener.onAdClicked();
        }
    }
}
