/*
 * Renders each native ad that AdMob delivers into the container of its owning AdMobNativeLoader.
 * On every load it inflates a fresh UnifiedNativeAdView and registers the asset views. It fills in
 * the headline, body, media, call to action, icon and star rating, hands the ad to the view, and
 * swaps the view into the container. It shares state with the loader: it reads loader.context to
 * skip work after destroy, and it writes loader.adView so that destroy can release it.
 */
package app.ads.admob.nativead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.log.Logger;

import java.util.List;

import valnonix.apps.instavd.R;

public final class NativeAdBinder implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    public final AdMobNativeLoader loader;
    public final Context context;

    public NativeAdBinder(AdMobNativeLoader loader, Context context) {
        this.loader = loader;
        this.context = context;
    }

    @Override
    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
        // Nothing to bind once the loader has been destroyed
        if (loader.context != null) {
            // Inflation uses the context captured at construction, while Glide below uses
            // loader.context; both start as the same object.
            LayoutInflater inflater = LayoutInflater.from(context);

            int layout = R.layout.history_list_item_ad_admob_native_banner;

            // With a null parent, the view is attached only by the container swap at the end; each
            // delivered ad gets a new view, stored in loader.adView.
            loader.adView = (UnifiedNativeAdView) inflater.inflate(layout, null);

            // The asset views must be registered before the getters below, which return exactly
            // these views; the layout decides which ones exist, and the optional ones are
            // null-checked.
            loader.adView.setIconView(loader.adView.findViewById(R.id.adIcon));
            loader.adView.setHeadlineView(loader.adView.findViewById(R.id.adHeadline));
            loader.adView.setBodyView(loader.adView.findViewById(R.id.adBody));
            loader.adView.setMediaView((MediaView) loader.adView.findViewById(R.id.adMedia));

            loader.adView.setStarRatingView(loader.adView.findViewById(R.id.adStars));
            loader.adView.setCallToActionView(loader.adView.findViewById(R.id.adCallToAction));

            // Set static assets
            TextView headlineView = (TextView) loader.adView.getHeadlineView();
            String headline = nativeAd.getHeadline();
            headlineView.setText(headline);

            View bodyView = loader.adView.getBodyView();
            if (bodyView != null) {
                TextView bodyText = (TextView) bodyView;
                String body = nativeAd.getBody();
                bodyText.setText(body);
            }

            MediaView mediaView = loader.adView.getMediaView();
            if (mediaView != null) {
                // Set media view properties
                mediaView.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
                MediaContent mediaContent = nativeAd.getMediaContent();
                mediaView.setMediaContent(mediaContent);
            }

            final View callToActionView = loader.adView.getCallToActionView();
            // The instanceof test also filters out a null view, so a layout without adCallToAction
            // is skipped; the text is upper-cased, so "install" shows as "INSTALL".
            if (callToActionView instanceof TextView) {
                String callToAction = nativeAd.getCallToAction();
                // An ad without a call to action leaves the button's text empty.
                String cta = callToAction != null ? callToAction.toUpperCase() : null;
                ((TextView) callToActionView).setText(cta);
            }

            View iconView = loader.adView.getIconView();
            // When the icon is null, the first of the images is used. An empty list leaves iconImage
            // null and the icon view keeps its inflated visibility.
            NativeAd.Image iconImage = nativeAd.getIcon();
            if (iconImage == null) {
                List<NativeAd.Image> iconImages = nativeAd.getImages();
                if (iconImages.size() > 0) {
                    iconImage = iconImages.get(0);
                }
            }
            if (iconImage != null) {
                iconView.setVisibility(View.VISIBLE);
                try {
                    RequestBuilder<Drawable> requestBuilder;
                    // Uses the drawable when it is non-null; otherwise builds the request from the
                    // image's URI.
                    if (iconImage.getDrawable() != null) {
                        requestBuilder = Glide.with(loader.context).load(iconImage.getDrawable());
                    } else {
                        RequestManager requestManager = Glide.with(loader.context);
                        Uri uri = iconImage.getUri();
                        requestBuilder = requestManager.load(uri);
                    }
                    // If the Glide load throws IllegalArgumentException, the error is logged and
                    // the icon stays visible without an image.
                    requestBuilder.into((ImageView) iconView);
                } catch (IllegalArgumentException iae) {
                    Logger.fatal(AdMobNativeLoader.TAG, "Exception while loading native banner ad image: " + iae.getMessage(), iae);
                }
            }

            Double starRating = nativeAd.getStarRating();
            View starRatingView = loader.adView.getStarRatingView();
            if (starRatingView != null) {
                // Only ratings of 4.0 or more are shown: 4.5 sets the bar to 4.5f, while 3.9 or a
                // missing rating hides the view with GONE.
                if (starRating != null && starRating >= 4.0) {
                    starRatingView.setVisibility(View.VISIBLE);
                    ((RatingBar) starRatingView).setRating(starRating.floatValue());
                } else {
                    starRatingView.setVisibility(View.GONE);
                }
            }

            // Register the view used for each individual asset
            loader.adView.setNativeAd(nativeAd);

            // Add the ad view to the container unless it is already shown there
            ViewGroup container = loader.container;
            UnifiedNativeAdView adView = loader.adView;
            // When the first child is already this adView nothing changes; otherwise every child,
            // such as the view of an earlier ad, is removed before the new view is added.
            if (container.getChildCount() == 0 || container.getChildAt(0) != adView) {
                container.removeAllViews();
                container.addView(adView);
            }
        }
    }
}
