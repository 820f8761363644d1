/*
 * One shared click handler that opens StoreLinks.targetCamStoreUrl through ActivityLauncher, using
 * the clicked view's context.
 */
package app.ads.banners;

import android.view.View;

import app.intent.ActivityLauncher;
import app.links.StoreLinks;

public final class AdClickListener implements View.OnClickListener {
	public static final AdClickListener INSTANCE = new AdClickListener();

	@Override public final void onClick(final View v) {
		ActivityLauncher.openUrl(v.getContext(), StoreLinks.targetCamStoreUrl);
	}
}
