package app.ads.admob.nativead;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.log.Logger;

import e.b.a.h;
import e.b.a.i;
import e.d.b.b.a.u.l;
import e.d.b.b.g.a.e5;
import e.d.b.b.g.a.jn2;

import java.util.List;

import valnonix.apps.instavd.R;

/**
 * Fills a freshly inflated ad view from nativeAd and puts it in the loader's container. It reads
 * and writes the loader's public fields directly.
 */
public final class NativeAdBinder implements l.a {

    public final AdMobNativeLoader loader;
    public final Context context;

    public NativeAdBinder(AdMobNativeLoader loader, Context context) {
        this.loader = loader;
        this.context = context;
    }

    /**
     * Each call inflates a new view and stores it in loader.adView, replacing any earlier
     * reference. A null loader.context (set by destroy()) skips all binding.
     */
    @Override
    public final void m(l nativeAd) {
        // Nothing to bind once the loader has been destroyed
        if (loader.context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            int layout = R.layout.history_list_item_ad_admob_native_banner;

            // Inflated without a parent, so the view joins the container only after every asset is
            // set.
            loader.adView = (UnifiedNativeAdView) inflater.inflate(layout, null);

            // The asset views must be registered before any getter below, because each getter
            // returns what was registered here.
            loader.adView.setIconView(loader.adView.findViewById(R.id.adIcon));
            loader.adView.setHeadlineView(loader.adView.findViewById(R.id.adHeadline));
            loader.adView.setBodyView(loader.adView.findViewById(R.id.adBody));
            loader.adView.setMediaView((e.d.b.b.a.u.c_2) loader.adView.findViewById(R.id.adMedia));

            loader.adView.setStarRatingView(loader.adView.findViewById(R.id.adStars));
            loader.adView.setCallToActionView(loader.adView.findViewById(R.id.adCallToAction));

            // Set static assets
            TextView headlineView = (TextView) loader.adView.getHeadlineView();
            e5 ad = (e5) nativeAd;
            String headline;
            // A RemoteException leaves the headline null, so the view shows no text and binding
            // continues.
            try {
                headline = ad.a_4.a();
            } catch (RemoteException ex) {
                e.d.b.b.c.a.d2("", ex);
                headline = null;
            }
            headlineView.setText(headline);

            View bodyView = loader.adView.getBodyView();
            if (bodyView != null) {
                TextView bodyText = (TextView) bodyView;
                String body;
                try {
                    body = ad.a_4.c();
                } catch (RemoteException ex) {
                    e.d.b.b.c.a.d2("", ex);
                    body = null;
                }
                bodyText.setText(body);
            }

            e.d.b.b.a.u.c_2 mediaView = loader.adView.getMediaView();
            if (mediaView != null) {
                // Set media view properties
                mediaView.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
                jn2 mediaContent;
                try {
                    if (ad.a_4.L1() != null) {
                        mediaContent = new jn2(ad.a_4.L1());
                    } else {
                        mediaContent = null;
                    }
                } catch (RemoteException ex) {
                    e.d.b.b.c.a.d2("", ex);
                    mediaContent = null;
                }
                mediaView.setMediaContent(mediaContent);
            }

            final View callToActionView = loader.adView.getCallToActionView();
            // The instanceof check also skips a missing view.
            if (callToActionView instanceof TextView) {
                String callToAction = null;
                try {
                    callToAction = ad.a_4.d();
                } catch (RemoteException ex) {
                    e.d.b.b.c.a.d2("", ex);
                }
                String cta = callToAction.toUpperCase();
                ((TextView) callToActionView).setText(cta);
            }

            View iconView = loader.adView.getIconView();
            // When ad.c is null, the first element of ad.b is used. An empty list leaves iconImage
            // null and the icon view keeps its inflated visibility.
            e.d.b.b.a.u.d_2.b iconImage = ad.c;
            if (iconImage == null) {
                List<e.d.b.b.a.u.d_2.b> iconImages = ad.b;
                if (iconImages.size() > 0) {
                    iconImage = iconImages.get(0);
                }
            }
            if (iconImage != null) {
                iconView.setVisibility(View.VISIBLE);
                try {
                    h requestBuilder;
                    // Uses a() when it is non-null; otherwise builds the request from the URI
                    // returned by d().
                    if (iconImage.a() != null) {
                        requestBuilder = e.b.a.c_2.e(loader.context).k(iconImage.a());
                    } else {
                        i requestManager = e.b.a.c_2.e(loader.context);
                        Uri uri = iconImage.d();
                        requestBuilder = requestManager.i();
                        requestBuilder.H = uri;
                        requestBuilder.K = true;
                    }
                    requestBuilder.v((ImageView) iconView);
                } catch (IllegalArgumentException iae) {
                    Logger.fatal(AdMobNativeLoader.TAG, "Exception while loading native banner ad image: " + iae.getMessage(), iae);
                }
            }

            Double starRating = nativeAd.a();
            View starRatingView = loader.adView.getStarRatingView();
            if (starRatingView != null) {
                // A missing rating or one below 4.0 hides the bar. For example, 3.9 is hidden and
                // 4.0 is shown.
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
            // Any other child is removed first, so the container ends up holding only this ad
            // view.
            if (container.getChildCount() == 0 || container.getChildAt(0) != adView) {
                container.removeAllViews();
                container.addView(adView);
            }
        }
    }
}
