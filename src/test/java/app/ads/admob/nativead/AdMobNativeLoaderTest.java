/*
 * Checks the AdMob native loader's request and its binding under Robolectric. A shadow of AdLoader
 * catches each request, so the tests can read the non-personalised-ads extras. The loader picks
 * these from the locale's country, or from the SIM country when the locale has none. A third test
 * hands an ad straight to NativeAdBinder and checks the view that lands in the container.
 */
package app.ads.admob.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.ads.banners.AdViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdMobNativeLoaderTest.RecordingAdLoader.class, instrumentedPackages = "com.google.android.gms.ads")
public class AdMobNativeLoaderTest {
    /** Keeps the request that the loader sends, instead of the stand-in's "no fill" answer. */
    @Implements(AdLoader.class)
    public static class RecordingAdLoader {
        /**
         * Static, so it survives between loads and tests; each load overwrites it, and the helper
         * reads it right after its own load.
         */
        static AdRequest lastRequest;

        @Implementation
        protected void loadAd(AdRequest request) {
            // No ad or failure callback follows, so the loader is left waiting.
            lastRequest = request;
        }
    }

    /** The AdMob unit's request for the device as configured now; null extras = personalised. */
    private static Bundle npaExtrasOfRequest() {
        Context context = RuntimeEnvironment.getApplication();
        // load must reach AdLoader.loadAd before returning, since lastRequest is read on the next
        // line.
        new AdMobNativeLoader(new FrameLayout(context), new AdViews.AdMobAd(context), "test", null).load();
        return RecordingAdLoader.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class);
    }

    @Test
    public void asksForNonPersonalisedAdsOnlyInACountryOfTheSet() {
        // The qualifiers set the app locale; Germany is in the set, so the request carries npa
        // "1".
        RuntimeEnvironment.setQualifiers("de-rDE");
        assertEquals("1", npaExtrasOfRequest().getString("npa"));

        // The US is not in the set, and the loader adds no AdMobAdapter extras at all.
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertNull(npaExtrasOfRequest());
    }

    @Test
    public void withoutACountryInTheLocaleTheSimCardDecides() {
        // A language with no region leaves the country to the SIM.
        RuntimeEnvironment.setQualifiers("fr");
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // With the SIM ready, its country "at" puts the device in the set.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimCountryIso("at");
        assertEquals("1", npaExtrasOfRequest().getString("npa"));

        // An absent SIM gives no country, and the request goes out personalised.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertNull(npaExtrasOfRequest());
    }

    @Test
    public void anAdWithoutACallToActionIsStillShown() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(context);
        AdMobNativeLoader loader = new AdMobNativeLoader(container, new AdViews.AdMobAd(context), "test", null);
        // The ad has a headline and a body, but a null call to action, icon, rating and media, and
        // no images.
        new NativeAdBinder(loader, context).onUnifiedNativeAdLoaded(new UnifiedNativeAd() {
            public String getHeadline() { return "Headline"; }
            public String getBody() { return "Body"; }
            public String getCallToAction() { return null; }
            public NativeAd.Image getIcon() { return null; }
            public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
            public Double getStarRating() { return null; }
            public MediaContent getMediaContent() { return null; }
        });
        // The binder puts the loader's adView into the container as its first child.
        assertSame(loader.adView, container.getChildAt(0));
        // A null call to action becomes empty text instead of hiding the ad.
        assertEquals("", ((TextView) loader.adView.getCallToActionView()).getText().toString());
    }
}
