/*
 * Shows the media of one InstagramItem, read from the launching intent's extras under
 * HISTORY_ITEM_PARAM, as swipeable pages with tab dots, plus a popup menu for repost, share, copy
 * text and delete. onCreate must run first, since it fills historyItem, pagerAdapter and pager,
 * which the inner MoreActionsMenu reads directly through the enclosing instance. Every menu action
 * works on the page the pager currently shows, and the media count decides whether delete removes
 * one page or the whole item.
 */
package valnonix.apps.instavd.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.common.AppHelpers;
import app.menu.ActionMenuBase;
import app.threading.ThreadUtils;
import app.media.model.InstagramItem;
import app.media.model.MediaData;
import app.download.open.DownloadOpenChecker;
import app.ui.actions.FinishActivityTask;
import app.ui.actions.RemoveMediaTask;
import app.base.BaseActivity;
import app.gallery.ui.GalleryPagerAdapter;

import java.util.Collections;

import valnonix.apps.instavd.R;

public class GalleryActivity extends BaseActivity {

    public static final int DEFAULT_POSITION = 0;

    public ViewPager pager;
    public GalleryPagerAdapter pagerAdapter;
    public InstagramItem historyItem;

    // region Activity LifeCycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        // Missing or empty extras abort with a RuntimeException before any view is bound; a bundle
        // holding other keys but not HISTORY_ITEM_PARAM still passes this check.
        if (getIntent().getExtras() == null || getIntent().getExtras().size() == 0) {
            throw new RuntimeException("Gallery parameters not set");
        }

        historyItem = (InstagramItem)getIntent().getExtras().get("HISTORY_ITEM_PARAM");
        pagerAdapter = new GalleryPagerAdapter(historyItem.mediaList);

        pager = findViewById(R.id.galleryPager);
        // Keeps two pages on each side of the current one alive, so neighbouring media stay loaded
        // while swiping.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.galleryTabDots);
        // Passing true makes the dots refresh when the adapter's content changes, so the dot count
        // can follow a removed page.
        tabLayout.setupWithViewPager(pager, true);

        View actionMenuButton = findViewById(R.id.actionMenuButton);
        // The menu is anchored to the button that opens it, and each click on that button calls
        // show().
        actionMenuButton.setOnClickListener(new MoreActionsMenu(actionMenuButton));
    }

    // endregion

    // region MoreActionsMenu

    public class MoreActionsMenu extends ActionMenuBase implements View.OnClickListener {
        /**
         * Typed reference to the enclosing activity, reachable by anything that holds this menu.
         */
        public final GalleryActivity activity = GalleryActivity.this;
        public View itemView;

        public MoreActionsMenu(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        @Override
        public int getLayoutId() { return R.layout.gallery_more_actions_menu; }

        @Override
        public int[][] getMenuItems() {
            // The ids listed here are the ones onMenuItemSelected handles, and each row pairs its
            // id with -1.
            return new int[][] {
                { R.id.repost, -1 },
                { R.id.share, -1 },
                { R.id.copyText, -1 },
                { R.id.delete, -1 }
            };
        }

        @Override
        public void onMenuViewCreated(View popup) {
            TextView deleteItemText = popup.findViewById(R.id.delete);

            int delTextResId;
            // With one media or none, the label names deleting the whole entry. Otherwise it names
            // the kind of the page on screen, so a video page out of three gives
            // galleryActionDeleteVideo.
            if (historyItem.getMediaCount() <= 1) { // remove whole history item
                delTextResId = R.string.galleryActionDelete;
            } else { // remove current loaded media only
                MediaData currentMedia = getCurrentMedia();
                if (currentMedia.hasVideo()) {
                    delTextResId = R.string.galleryActionDeleteVideo;
                } else { // images
                    delTextResId = R.string.galleryActionDeletePhoto;
                }
            }

            deleteItemText.setText(delTextResId);
        }

        @Override
        public boolean onMenuItemSelected(int id) {
            switch (id) {
                case R.id.repost: {
                    // Repost and share go ahead only when DownloadOpenChecker accepts the current
                    // media, and either way the item is reported as handled.
                    if (new DownloadOpenChecker().canOpenMedia(getCurrentMedia())) {
                        AppHelpers.repostToInstagram(getViewContext(), getCurrentMedia().getPrimaryFile());
                    }
                    return true;
                }
                case R.id.share: {
                    if (new DownloadOpenChecker().canOpenMedia(getCurrentMedia())) {
                        // Shares only the current page's primary file, along with the item's url
                        // and text.
                        AppHelpers.shareFiles(getViewContext(), historyItem.url, historyItem.text, Collections.singletonList(getCurrentMedia().getPrimaryFile()));
                    }
                    return true;
                }
                case R.id.copyText: {
                    Context context = getViewContext();
                    String text = historyItem.getTitle();
                    AppHelpers.copyToClipboard(context, text, R.string.galleryActionTextHasCopiedToClipBoard);
                    return true;
                }
                case R.id.delete: {
                    // The index is read on the calling thread before any task starts, so removal
                    // targets the page that was visible when delete was tapped.
                    final int currentPageIndex = pager.getCurrentItem();
                    // Exactly one media means the whole item goes and the finishing task runs,
                    // while two or more remove only the current page.
                    boolean isWholeItemDeletion = historyItem.getMediaCount() == 1;

                    // deletion tasks are kept off the main thread
                    if (isWholeItemDeletion) {
                        FinishActivityTask finishActivityTask = new FinishActivityTask(this);

                        if (ThreadUtils.isOnMainThread()) {
                            new Thread(finishActivityTask).start();
                        } else {
                            finishActivityTask.run();
                        }
                    } else {
                        RemoveMediaTask removeMediaTask = new RemoveMediaTask(this, currentPageIndex);

                        if (ThreadUtils.isOnMainThread()) {
                            new Thread(removeMediaTask).start();
                        } else {
                            removeMediaTask.run();
                        }
                    }

                    return true;
                }
            }
            // Ids other than the four entries are reported as not handled.
            return false;
        }

        @Override
        public void onClick(View view) {
            show();
        }

        public final Context getViewContext() {
            // The context comes from the anchor view, which lives in this activity.
            return itemView.getContext();
        }

        public final MediaData getCurrentMedia() {
            // Indexes mediaList by the pager's current page, which relies on the adapter having
            // been built from this same list in onCreate.
            return historyItem.mediaList.get(pager.getCurrentItem());
        }
    }

    // endregion

}
