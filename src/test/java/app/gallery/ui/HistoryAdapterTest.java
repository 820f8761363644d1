/*
 * Drives HistoryAdapter directly inside a Robolectric activity, with no RecyclerView, by creating
 * and binding view holders by hand. Each test starts from cleared MediaUtils preferences. Rows
 * come from HistoryScreenTest.item, whose arguments are id, title, update time, media state and
 * media count. The bound() helper installs a single item and returns its bound holder, and
 * setProgress, bindStatus and the restart button then act on that holder.
 */
package app.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.DownloadManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.download.model.DownloadStatus;
import app.history.HistoryScreenTest;
import app.media.model.InstagramItem;
import app.media.util.MediaUtils;

/**
 * The rules the history rows rest on: search, sort orders, progress ring, status text and restart.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryAdapterTest {
    private HistoryAdapter adapter;
    private FrameLayout parent;

    @Before
    public void createAdapter() {
        // Cleared before every test, so settings written by an earlier test cannot change what the
        // adapter lists.
        MediaUtils.preferences.edit().clear().commit();
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        parent = new FrameLayout(activity);
        adapter = new HistoryAdapter(activity, parent);
    }

    private HistoryAdapter.ItemHolder bound(InstagramItem item) {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before it is
        // handed to the adapter. The holder is created for view type 0 and bound at position 0.
        adapter.setItems(new ArrayList<>(Arrays.asList(item)));
        HistoryAdapter.ItemHolder holder = (HistoryAdapter.ItemHolder) adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, 0);
        return holder;
    }

    private static List<String> titles(List<InstagramItem> items) {
        List<String> titles = new ArrayList<>();
        for (InstagramItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void searchIgnoresCaseNarrowsOnLongerQueriesAndStaysOnANewList() throws IOException {
        adapter.setItems(new ArrayList<>(Arrays.asList(HistoryScreenTest.item("a", "Cat", 1, 8, 1),
                HistoryScreenTest.item("b", "cart", 2, 8, 1), HistoryScreenTest.item("c", "dog", 3, 8, 1))));
        // The search callbacks are an inner class, so they act on this adapter's filteredItems.
        HistoryAdapter.MediaAdapterCallbacks search = adapter.new MediaAdapterCallbacks();
        search.filter("CA");
        // "CA" matches both "Cat" and "cart" whatever the case. They stay in newest-first order,
        // so cart (time 2) comes before Cat (time 1), and dog is dropped.
        assertEquals(Arrays.asList("cart", "Cat"), titles(adapter.filteredItems));
        search.filter("car");
        // "car" is longer and narrows the result to cart alone. "d" then matches only dog.
        assertEquals(Arrays.asList("cart"), titles(adapter.filteredItems));
        search.filter("d");
        assertEquals(Arrays.asList("dog"), titles(adapter.filteredItems));

        adapter.setItems(new ArrayList<>(Arrays.asList(HistoryScreenTest.item("e", "dodo", 4, 8, 1),
                HistoryScreenTest.item("f", "emu", 5, 8, 1))));
        // The query "d" is still active when a new list arrives, so dodo is kept and emu is
        // filtered out without another filter call.
        assertEquals(Arrays.asList("dodo"), titles(adapter.filteredItems));
        search.filter("");
        // An empty query shows the whole list again, newest first: emu (time 5), then dodo (time
        // 4).
        assertEquals(Arrays.asList("emu", "dodo"), titles(adapter.filteredItems));
    }

    @Test
    public void sortsByNewestDateOrByCaseSensitiveTitle() throws IOException {
        List<InstagramItem> items = new ArrayList<>(Arrays.asList(HistoryScreenTest.item("a", "apple", 1, 8, 1),
                HistoryScreenTest.item("b", "Banana", 3, 8, 1), HistoryScreenTest.item("c", "cherry", 2, 8, 1)));
        items.sort(new HistoryAdapter.DateComparator());
        // DateComparator puts the largest time first: Banana (3), cherry (2), apple (1).
        assertEquals(Arrays.asList("Banana", "cherry", "apple"), titles(items));
        items.sort(new HistoryAdapter.TitleComparator());
        // The title order is case-sensitive, so "Banana" sorts before "apple" because uppercase
        // letters come before lowercase ones.
        assertEquals(Arrays.asList("Banana", "apple", "cherry"), titles(items));
    }

    @Test
    public void ringShowsTheRoundedShareOnlyWhileAMultiMediaDownloadIsUnfinished() throws IOException {
        // Two media make this a multi-media row, and its media state is the unfinished value 2.
        HistoryAdapter.ItemHolder carousel = bound(HistoryScreenTest.item("c", "carousel", 1, 2, 2));
        adapter.setProgress(carousel, 3, 7);
        assertEquals(View.VISIBLE, carousel.progressView.getVisibility());
        // 3 of 7 is 42.857…%, and with a tolerance of 0.001 the ring must hold the value rounded
        // to one decimal, 42.9. At 7 of 7 the ring is hidden.
        assertEquals(42.9f, carousel.progressView.progress, 0.001f);
        adapter.setProgress(carousel, 7, 7);
        assertEquals(View.GONE, carousel.progressView.getVisibility());

        HistoryAdapter.ItemHolder single = bound(HistoryScreenTest.item("s", "single", 1, 2, 1));
        adapter.setProgress(single, 3, 7);
        // A row with one media never shows the ring, even with the same unfinished 3 of 7.
        assertEquals(View.GONE, single.progressView.getVisibility());
    }

    @Test
    public void statusTextWrapsFailuresNamesUnknownReasonsAndShowsPausesAsTheyAre() throws IOException {
        HistoryAdapter.ItemHolder row = bound(HistoryScreenTest.item("r", "row", 1, 2, 1));
        // A failed status wraps its reason in the "Error: HTTP error <reason>" text, shows restart
        // and hides repost.
        adapter.bindStatus(row, new DownloadStatus(DownloadManager.STATUS_FAILED, 1234));
        assertEquals("Error: HTTP error 1234", row.errorView.getText().toString());
        assertEquals(View.VISIBLE, row.restartButton.getVisibility());
        assertEquals(View.GONE, row.repostButton.getVisibility());
        adapter.bindStatus(row, new DownloadStatus(DownloadManager.STATUS_PAUSED, 2));
        // A paused status shows its own text with no "Error: " prefix.
        assertEquals("Paused, waiting for network", row.errorView.getText().toString());
    }

    @Test
    public void restartBeforeTheTrackersFirstPollStillResetsTheRow() throws IOException {
        HistoryAdapter.ItemHolder row = bound(HistoryScreenTest.item("r", "row", 1, 16, 1));
        // The row's media state is 16 and no status has been bound yet. Clicking restart still
        // swaps the restart button for repost straight away.
        row.restartButton.performClick();
        assertEquals(View.GONE, row.restartButton.getVisibility());
        assertEquals(View.VISIBLE, row.repostButton.getVisibility());
    }

    @Test
    public void updatesOfAnItemReachTheRowThatShowsItNotARecycledOne() throws IOException {
        HistoryAdapter.ItemHolder recycled = bound(HistoryScreenTest.item("r", "row", 1, 2, 1));
        // After recycling, the item id no longer maps to that holder.
        adapter.onViewRecycled(recycled);
        assertNull(HistoryAdapter.findHolderByItemId(adapter, "r"));
        HistoryAdapter.ItemHolder shown = (HistoryAdapter.ItemHolder) adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(shown, 0);
        // Binding a new holder to the same position makes it the one the lookup returns, so
        // updates go to the row on screen.
        assertSame(shown, HistoryAdapter.findHolderByItemId(adapter, "r"));
    }
}
