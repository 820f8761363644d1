/*
 * One shared click handler that fills the clicked view's icon, headline and body with the in-house
 * targetcam drawable and strings through AdViews.bindAd.
 */
package app.ads.banners;

import android.view.View;

import app.ads.ui.ViewBindings;

import valnonix.apps.instavd.R;

public final class InHouseAdBinder implements ViewBindings.ClickHandler {
	public static final InHouseAdBinder INSTANCE = new InHouseAdBinder();

	@Override public final void onViewClicked(final View view) {
		AdViews.bindAd(view,
				R.drawable.in_house_icon_targetcam,
				R.string.inHouseAdTargetCamHeadline,
				R.string.inHouseAdTargetCamBody);
	}
}
