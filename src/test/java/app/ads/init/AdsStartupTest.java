/*
 * Records, through two shadows, the listeners the app passes to MobileAds.initialize and
 * ProviderInstaller.installIfNeededAsync. It then checks the test device list and feeds each
 * listener a result. Robolectric creates the application, and so runs its setup, before the test
 * method, so the shadows already hold the listeners when the assertions run.
 */
package app.ads.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.security.ProviderInstaller;

import app.ads.core.AppModule;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** What MyApplication.onCreate starts for ads, as Robolectric starts the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdsStartupTest.RecordingMobileAds.class, AdsStartupTest.RecordingProviderInstaller.class},
        instrumentedPackages = {"com.google.android.gms.ads", "com.google.android.gms.security"})
public class AdsStartupTest {
    // Keeps the init listener instead of starting the SDK; because it is static, it holds the last
    // call made in the process.
    @Implements(MobileAds.class)
    public static class RecordingMobileAds {
        static OnInitializationCompleteListener listener;

        @Implementation
        protected static void initialize(Context context, OnInitializationCompleteListener initListener) {
            listener = initListener;
        }
    }

    // Likewise keeps the listener without installing anything.
    @Implements(ProviderInstaller.class)
    public static class RecordingProviderInstaller {
        static ProviderInstaller.ProviderInstallListener listener;

        @Implementation
        protected static void installIfNeededAsync(Context context, ProviderInstaller.ProviderInstallListener installListener) {
            listener = installListener;
        }
    }

    @Test
    public void startUpInitialisesTheAdsSdkSetsTheTestDeviceAndInstallsTheProvider() {
        // The emulator's id is the only test device configured.
        assertEquals(Collections.singletonList(AdRequest.DEVICE_ID_EMULATOR),
                MobileAds.getRequestConfiguration().getTestDeviceIds());

        assertTrue(RecordingMobileAds.listener instanceof AdInitLogger);
        // The status handed to the logger: one adapter, READY, with a latency of 120.
        AdapterStatus ready = new AdapterStatus() {
            @Override
            public State getInitializationState() {
                return State.READY;
            }

            @Override
            public int getLatency() {
                return 120;
            }
        };
        // The lambda serves as the InitializationStatus, whose only method returns the adapter
        // map; the test passes if the logger handles it without throwing.
        RecordingMobileAds.listener.onInitializationComplete(() -> Collections.singletonMap("adapter", ready));

        // Without Google Play services the install fails, and AppModule takes it quietly.
        assertTrue(RecordingProviderInstaller.listener instanceof AppModule);
        // The code 1 and an empty intent reach AppModule; passing means it returned without
        // throwing.
        RecordingProviderInstaller.listener.onProviderInstallFailed(1, new Intent());
    }
}
