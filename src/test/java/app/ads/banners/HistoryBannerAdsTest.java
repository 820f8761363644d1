/*
 * Drives the ad slot of a history row through its fallback chain. The AdMob unit answers "no fill"
 * once the main looper runs, HistoryBannerAds moves its index to the next source, and the in-house
 * banner fills the frame. The second test checks where a click on that banner leads, and the toast
 * shown when no activity can take it.
 */
package app.ads.banners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.links.StoreLinks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import valnonix.apps.instavd.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryBannerAdsTest {
    /**
     * A new activity for each test, since JUnit makes a new instance of the class per test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** An ad row of the history list, as HistoryAdapter inflates it and its AdHolder loads it. */
    private ViewGroup loadAdRow() {
        // Inflating against a throwaway parent gives the row its layout params without attaching
        // it.
        ViewGroup row = (ViewGroup) LayoutInflater.from(activity)
                .inflate(R.layout.history_list_item_ad, new FrameLayout(activity), false);
        HistoryBannerAds ads = new HistoryBannerAds(row);
        ads.load();
        // Index 0 is the AdMob unit, tried first.
        assertEquals(0, ads.index);
        // The AdMob unit answers "no fill" on the main thread, and the chain moves on.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the source tried next.
        assertEquals(1, ads.index);
        return row.findViewById(R.id.adContainerAdFrame);
    }

    @Test
    public void anAdSlotFallsThroughTheUnfilledAdMobUnitToTheInHouseBanner() {
        ViewGroup frame = loadAdRow();

        // Only the in-house banner is in the frame; the failed AdMob unit left nothing behind.
        assertEquals(1, frame.getChildCount());
        View banner = frame.getChildAt(0);
        assertEquals(activity.getString(R.string.inHouseAdTargetCamHeadline),
                ((TextView) banner.findViewById(R.id.adHeadline)).getText().toString());
        assertEquals(activity.getString(R.string.inHouseAdTargetCamBody),
                ((TextView) banner.findViewById(R.id.adBody)).getText().toString());
        // The icon drawable is set, not left empty.
        assertNotNull(((ImageView) banner.findViewById(R.id.adIcon)).getDrawable());
    }

    @Test
    public void aClickOnTheBannerOpensTheStoreLinkOrToastsWhenNoBrowserHandlesIt() {
        View banner = loadAdRow().getChildAt(0);

        // The first click starts an activity for the store link.
        banner.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(StoreLinks.targetCamStoreUrl, intent.getDataString());

        // From here on Robolectric throws ActivityNotFoundException for an intent that no activity
        // resolves, so the second click takes the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        banner.performClick();
        assertEquals(activity.getString(R.string.webBrowserNotFound), ShadowToast.getTextOfLatestToast());
    }
}
