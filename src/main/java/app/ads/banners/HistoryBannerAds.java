/*
 * Builds the history screen's ad chain inside the container, adding an AdMob native loader first
 * and then an in-house ad view. The shared ad objects in AdViews are created on the first
 * construction and reused by later ones.
 */
package app.ads.banners;

import android.view.ViewGroup;

import app.ads.admob.nativead.AdMobNativeLoader;
import app.ads.chain.AdUnitChain;
import ads.inhouse.InHouseAdView;

import valnonix.apps.instavd.application.MyApplication;

public class HistoryBannerAds extends AdUnitChain {
	public HistoryBannerAds(final ViewGroup container) {
		if (AdViews.adMobAd == null) {
			AdViews.adMobAd = new AdViews.AdMobAd(MyApplication.instance);
		}
		final AdMobNativeLoader adMobLoader = new AdMobNativeLoader(container, AdViews.adMobAd,
				"InstagramHistoryNativeBanner_AdMob", listener);
		units.add(adMobLoader);
		if (AdViews.inHouseAd == null) AdViews.inHouseAd = new AdViews.InHouseAd();
		final InHouseAdView inHouseView = new InHouseAdView(container, AdViews.inHouseAd,
				"InstagramHistoryNativeBanner_InHouse");
		units.add(inHouseView);
	}
}
