/*
 * Pager adapter showing one page per media entry of a list. Each page is inflated from
 * gallery_tab; Glide loads the media's image file into it, with a shared broken-file drawable as
 * the error image. A load listener shows the play overlay only for media with video, and tapping
 * the image opens the media's primary file when the open check allows it. The list is held by
 * reference, so the count follows changes to it, and getItemPosition forces every page to be
 * rebuilt after notifyDataSetChanged.
 */
package app.gallery.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.common.AppHelpers;
import app.download.open.DownloadOpenChecker;
import app.intent.ActivityLauncher;
import app.media.model.MediaData;

import java.io.File;
import java.util.List;

import valnonix.apps.instavd.R;

public class GalleryPagerAdapter extends PagerAdapter {
    public List<MediaData> items;

    /**
     * Sets the play overlay once Glide reports an outcome; image is the overlay view, not the view
     * being loaded into.
     */
    public class ImageLoadListener implements RequestListener<Drawable> {
        public MediaData item;
        public ImageView image;

        public ImageLoadListener(MediaData mediaData, ImageView imageView) {
            this.item = mediaData;
            this.image = imageView;
        }

        // load failed: the play icon still shows for videos
        @Override
        public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
            // 0 is View.VISIBLE and 8 is View.GONE. Returning false lets Glide go on to show the
            // error drawable.
            this.image.setVisibility(this.item.hasVideo() ? 0 : 8);
            return false;
        }

        // resource ready
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Returning false lets Glide set the loaded drawable on the target as usual.
            this.image.setVisibility(this.item.hasVideo() ? 0 : 8);
            return false;
        }
    }

    /**
     * Opens the media's primary file on tap, but only when DownloadOpenChecker.canOpenMedia
     * accepts the media; otherwise the tap does nothing.
     */
    public static class OpenFileClickListener implements View.OnClickListener {
        public MediaData item;

        public OpenFileClickListener(MediaData mediaData) {
            this.item = mediaData;
        }

        @Override
        public void onClick(View view) {
            if (new DownloadOpenChecker().canOpenMedia(this.item)) {
                ActivityLauncher.openFile(view.getContext(), this.item.getPrimaryFile());
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object page) {
        // The page object is the inflated view itself, so it can be removed directly.
        viewGroup.removeView((View) page);
    }

    public GalleryPagerAdapter(List<MediaData> list) {
        this.items = list;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        // Valid because instantiateItem returns the page view as its key object.
        return view == page;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // Inflated with attachToRoot false and added to the container explicitly below, as
        // PagerAdapter expects.
        View page = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_tab, viewGroup, false);
        MediaData mediaData = this.items.get(position);
        ImageView imageView = page.findViewById(R.id.image);
        ImageView playImageView = page.findViewById(R.id.playImage);
        File imageFile = mediaData.getImageFile();
        ImageLoadListener imageLoadListener = new ImageLoadListener(mediaData, playImageView);
        // The broken-file drawable is loaded from assets once and kept in a static field shared by
        // all pages.
        if (AppHelpers.brokenFileDrawable == null) {
            AppHelpers.brokenFileDrawable = AppHelpers.loadAssetDrawable("img_broken_file.png");
        }
        // fitCenter scales the image to fit inside the view without cropping.
        Glide.with(imageView.getContext()).load(imageFile).listener(imageLoadListener).fitCenter()
                .error(AppHelpers.brokenFileDrawable).into(imageView);
        imageView.setOnClickListener(new OpenFileClickListener(mediaData));
        viewGroup.addView(page);
        return page;
    }

    @Override
    public int getItemPosition(Object page) {
        // Every page is treated as stale and rebuilt on a data change.
        return POSITION_NONE;
    }
}
