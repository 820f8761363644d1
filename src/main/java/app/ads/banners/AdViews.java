/*
 * Fills an ad layout's icon, headline and body from resource ids. It also holds two static ad
 * objects that HistoryBannerAds creates on first use and then shares across every banner it
 * builds.
 */
package app.ads.banners;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import app.ads.ui.ContextBoundAd;
import app.ads.ui.ViewBindings;

import valnonix.apps.instavd.R;

public class AdViews {
	/**
	 * All three ints are resource ids. The view must contain adIcon, adHeadline and adBody, or
	 * findViewById returns null and the setter call on it throws.
	 */
	public static void bindAd(final View view, final int iconDrawable,
							  final int headline, final int body) {
		final ImageView adIcon = view.findViewById(R.id.adIcon);
		adIcon.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), iconDrawable));

		final TextView adHeadline = view.findViewById(R.id.adHeadline);
		adHeadline.setText(headline);

		final TextView adBody = view.findViewById(R.id.adBody);
		adBody.setText(body);
	}

	public static class AdMobAd extends ContextBoundAd {
		public AdMobAd(final Context context) {
			super(context);
		}
	}

	public static ContextBoundAd adMobAd;

	public static class InHouseAd extends ViewBindings {
	}

	public static ViewBindings inHouseAd;
}
