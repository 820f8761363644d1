/*
 * Exercises the history list end to end. Rows are written to the app database with store(),
 * MasterActivity is built with Robolectric, and the tests click its menu items, buttons, dialogs
 * and popup menus. They then read the bound ItemHolders of the RecyclerView after forcing a
 * layout. DownloadManager runs under the FullCursorDownloadManager shadow from PageDownloaderTest,
 * and setDownload walks its query cursor to set a download's status and byte counts by URL.
 * Preferences are cleared before each test. After each test the activity is destroyed and then the
 * database is closed. The static helpers here are also used by the adapter tests.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.DbTestSupport;
import app.download.page.PageDownloaderTest;
import app.gallery.ui.HistoryAdapter;
import app.history.db.HistoryDao;
import app.history.sort.HistorySortPrefs;
import app.media.model.InstagramItem;
import app.media.model.MediaData;
import app.media.util.MediaUtils;
import app.storage.StoragePaths;
import valnonix.apps.instavd.R;
import valnonix.apps.instavd.activity.GalleryActivity;
import valnonix.apps.instavd.activity.MasterActivity;
import valnonix.apps.instavd.db.AppDatabase;

/**
 * The history screen as MasterActivity shows it, over rows stored in the app's database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDownloaderTest.FullCursorDownloadManager.class)
public class HistoryScreenTest {
    /**
     * The application is used to read started activities and services, popup windows, strings and
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MasterActivity> controller;
    private MasterActivity activity;

    @Before
    public void clearSettings() {
        MediaUtils.preferences.edit().clear().commit();
    }

    @After
    public void closeScreen() throws InterruptedException {
        // controller stays null if a test fails before start() builds the activity, so teardown
        // then only closes the database.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        DbTestSupport.closeDatabase();
    }

    static HistoryDao history() {
        return AppDatabase.getInstance().getHistoryDao();
    }

    /** The stored row with its media, or null. */
    public static InstagramItem stored(String id) {
        try {
            // findWithMedia is called only when findById finds the row, so a deleted row yields
            // null rather than a failed lookup. Checked exceptions become AssertionError, which
            // lets stored() be used inside await conditions, since a BooleanSupplier cannot throw
            // them.
            return DbTestSupport.offMain(() -> history().findById(id) == null ? null : history().findWithMedia(id));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void store(InstagramItem... items) {
        try {
            DbTestSupport.offMain(() -> {
                // All the given rows are inserted in one insertAll call, on a thread other than
                // the main one.
                history().insertAll(Arrays.asList(items));
                return null;
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A stored row; state 8 is a finished download, whose files are written. The image URLs end
     * in "/jpg", so the files are named "<hash>.jpg".
     */
    public static InstagramItem item(String id, String text, long time, int state, int mediaCount) throws IOException {
        List<MediaData> media = new ArrayList<>();
        for (int i = 0; i < mediaCount; i++) {
            // Each media entry gets its own URL, such as ".../c0/jpg" and ".../c1/jpg" for item
            // "c" with two media, so the media of one item map to different files. The video URL
            // is empty.
            MediaData data = new MediaData(id, "https://cdn.example/" + id + i + "/jpg", "");
            data.imageState = state;
            // Only finished entries get a file on disk. The parent directories are created first,
            // then one byte is written so the file exists, and the delete tests check that it is
            // removed later.
            if (state == 8) {
                data.getImageFile().getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(data.getImageFile())) {
                    out.write(1);
                }
            }
            media.add(data);
        }
        InstagramItem item = new InstagramItem(id, "https://www.instagram.com/p/" + id + "/", text, media);
        // lastUpdateTime is the value the date sort orders by, newest first.
        item.lastUpdateTime = time;
        return item;
    }

    public static void await(BooleanSupplier condition) {
        try {
            // until waits for the condition to hold. An interruption is rethrown as
            // AssertionError, so callers do not have to declare it.
            DbTestSupport.until(condition);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private HistoryAdapter start(InstagramItem... items) {
        // Rows are stored before the activity is built so that its first load finds them.
        store(items);
        controller = Robolectric.buildActivity(MasterActivity.class).setup();
        activity = controller.get();
        HistoryAdapter adapter = activity.fragment.adapter;
        // The adapter fills allItems asynchronously, so the test waits until every stored row has
        // arrived.
        await(() -> adapter.allItems.size() == items.length);
        // Draining the started activities here makes every later getNextStartedActivity call
        // return only an intent caused by the test's own clicks.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the start's own activities (the tutorial on a first launch) are not this screen's
        }
        return adapter;
    }

    /** The bound download rows from top to bottom, after a layout pass. */
    private List<HistoryAdapter.ItemHolder> rows() {
        // Posted work on the main looper runs first, so pending updates reach the views before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.historyListView);
        // An exact 480 by 20000 pixel size is tall enough for every row to be laid out as a child
        // view, so the child order gives the rows from top to bottom.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<HistoryAdapter.ItemHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // Children of any other holder type are skipped.
            if (holder instanceof HistoryAdapter.ItemHolder) {
                rows.add((HistoryAdapter.ItemHolder) holder);
            }
        }
        return rows;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (HistoryAdapter.ItemHolder row : rows()) {
            titles.add(row.titleView.getText().toString());
        }
        return titles;
    }

    private HistoryAdapter.ItemHolder row(String title) {
        // Each call lays the list out again, so the holder returned is the one currently showing
        // that title.
        for (HistoryAdapter.ItemHolder row : rows()) {
            if (row.titleView.getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void listsStoredRowsInTheSavedOrderAndSortsByName() throws IOException {
        InstagramItem failed = item("c", "cherry", 2, 16, 1);
        // With media state 16 and this error code set, the row is expected to read "Error: Not
        // enough space".
        failed.mediaList.get(0).errorCode = 1006;
        start(item("a", "banana", 1, 8, 1), item("b", "apple", 3, 8, 1), failed);

        // The default order is newest first: apple (3), cherry (2), banana (1).
        assertEquals(Arrays.asList("apple", "cherry", "banana"), titles());
        HistoryAdapter.ItemHolder cherry = row("cherry");
        assertEquals("Error: Not enough space", cherry.errorView.getText().toString());
        assertEquals(View.VISIBLE, cherry.restartButton.getVisibility());
        assertEquals(View.GONE, row("apple").restartButton.getVisibility());
        // The thumbnail is loaded asynchronously, so the test waits for it instead of asserting
        // right away.
        await(() -> row("apple").thumbnail.getDrawable() != null);

        shadowOf(activity).clickMenuItem(R.id.sortByName);
        assertEquals(Arrays.asList("apple", "banana", "cherry"), titles());
        // Sorting by name also saves the choice in HistorySortPrefs.
        assertEquals(HistorySortPrefs.SortOrder.TITLE_LEXICOGRAPHICAL, HistorySortPrefs.getSortOrder());
    }

    @Test
    public void searchFiltersByTitleAndClosingRestoresListAndToolbar() throws IOException {
        HistoryAdapter adapter = start(item("a", "Banana bread", 1, 8, 1), item("b", "apple", 3, 8, 1));

        shadowOf(activity).clickMenuItem(R.id.search);
        View toolbar = activity.findViewById(R.id.toolbar);
        View overlay = activity.findViewById(R.id.toolbarOverlay);
        // Opening the search hides the toolbar and shows the overlay that holds the search field.
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        EditText field = adapter.getMediaAdapter().getSearchField();
        // "BAN" matches "Banana bread" whatever the case, and apple is filtered out.
        field.setText("BAN");
        assertEquals(Arrays.asList("Banana bread"), titles());

        activity.findViewById(R.id.cancelButton).performClick();
        // Cancelling clears the filter, which brings back both rows newest first, and it restores
        // the toolbar and hides the overlay.
        assertEquals(Arrays.asList("apple", "Banana bread"), titles());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void addDialogRejectsEmptyAndNonPostTextAndStartsTheDownloadOfAPostLink() throws IOException {
        start();
        activity.findViewById(R.id.addDownloadButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputLayout layout = dialog.findViewById(R.id.urlInputLayout);
        EditText url = dialog.findViewById(R.id.url);
        String error = app.getString(R.string.historyAddDownloadDialogInvalidLinkErrorMsg);

        // The empty field and plain words both set the invalid-link error on the input layout, and
        // the dialog stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(error, String.valueOf(layout.getError()));
        url.setText("just some words");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(error, String.valueOf(layout.getError()));
        assertTrue(dialog.isShowing());

        // Services started earlier are cleared, so the next started service can only come from
        // this click.
        shadowOf(app).clearStartedServices();
        url.setText("https://www.instagram.com/p/ABC123/");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        // A post link starts the download service with the start action and the link as an extra,
        // and the dialog closes.
        assertEquals("ACTION_START_DOWNLOAD", service.getAction());
        assertEquals("https://www.instagram.com/p/ABC123/", service.getStringExtra("DOWNLOAD_URL_PARAM"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rowOpensRestartsRepostsAndDeletesWithUndo() throws IOException {
        InstagramItem paused = item("p", "paused", 1, 4, 1);
        InstagramItem single = item("s", "single", 3, 8, 1);
        start(single, item("c", "carousel", 2, 8, 2), paused);

        // A row with one media opens its image file directly with ACTION_VIEW, and the URI ends in
        // that file's name.
        row("single").contentView.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith(single.getFirstMedia().getImageFile().getName()));
        // A row with several media opens GalleryActivity instead, passing the whole item with both
        // of its media entries.
        row("carousel").contentView.performClick();
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, ((InstagramItem) gallery.getSerializableExtra("HISTORY_ITEM_PARAM")).getMediaCount());

        shadowOf(app).clearStartedServices();
        // Restart sends the row's id and post URL to the service and then shows repost in place of
        // restart.
        row("paused").restartButton.performClick();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_RESTART_DOWNLOAD", restart.getAction());
        assertEquals("p", restart.getStringExtra("HISTORY_ITEM_ID_PARAM"));
        assertEquals(paused.url, restart.getStringExtra("HISTORY_ITEM_URL_PARAM"));
        assertEquals(View.VISIBLE, row("paused").repostButton.getVisibility());

        // Repost sends ACTION_SEND aimed at the post app's package.
        row("single").repostButton.performClick();
        Intent repost = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals("com.instagram.android", repost.getPackage());

        HistoryAdapter adapter = activity.fragment.adapter;
        // Delete removes the row from the list and the stored row from the database, while a
        // snackbar offers undo.
        row("single").deleteButton.performClick();
        await(() -> !titles().contains("single") && stored("s") == null);
        Snackbar snackbar = adapter.undoState.snackbar;
        // Undo brings the row back, and the image file still exists because it has not been
        // deleted yet.
        snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        await(() -> titles().contains("single"));
        assertTrue(single.getFirstMedia().getImageFile().exists());

        row("single").deleteButton.performClick();
        await(() -> !titles().contains("single"));
        // Once the snackbar is dismissed and the looper has run for a second, the image file is
        // deleted.
        adapter.undoState.snackbar.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> !single.getFirstMedia().getImageFile().exists());
    }

    @Test
    public void moreMenuOpensInInstagramCopiesAndShares() throws IOException {
        // The caption "nice #a #b, ok" holds two tags, so all three copy entries are available.
        start(item("t", "nice #a #b, ok", 1, 8, 1));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        String[] copied = new String[3];
        int[] entries = {R.id.moreActionsCopyUrl, R.id.moreActionsCopyText, R.id.moreActionsCopyTags};
        for (int i = 0; i < entries.length; i++) {
            // The popup is opened again for each entry because clicking an entry closes it.
            row("nice #a #b, ok").moreButton.performClick();
            View menu = shadowOf(app).getLatestPopupWindow().getContentView();
            menu.findViewById(entries[i]).performClick();
            // Every copied clip carries the app's package name as its label.
            assertEquals(app.getPackageName(), String.valueOf(clipboard.getPrimaryClip().getDescription().getLabel()));
            copied[i] = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
        }
        // Copying tags turns "nice #a #b, ok" into "#a #b,", which keeps the comma after the last
        // tag.
        assertEquals(Arrays.asList("https://www.instagram.com/p/t/", "nice #a #b, ok", "#a #b,"), Arrays.asList(copied));
        assertEquals(app.getString(R.string.historyMoreActionsTagsWereCopiedToClipBoard), ShadowToast.getTextOfLatestToast());

        row("nice #a #b, ok").moreButton.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.moreActionsOpenInInstagram).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("https://www.instagram.com/p/t/", view.getDataString());
        assertEquals("com.instagram.android", view.getPackage());

        row("nice #a #b, ok").moreButton.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.moreActionsShare).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the real ACTION_SEND.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the caption, a newline and the post URL, and the media is attached as
        // EXTRA_STREAM.
        assertEquals("nice #a #b, ok\nhttps://www.instagram.com/p/t/", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void copyTagsIsOfferedOnlyWhenAHashPrecedesTheLastCharacter() throws IOException {
        // In "ends with #" the only # is the last character. In "#tag" the # is at index 0, before
        // the last character.
        start(item("a", "ends with #", 1, 8, 1), item("b", "#tag", 2, 8, 1));
        row("ends with #").moreButton.performClick();
        assertEquals(View.GONE, shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.moreActionsCopyTags).getVisibility());
        row("#tag").moreButton.performClick();
        assertEquals(View.VISIBLE, shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.moreActionsCopyTags).getVisibility());
    }

    @Test
    public void deleteSweepSelectsDeletesSelectedAndLeavesTheMode() throws Exception {
        InstagramItem gone = item("g", "gone", 1, 8, 1);
        HistoryAdapter adapter = start(gone, item("k", "kept", 2, 8, 1));
        // Undo is turned off, so deleting the selected rows removes their rows and files without
        // waiting for a snackbar.
        StoragePaths.prefs.preferences.edit().putBoolean("showDeleteUndo", false).commit();

        shadowOf(activity).clickMenuItem(R.id.deleteSweepStart);
        assertEquals(View.VISIBLE, row("gone").checkBox.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.deleteSelected);
        // With nothing selected, deleting only shows a toast.
        assertEquals(app.getString(R.string.historyViewNoItemsSelected), ShadowToast.getTextOfLatestToast());

        // Select all works as a toggle: the first click selects both rows and the second clears
        // the selection.
        shadowOf(activity).clickMenuItem(R.id.selectAll);
        assertEquals(2, adapter.selectedItems.size());
        shadowOf(activity).clickMenuItem(R.id.selectAll);
        assertEquals(0, adapter.selectedItems.size());

        // The checkbox selects only "gone". Deleting removes its stored row, its media rows and
        // its file.
        row("gone").checkBox.performClick();
        shadowOf(activity).clickMenuItem(R.id.deleteSelected);
        assertEquals(Arrays.asList("kept"), titles());
        await(() -> stored("g") == null
                && !gone.getFirstMedia().getImageFile().exists());
        DbTestSupport.flushQueue();
        assertTrue(DbTestSupport.offMain(() -> AppDatabase.getInstance().getMediaDataDao().findByHistoryId("g")).isEmpty());
        // After deleting, the adapter leaves the selection mode.
        assertEquals(HistoryAdapter.DisplayMode.NORMAL_DISPLAY, adapter.displayMode);

        shadowOf(activity).clickMenuItem(R.id.deleteSweepStart);
        row("kept").checkBox.performClick();
        // Ending the mode without deleting clears the selection and hides the checkboxes again.
        shadowOf(activity).clickMenuItem(R.id.deleteSweepEnd);
        assertTrue(adapter.selectedItems.isEmpty());
        assertEquals(View.GONE, row("kept").checkBox.getVisibility());
    }

    @Test
    public void openInstagramLaunchesTheAppWhenInstalledElseToasts() throws IOException {
        start();
        // While no launcher activity is known for the post app's package, the menu item only shows
        // a toast and starts nothing.
        shadowOf(activity).clickMenuItem(R.id.openInstagram);
        assertEquals(app.getString(R.string.instagramAppNotFound), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());


        ComponentName main = new ComponentName("com.instagram.android", "com.instagram.Main");
        // A MAIN/LAUNCHER activity is registered in the shadow package manager, and after that the
        // same menu item starts that component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        shadowOf(activity).clickMenuItem(R.id.openInstagram);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /** Sets the system's side of the download of url; returns its id. */
    private long setDownload(String url, int status, long bytesSoFar) {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                // Each download in the cursor is matched against url through its shadow request's
                // URI. The first match is changed and its id returned.
                ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
                if (request.getUri().toString().equals(url)) {
                    request.setStatus(status);
                    request.setBytesSoFar(bytesSoFar);
                    // A total size of 100 makes bytesSoFar a percentage, so 50 reads as half done.
                    request.setTotalSize(100);
                    return id;
                }
            }
        }
        throw new AssertionError("no download of " + url);
    }

    @Test
    public void startedScreenShowsLiveProgressAndStatusAndACompletedDownloadUpdatesTheRow() throws IOException {
        // The media state 1000 is not a finished one, so no files are written for this two-media
        // item.
        InstagramItem carousel = item("d", "downloading", 1, 1000, 2);
        start(carousel);
        // enqueueDownloads hands both media to the system DownloadManager, after which the stored
        // row reports them as unfinished.
        carousel.enqueueDownloads();
        await(() -> !stored("d").isAllFinished());
        String first = carousel.mediaList.get(0).imageUrl;
        String second = carousel.mediaList.get(1).imageUrl;
        setDownload(first, DownloadManager.STATUS_RUNNING, 50);
        setDownload(second, DownloadManager.STATUS_FAILED, 25);

        // Moving the main looper ahead by one second lets the screen pick up the new download
        // states.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> rows().size() == 1 && rows().get(0).progressView.getVisibility() == View.VISIBLE
                && rows().get(0).errorView.getVisibility() == View.VISIBLE);
        HistoryAdapter.ItemHolder row = rows().get(0);
        // The ring shows the combined share: (50 + 25) of 200 bytes is 37.5%.
        assertEquals(37.5f, row.progressView.progress, 0.01f);
        // setDownload sets no reason, so the failed download reports reason 0 and the text reads
        // "HTTP error 0".
        assertEquals("Error: HTTP error 0", row.errorView.getText().toString());
        assertEquals(View.VISIBLE, row.restartButton.getVisibility());

        setDownload(first, DownloadManager.STATUS_SUCCESSFUL, 100);
        long id = setDownload(second, DownloadManager.STATUS_SUCCESSFUL, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> stored("d").isAllDownloaded());
        // The completion broadcast carries only the second download's id, and it arrives after the
        // database already marks every media as downloaded.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The holder captured earlier is updated in place: the error and the ring are hidden and
        // repost is shown.
        await(() -> row.errorView.getVisibility() == View.GONE && row.repostButton.getVisibility() == View.VISIBLE
                && row.progressView.getVisibility() == View.GONE);
    }
}
