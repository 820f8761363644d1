package app.gallery.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.download.open.DownloadOpenChecker;
import app.intent.ActivityLauncher;
import app.media.model.MediaData;

import e.b.a.m.m.r;
import e.b.a.m.o.b.o;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import valnonix.apps.instavd.R;

/**
 * Pager over media items. Each page shows the item's image file and opens its primary file on tap.
 */
public class GalleryPagerAdapter extends PagerAdapter {
    public List<MediaData> items;

    public class ImageLoadListener implements e.b.a.q.d_2 {
        public MediaData item;
        public ImageView image;

        public ImageLoadListener(MediaData mediaData, ImageView imageView) {
            this.item = mediaData;
            this.image = imageView;
        }

        // load failed: the play icon still shows for videos
        @Override
        public boolean b(r exception, Object model, e.b.a.q.h.h target, boolean isFirstResource) {
            // 0 shows and 8 hides the play icon, so it is visible only for media with a video,
            // whichever way the load ends.
            this.image.setVisibility(this.item.hasVideo() ? 0 : 8);
            return false;
        }

        // resource ready
        @Override
        public boolean a(Object resource, Object model, e.b.a.q.h.h target, e.b.a.m.a dataSource, boolean isFirstResource) {
            this.image.setVisibility(this.item.hasVideo() ? 0 : 8);
            return false;
        }
    }

    public static class OpenFileClickListener implements View.OnClickListener {
        public MediaData item;

        public OpenFileClickListener(MediaData mediaData) {
            this.item = mediaData;
        }

        @Override
        public void onClick(View view) {
            // The file opens only when the checker accepts this media.
            if (new DownloadOpenChecker().canOpenMedia(this.item)) {
                ActivityLauncher.openFile(view.getContext(), this.item.getPrimaryFile());
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    public GalleryPagerAdapter(List<MediaData> list) {
        this.items = list;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // Inflated unattached. The view is added to the container explicitly before it is
        // returned.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_tab, viewGroup, false);
        MediaData mediaData = (MediaData) this.items.get(i);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.image);
        ImageView playImageView = (ImageView) inflate.findViewById(R.id.playImage);
        e.b.a.i requestManager = e.b.a.c_2.e(imageView.getContext());
        File imageFile = mediaData.getImageFile();
        e.b.a.h builder = requestManager.i();
        builder.H = imageFile;
        builder.K = true;
        ImageLoadListener imageLoadListener = new ImageLoadListener(mediaData, playImageView);
        builder.I = null;
        // The request's listener list is replaced with one holding only this page's listener.
        ArrayList list = new ArrayList<>();
        builder.I = list;
        list.add(imageLoadListener);
        e.b.a.q.a options = new e.b.a.q.e_2().p(e.b.a.m.o.b.j.a, new o());
        options.A = true;
        e.b.a.h optionsBuilder = builder.a(options);
        e.b.a.q.a<e.b.a.q.e_2> errorOptions = new e.b.a.q.e_2();
        // The broken-file placeholder is created on first use and then shared by every page.
        if (e.d.b.c.a.b_3 == null) {
            e.d.b.c.a.b_3 = e.d.b.c.a.v("img_broken_file.png");
        }
        optionsBuilder.a(errorOptions.e(e.d.b.c.a.b_3)).v(imageView);
        imageView.setOnClickListener(new OpenFileClickListener(mediaData));
        viewGroup.addView(inflate);
        return inflate;
    }

    @Override
    public int getItemPosition(Object obj) {
        // -2 is PagerAdapter.POSITION_NONE, so every page is treated as stale and rebuilt on a
        // data change.
        return -2;
    }
}
