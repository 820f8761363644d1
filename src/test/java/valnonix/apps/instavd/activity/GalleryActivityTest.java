/*
 * Opens GalleryActivity on a history item that is stored first, the way a history row does, and
 * drives its action menu. Each menu use clicks the action button again and takes the entry from
 * the newest popup window. The current page decides which media an action applies to. Tests poll
 * until the pager, the stored row and the files agree after a deletion; deleting the last media
 * removes the row and finishes the screen.
 */
package valnonix.apps.instavd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import app.db.DbTestSupport;
import app.download.page.PageDownloaderTest;
import app.history.HistoryScreenTest;
import app.media.model.InstagramItem;
import valnonix.apps.instavd.R;

/**
 * The gallery of a stored carousel, as a history row opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDownloaderTest.FullCursorDownloadManager.class)
public class GalleryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open, and used by menuEntry and the assertions.
     */
    private GalleryActivity activity;

    /**
     * Closes the database the stored items went to, after every test.
     */
    @After
    public void closeDatabase() throws InterruptedException {
        DbTestSupport.closeDatabase();
    }

    private GalleryActivity open(InstagramItem item) {
        HistoryScreenTest.store(item);
        // The item travels as an extra; its stored copy is what the deletion later changes.
        Intent intent = new Intent(app, GalleryActivity.class).putExtra("HISTORY_ITEM_PARAM", item);
        activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        return activity;
    }

    private View menuEntry(int id) {
        activity.findViewById(R.id.actionMenuButton).performClick();
        // The newest popup is the one the click above just opened, so earlier popups are never
        // searched.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void showsAPagePerMediaWithDotsAndRepostsSharesAndCopiesTheText() throws IOException {
        // The last argument is the media count, as the three pages and three dots below show.
        InstagramItem item = HistoryScreenTest.item("g", "three pictures", 1, 8, 3);
        open(item);
        ViewPager pager = activity.findViewById(R.id.galleryPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.galleryTabDots)).getTabCount());

        // Page 1 is the second media, so the repost must carry that file.
        pager.setCurrentItem(1);
        menuEntry(R.id.repost).performClick();
        Intent repost = shadowOf(app).getNextStartedActivity();
        // The repost targets the com.instagram.android package, with the chosen file as
        // EXTRA_STREAM.
        assertEquals("com.instagram.android", repost.getPackage());
        assertTrue(repost.getParcelableExtra(Intent.EXTRA_STREAM).toString()
                .endsWith(item.mediaList.get(1).getImageFile().getName()));

        menuEntry(R.id.share).performClick();
        // Share goes through a chooser. The real intent is its EXTRA_INTENT, whose text is the
        // caption, a newline and the post URL.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("three pictures\n" + item.url, share.getStringExtra(Intent.EXTRA_TEXT));

        menuEntry(R.id.copyText).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("three pictures", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.galleryActionTextHasCopiedToClipBoard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesOneMediaOfACarouselFromFilesStoreAndPager() throws IOException {
        InstagramItem item = HistoryScreenTest.item("g", "two pictures", 1, 8, 2);
        open(item);
        ViewPager pager = activity.findViewById(R.id.galleryPager);
        pager.setCurrentItem(1);
        File removed = item.mediaList.get(1).getImageFile();
        String kept = item.mediaList.get(0).imageUrl;
        // In a carousel the entry deletes one photo; with a single media it reads plain Delete, as
        // the last test checks.
        TextView delete = (TextView) menuEntry(R.id.delete);
        assertEquals(app.getString(R.string.galleryActionDeletePhoto), delete.getText().toString());
        delete.performClick();

        // Polls until the deletion has reached both the pager and the stored row.
        HistoryScreenTest.await(() -> pager.getAdapter().getCount() == 1
                && HistoryScreenTest.stored("g").getMediaCount() == 1);
        assertFalse(removed.exists());
        // The remaining stored media is the first one, the page that was not shown.
        assertEquals(kept, HistoryScreenTest.stored("g").getFirstMedia().imageUrl);
    }

    @Test
    public void deletingTheOnlyMediaRemovesTheRowAndClosesTheScreen() throws IOException {
        InstagramItem item = HistoryScreenTest.item("g", "one picture", 1, 8, 1);
        File file = item.getFirstMedia().getImageFile();
        open(item);
        TextView delete = (TextView) menuEntry(R.id.delete);
        assertEquals(app.getString(R.string.galleryActionDelete), delete.getText().toString());
        delete.performClick();

        // With no media left, the history row is gone and the activity finishes itself.
        HistoryScreenTest.await(() -> activity.isFinishing()
                && HistoryScreenTest.stored("g") == null);
        assertFalse(file.exists());
    }
}
