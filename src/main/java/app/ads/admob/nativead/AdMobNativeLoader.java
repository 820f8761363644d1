/*
 * Builds and runs an AdMob native ad request for one slot. The constructor picks the target
 * container and wires a NativeAdBinder to render loaded ads. It also wires a MultiAdListener that
 * passes events to the logging and rotation listeners, and it fixes the native ad options. load()
 * then builds each request and decides by country whether to ask for non-personalized ads.
 * destroy() releases the rendered view and clears context, which the binder checks before
 * rendering a late result.
 */
package app.ads.admob.nativead;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.ads.chain.AdUnit;
import app.ads.source.AdSourceProvider;
import app.ads.ui.AdContextHolder;
import app.ads.ui.ContextBoundAd;
import app.config.ConfigurationHolder;
import app.device.DeviceInfo;
import app.log.Logger;
import app.media.util.MediaUtils;

import java.util.Locale;

import valnonix.apps.instavd.R;

public class AdMobNativeLoader implements AdUnit {

    public static final String TAG = "AdMobNativeLoader";

    public Context context;
    public ViewGroup container;
    public ContextBoundAd listener;

    public AdLoader adLoader;
    public UnifiedNativeAdView adView;

    /**
     * viewBase supplies the context, clickLocation only labels log lines, and manager goes to the
     * listener that rotates to the next ad unit on failure.
     */
    public AdMobNativeLoader(ViewGroup viewBase, ContextBoundAd listener, String clickLocation, AdSourceProvider manager) {
        context = viewBase.getContext();
        // Ads render into the child with id adContainerAdFrame when the layout has one, and
        // otherwise straight into viewBase.
        ViewGroup adContainer = viewBase.findViewById(R.id.adContainerAdFrame);
        this.container = adContainer != null ? adContainer : viewBase;
        this.listener = listener;

        Context context = this.context;
        String adKey = "ca_app_pub_xxxx";

        AdLoader.Builder builder = new AdLoader.Builder(context, adKey);

        // OnUnifiedNativeAdLoadedListener implementation.
        NativeAdBinder nativeAdBinder = new NativeAdBinder(this, context);
        builder.forUnifiedNativeAd(nativeAdBinder);

        // AdListener implementation.
        MultiAdListener multiAdListener = new MultiAdListener();
        // Order matters: MultiAdListener calls listeners in insertion order, so a failure is
        // logged before AdManagerSwitchListener destroys this unit and loads the next one.
        FailureLoggingListener failureLoggingListener = new FailureLoggingListener(clickLocation);
        if (!multiAdListener.listeners.contains(failureLoggingListener)) {
            multiAdListener.listeners.add(failureLoggingListener);
        }

        ClickLoggingListener clickLoggingListener = new ClickLoggingListener(clickLocation);
        if (!multiAdListener.listeners.contains(clickLoggingListener)) {
            multiAdListener.listeners.add(clickLoggingListener);
        }

        AdManagerSwitchListener managerChangeListener = new AdManagerSwitchListener(manager);
        if (!multiAdListener.listeners.contains(managerChangeListener)) {
            multiAdListener.listeners.add(managerChangeListener);
        }

        builder.withAdListener(multiAdListener);

        // Native ad options
        NativeAdOptions.Builder videoBuilder = new NativeAdOptions.Builder();
        videoBuilder.setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY);

        // AdChoices goes to the top right in right-to-left layouts and to the top left otherwise.
        videoBuilder.setAdChoicesPlacement(!MediaUtils.isLeftToRight()
                ? NativeAdOptions.ADCHOICES_TOP_RIGHT : NativeAdOptions.ADCHOICES_TOP_LEFT);

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        videoBuilder.setVideoOptions(videoOptionsBuilder.build());

        // Image assets come back as URLs, so the binder may have to load an icon by URI rather
        // than from a drawable; only one image is requested.
        videoBuilder.setReturnUrlsForImageAssets(true);

        videoBuilder.setRequestMultipleImages(false);
        NativeAdOptions videoOptions = videoBuilder.build();
        builder.withNativeAdOptions(videoOptions);

        adLoader = builder.build();
    }

    /**
     * Each call builds a fresh request on the same AdLoader, so it can be called again; the only
     * decision made per call is whether to ask for non-personalized ads.
     */
    @Override
    public void load() {
        String tag = TAG;

        AdLoader loader = adLoader;
        String testDeviceId = "B3EEABB8EE11C2BE770B684D95219ECB";

        AdContextHolder contextHolder = listener;
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(testDeviceId);

        Class name = AdMobAdapter.class;
        DeviceInfo info = contextHolder.contextHelper;
        String simCountry = "";
        ConfigurationHolder localeProvider = info.localeProvider;
        boolean nonPersonalized = false;

        // Country code from the configured locale, falling back to the SIM card
        String countryCode;
        try {
            Locale locale;
            try {
                // API 24 and later expose a locale list, and its first entry is taken; older
                // versions read the single locale field. Any failure falls back to the default
                // locale.
                locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? localeProvider.configuration.getLocales().get(0)
                        : localeProvider.configuration.locale;
            } catch (Exception ex) {
                Logger.error(ConfigurationHolder.TAG, "Exception while getting locale", ex);
                locale = Locale.getDefault();
            }
            // This yields a three-letter code such as "DEU"; if it throws, the country is treated
            // as unknown.
            countryCode = locale.getISO3Country();
        } catch (Exception ex) {
            Logger.error(ConfigurationHolder.TAG, "Exception while getting country code", ex);
            countryCode = "";
        }
        // Only an empty or null country consults the SIM. A missing SIM, or an exception while
        // reading it, leaves the code empty and the request personalized.
        if (countryCode == null || countryCode.isEmpty()) {
            boolean hasSimCard;
            try {
                hasSimCard = info.telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
            } catch (Exception ex) {
                Logger.error(DeviceInfo.TAG, "Exception while checking for SIM card", ex);
                hasSimCard = false;
            }
            if (hasSimCard) {
                try {
                    simCountry = info.telephonyManager.getSimCountryIso();
                } catch (Exception ex) {
                    Logger.error(DeviceInfo.TAG, "Exception while getting country code from SIM card", ex);
                }
                countryCode = simCountry;
            }
        }
        if (countryCode != null && !countryCode.isEmpty()) {
            String upperCountryCode = countryCode.toUpperCase();
            // The length picks the lookup set: a SIM code like "de" becomes "DE" and is checked
            // against the two-letter list, while a locale code like "DEU" uses the three-letter
            // list.
            nonPersonalized = (upperCountryCode.length() == 2
                    ? DeviceInfo.NPA_COUNTRIES_ALPHA2
                    : DeviceInfo.NPA_COUNTRIES_ALPHA3).contains(upperCountryCode);
        }

        if (nonPersonalized) {
            Logger.debug(tag, "AdMob requesting npa ad");
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" on the AdMobAdapter bundle is the AdMob flag for a
            // non-personalized request.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(name, extras);
        } else {
            Logger.debug(tag, "AdMob requesting personalized ad");
        }

        loader.loadAd(builder.build());
    }

    /**
     * NativeAdBinder tests for the null context, so an ad that arrives after destroy is not
     * rendered; the container itself is left as it is.
     */
    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        context = null;
    }
}
