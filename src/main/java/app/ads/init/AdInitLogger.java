/*
 * Listens for the ads SDK's initialization result and writes one debug line per adapter, giving
 * its name, its state name and its reported latency, under the shared Ads tag.
 */
package app.ads.init;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.log.Logger;

import java.util.Map;

public final class AdInitLogger implements OnInitializationCompleteListener {
    public final AdsHolder holder;

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        // The adapter map may be empty, in which case nothing is logged.
        for (Map.Entry<String, AdapterStatus> entry : status.getAdapterStatusMap().entrySet()) {
            Logger.debug(
                    AdsHolder.TAG,
                    "AdInit: " + entry.getKey() + " -> " +
                            entry.getValue().getInitializationState().name() + ", latency: " +
                            entry.getValue().getLatency()
            );
        }
    }

    public AdInitLogger(AdsHolder holder) {
        this.holder = holder;
    }
}
