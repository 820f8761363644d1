package app.ads.admob.nativead;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.ads.chain.AdUnit;
import app.ads.source.AdSourceProvider;
import app.ads.ui.AdContextHolder;
import app.ads.ui.ContextBoundAd;
import app.common.MediaUtils;
import app.common.device.DeviceInfo;
import app.common.locale.LocaleProvider;
import app.log.Logger;

import e.d.b.b.a.d_2;
import e.d.b.b.a.s;
import e.d.b.b.a.u.e_2;
import e.d.b.b.g.a.bb;
import e.d.b.b.g.a.bl2;
import e.d.b.b.g.a.dk2;
import e.d.b.b.g.a.ik2;
import e.d.b.b.g.a.kj2;
import e.d.b.b.g.a.nk2;
import e.d.b.b.g.a.p5;
import e.d.b.b.g.a.rj2;
import e.d.b.b.g.a.x2;
import e.d.b.b.g.a.xm2;
import e.d.b.b.g.a.ym2;

import java.util.Locale;

import valnonix.apps.instavd.R;

/**
 * Everything is configured once in the constructor, and load() only issues requests. destroy()
 * clears context so later binding callbacks do nothing.
 */
public class AdMobNativeLoader implements AdUnit {

    public static final String TAG = "b";

    public Context context;
    public ViewGroup container;
    public ContextBoundAd listener;

    public d_2 adLoader;
    public UnifiedNativeAdView adView;

    public AdMobNativeLoader(ViewGroup viewBase, ContextBoundAd listener, String clickLocation, AdSourceProvider manager) {
        context = viewBase.getContext();
        ViewGroup adContainer = viewBase.findViewById(R.id.adContainerAdFrame);
        // Falls back to viewBase itself when the layout has no dedicated ad frame.
        this.container = adContainer != null ? adContainer : viewBase;
        this.listener = listener;

        Context context = this.context;
        String adKey = "ca_app_pub_xxxx";

        e.d.b.b.c.a.k(context, "context cannot be null");
        dk2 adClient = nk2.j.b;
        bl2 builder = (bl2) new ik2(adClient, context, adKey, new bb()).b(context, false);

        // OnUnifiedNativeAdLoadedListener implementation.
        NativeAdBinder nativeAdBinder = new NativeAdBinder(this, context);
        try {
            builder.i5(new p5(nativeAdBinder));
        } catch (RemoteException ex) {
            e.d.b.b.c.a.i2("Failed to add google native ad listener", ex);
        }

        // AdListener implementation.
        MultiAdListener multiAdListener = new MultiAdListener();
        FailureLoggingListener failureLoggingListener = new FailureLoggingListener(clickLocation);
        // Listeners are called in the order added, so a failure is logged before the chain moves
        // to the next unit.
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

        try {
            builder.C0(new kj2(multiAdListener));
        } catch (RemoteException ex) {
            e.d.b.b.c.a.i2("Failed to set AdListener.", ex);
        }

        // Native ad options
        e_2.a videoBuilder = new e_2.a();
        videoBuilder.c = 1;

        // The layout direction is read once here; a later change is not reflected in this loader.
        videoBuilder.f = MediaUtils.isRtl() ? 1 : 0;

        s.a videoOptionsBuilder = new s.a();
        videoOptionsBuilder.a = true;
        videoBuilder.e = new s(videoOptionsBuilder, null);

        videoBuilder.a = true;

        videoBuilder.d = false;
        e_2 videoOptions = videoBuilder.a();
        try {
            builder.r3(new x2(videoOptions));
        } catch (RemoteException ex) {
            e.d.b.b.c.a.i2("Failed to specify native ad options", ex);
        }

        try {
            adLoader = new d_2(context, builder.g4());
        } catch (RemoteException ex) {
            e.d.b.b.c.a.d2("Failed to build AdLoader.", ex);
        }
    }

    /**
     * Decides personalized versus non-personalized from a country code, then sends one request.
     */
    @Override
    public void load() {
        String tag = TAG;

        d_2 loader = adLoader;
        String testDeviceId = "B3EEABB8EE11C2BE770B684D95219ECB";

        AdContextHolder contextHolder = listener;
        xm2 builder = new xm2();
        builder.d.add(testDeviceId);

        Class name = AdMobAdapter.class;
        DeviceInfo info = contextHolder.contextHelper;
        String simCountry = "";
        LocaleProvider localeProvider = info.localeProvider;
        boolean nonPersonalized = false;

        // Country code from the configured locale, falling back to the SIM card
        String countryCode;
        try {
            Locale locale;
            try {
                // API 24+ exposes a locale list and the first entry is used; older versions read
                // the single locale field. Any failure uses Locale.getDefault().
                locale = Build.VERSION.SDK_INT >= 24
                        ? localeProvider.configuration.getLocales().get(0)
                        : localeProvider.configuration.locale;
            } catch (Exception ex) {
                Logger.error(LocaleProvider.TAG, "Exception while getting locale", ex);
                locale = Locale.getDefault();
            }
            // getISO3Country gives three letters, for example "DEU". It returns "" when the locale
            // has no country and throws when no three-letter code exists, which falls back to "".
            countryCode = locale.getISO3Country();
        } catch (Exception ex) {
            Logger.error(LocaleProvider.TAG, "Exception while getting country code", ex);
            countryCode = "";
        }
        // The SIM is consulted only when the locale gave no country. If there is no SIM or the
        // lookup fails, countryCode stays empty and the ad stays personalized.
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
            // SIM codes are two lowercase letters, for example "de" becomes "DE". Length picks the
            // table: two letters use the alpha-2 set, and anything else uses the alpha-3 set.
            String upperCountryCode = countryCode.toUpperCase();
            nonPersonalized = (upperCountryCode.length() == 2
                    ? DeviceInfo.NPA_COUNTRIES_ALPHA2
                    : DeviceInfo.NPA_COUNTRIES_ALPHA3).contains(upperCountryCode);
        }

        if (nonPersonalized) {
            Logger.debug(tag, "AdMob requesting npa ad");
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            // Extras are keyed by the adapter's class name.
            builder.b.putBundle(name.getName(), extras);

            if (name.equals(AdMobAdapter.class) && extras.getBoolean("_emulatorLiveAds")) {
                builder.d.remove(testDeviceId);
            }
        } else {
            Logger.debug(tag, "AdMob requesting personalized ad");
        }

        try {
            loader.b.d1(rj2.a(loader.a_4, new ym2(builder)));
        } catch (RemoteException ex) {
            e.d.b.b.c.a.d2("Failed to load ad.", ex);
        }
    }

    /**
     * Safe to call twice because adView is nulled after destroying it.
     */
    @Override
    public void destroy() {
        if (adView != null) {
            try {
                adView.d.destroy();
            } catch (RemoteException ex) {
                e.d.b.b.c.a.d2("Unable to destroy native ad view", ex);
            }
            adView = null;
        }
        context = null;
    }
}
