/*
 * Runs PageDownloader against a local server with Robolectric's DownloadManager and the Room
 * database. Each test queues a post with QueueDownloadTask, waits for the request count and the
 * toast, flushes the DB queue and reads the stored rows. complete plays the system's side of a
 * download: it sets the status, writes the file and sends the broadcast that the registered
 * receiver handles. closeDatabase in teardown lets the next test open a fresh database.
 */
package app.download.page;

import static app.db.DbTestSupport.closeDatabase;
import static app.db.DbTestSupport.flushQueue;
import static app.db.DbTestSupport.offMain;
import static app.db.DbTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.core.common.pinlock.store.SharedPreferencesPinStore;
import app.media.model.InstagramItem;
import app.media.model.MediaData;
import app.media.util.MediaUtils;
import app.pinlock.PinManager;
import valnonix.apps.instavd.R;
import valnonix.apps.instavd.db.AppDatabase;
import vendor.example.NoticeServer;

@RunWith(RobolectricTestRunner.class)
public class PageDownloaderTest {
    Application app;
    DownloadManager dm;
    NoticeServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The server is built on the /pages folder of the test resources.
        server = new NoticeServer(new File(getClass().getResource("/pages").toURI()));
        // The receiver is registered as the app's service does.
        app.registerReceiver(new PageDownloader(app).completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @After
    public void stopServer() throws InterruptedException {
        // Each test starts its own server, so each must stop it.
        server.stop();
        closeDatabase();
    }

    @Test
    public void downloadsImageVideoAndCarouselPosts() throws Exception {
        // Request counts add up within a test: IMG1 makes 1, VID1 adds 2 (the video and its image)
        // for 3, and CAR1 adds 3 for 6.
        InstagramItem image = download("IMG1", 1);
        // The caption is stored as text, with its line breaks.
        assertEquals("Sunset & sea\n#beach\n", image.text);
        MediaData widest = image.mediaList.get(0);
        // The stored URL keeps its query string.
        assertEquals("https://media.example/p/333_444_n.jpg?x=1", widest.imageUrl);
        assertTrue(widest.imageFileName.endsWith(".jpg"));
        // The DownloadManager request writes to the file that the row names.
        assertEquals(Uri.fromFile(widest.getImageFile()), destination(widest.imageUrl));
        // The row stays pending until a completion broadcast arrives.
        assertEquals(DownloadManager.STATUS_PENDING, widest.imageState);

        MediaData video = download("VID1", 3).mediaList.get(0);
        assertTrue(video.videoFileName.endsWith(".mp4"));
        assertEquals(Uri.fromFile(video.getVideoFile()), destination(video.videoUrl));
        assertEquals(Uri.fromFile(video.getImageFile()), destination(video.imageUrl));

        InstagramItem carousel = download("CAR1", 6);
        assertEquals(2, carousel.mediaList.size());
        // The first carousel item is an image only; the second carries the video.
        assertFalse(carousel.mediaList.get(0).hasVideo());
        assertEquals("https://media.example/c/300_301_n.mp4?x=1", carousel.mediaList.get(1).videoUrl);
    }

    @Test
    public void knownPostsMissingPagesPagesWithoutMediaAndNoServerOnlyShowTheirMessage() throws Exception {
        // After one stored post, each case below ends with its own toast and enqueues nothing new.
        download("IMG1", 1);
        fetch("IMG1", R.string.appServiceAlreadyDownloadedMsg);
        fetch("GONE", R.string.appServiceErrorPageNotFoundMsg);
        fetch("TXT1", R.string.appServicePageParseFailedMsg);
        // With the server gone, the page fetch itself fails.
        server.stop();
        fetch("VID1", R.string.appServicePageDownloadFailedMsg);
        // Only IMG1's single request was ever made.
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void withThePinLockOnNewDownloadsGetHiddenNames() throws Exception {
        // A stored PIN turns the lock on; the static store is cleared in the finally block so
        // other tests run unlocked.
        SharedPreferencesPinStore store = new SharedPreferencesPinStore(app);
        store.storePin("1234");
        PinManager.store = store;
        try {
            MediaData video = download("VID1", 2).mediaList.get(0);
            // Only the video gets the hidden ".plc_" name; the image keeps a plain one.
            assertTrue(video.videoFileName.startsWith(".plc_"));
            assertFalse(video.imageFileName.startsWith(".plc_"));
            assertEquals(Uri.fromFile(video.getVideoFile()), destination(video.videoUrl));
        } finally {
            PinManager.store = null;
        }
    }

    @Test
    public void finishedDownloadUpdatesTheRowAndCountsAPositiveAction() throws Exception {
        MediaData media = download("IMG1", 1).mediaList.get(0);
        // Read before the broadcast, so the test checks the change rather than the absolute count.
        long positiveActions = positiveActions();
        complete(media.imageUrl, DownloadManager.STATUS_SUCCESSFUL, R.string.appServicePageDownloadFinishedMsg);
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, stored(media).imageState);
        // One success adds exactly one to the RateUs counter.
        assertEquals(positiveActions + 1, positiveActions());
    }

    @Test
    public void pausedAndFailedDownloadsAreStoredAndReported() throws Exception {
        MediaData image = download("IMG1", 1).mediaList.get(0);
        long positiveActions = positiveActions();
        // A paused download is stored and reported with its own message.
        complete(image.imageUrl, DownloadManager.STATUS_PAUSED, R.string.appServicePageDownloadPausedMsg);
        assertEquals(DownloadManager.STATUS_PAUSED, stored(image).imageState);

        InstagramItem carousel = download("CAR1", 4);
        MediaData first = carousel.mediaList.get(0);
        // The later item finishes first; the stored rows keep the post's order.
        complete(carousel.mediaList.get(1).videoUrl, DownloadManager.STATUS_FAILED, R.string.appServicePageDownloadFailedMsg);
        complete(first.imageUrl, DownloadManager.STATUS_FAILED, R.string.appServicePageDownloadFailedMsg);
        assertEquals(DownloadManager.STATUS_FAILED, stored(first).imageState);
        // findWithMedia's first media is still the first item's image after the out-of-order
        // completions.
        assertEquals(first.imageUrl, offMain(() -> AppDatabase.getInstance().getHistoryDao().findWithMedia("CAR1")).getFirstMedia().imageUrl);
        // Neither paused nor failed downloads count as positive actions.
        assertEquals(positiveActions, positiveActions());
    }

    /**
     * Every DownloadManager query in this test goes through the complete cursor below.
     */
    @Test
    @Config(shadows = FullCursorDownloadManager.class)
    public void restartDeletesTheFailedFilesAndEnqueuesAgain() throws Exception {
        InstagramItem item = download("IMG1", 1);
        MediaData media = item.mediaList.get(0);
        // Kept to show that the restart makes a new request instead of reusing this one.
        long failedId = idOf(media.imageUrl);
        complete(media.imageUrl, DownloadManager.STATUS_FAILED, R.string.appServicePageDownloadFailedMsg);
        // The file that complete wrote is there before the restart.
        assertTrue(media.getImageFile().exists());

        // Clears earlier toasts, so the wait below sees the restart's own start message.
        ShadowToast.reset();
        new PageDownloader.ResetPageTask(item.id, item.url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        until(() -> showed(R.string.appServiceDownloadStartMsg));
        // Lets the reset's row updates commit before they are read.
        flushQueue();
        assertFalse(media.getImageFile().exists());
        // Still one request: the failed one is gone, and a new one took its place.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertNotEquals(failedId, idOf(media.imageUrl));
        // The row is back to pending.
        assertEquals(DownloadManager.STATUS_PENDING, stored(media).imageState);
    }

    /**
     * requestsAfter is the running total for the test, not the count this post adds; both the
     * count and the start toast must appear before the rows are read.
     */
    InstagramItem download(String code, int requestsAfter) throws Exception {
        new PageDownloader.QueueDownloadTask(server.url("/instagram.com/p/" + code)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        until(() -> shadowOf(dm).getRequestCount() == requestsAfter && showed(R.string.appServiceDownloadStartMsg));
        flushQueue();
        return offMain(() -> AppDatabase.getInstance().getHistoryDao().findWithMedia(code));
    }

    void fetch(String code, int message) throws InterruptedException {
        // Reset first, so a message from an earlier call can't end the wait.
        ShadowToast.reset();
        new PageDownloader.QueueDownloadTask(server.url("/instagram.com/p/" + code)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Only the toast is awaited; no request count or row is checked here.
        until(() -> showed(message));
    }

    /** The stored row of a media. */
    MediaData stored(MediaData media) throws Exception {
        // Flushed first, so the rows read reflect every queued update.
        flushQueue();
        // The rows are matched by imageUrl; the result is null when none has it.
        for (MediaData row : offMain(() -> AppDatabase.getInstance().getMediaDataDao().findByHistoryId(media.id))) {
            if (row.imageUrl.equals(media.imageUrl)) return row;
        }
        return null;
    }

    /** The system's part of a download: the file is written, the status set and the broadcast sent. */
    void complete(String url, int status, int message) throws Exception {
        // Looked up by URL through DownloadManager.query.
        long id = idOf(url);
        ShadowToast.reset();
        // Sets the status on the request that the shadow keeps for this id.
        shadowOf(request(url)).setStatus(status);
        File file = new File(destination(url).getPath());
        // The destination's folder may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any content will do; the restart test only checks that the file exists and is then
            // deleted.
            out.write(new byte[] {1, 2, 3});
        }
        // Carries the download id that the receiver is sent.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Waits for the receiver's toast, then for its DB writes.
        until(() -> showed(message));
        flushQueue();
    }

    long positiveActions() {
        // Read from the RateUs preferences; 0 before any positive action.
        return MediaUtils.application.getSharedPreferences("RateUs", Context.MODE_PRIVATE).getLong("POSITIVE_ACTION_KEY", 0);
    }

    boolean showed(int message) {
        return ShadowToast.showedToast(app.getString(message));
    }

    DownloadManager.Request request(String url) {
        // The shadow's record of the request with this URL's id.
        return shadowOf(dm).getRequest(idOf(url));
    }

    Uri destination(String url) {
        return shadowOf(request(url)).getDestination();
    }

    /**
     * Scans every download in order and returns the first id whose URI equals url, or -1.
     */
    long idOf(String url) {
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            while (c.moveToNext()) {
                if (url.equals(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)))) {
                    return c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                }
            }
        }
        return -1;
    }

    /** Robolectric's download cursor lacks isAfterLast, which a real one has; this one is complete. */
    @Implements(DownloadManager.class)
    public static class FullCursorDownloadManager extends ShadowDownloadManager {
        /**
         * The columns are copied by type; INTS, then LONGS, then TEXTS is also the column order of
         * the result.
         */
        static final String[] INTS = {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON};
        static final String[] LONGS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR};
        static final String[] TEXTS = {DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_DESCRIPTION,
                DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI};

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The original cursor's rows are copied into a MatrixCursor, which has isAfterLast.
            Cursor rows = super.query(query);
            MatrixCursor result = new MatrixCursor(concat(INTS, LONGS, TEXTS));
            while (rows.moveToNext()) {
                MatrixCursor.RowBuilder row = result.newRow();
                // Values are added in the same order as the column names from concat, so each
                // lands in its own column.
                for (String column : INTS) row.add(rows.getInt(rows.getColumnIndex(column)));
                for (String column : LONGS) row.add(rows.getLong(rows.getColumnIndex(column)));
                for (String column : TEXTS) row.add(rows.getString(rows.getColumnIndex(column)));
            }
            // Closed here, since only the copy is returned.
            rows.close();
            return result;
        }

        /**
         * Joins the arrays in argument order.
         */
        static String[] concat(String[]... parts) {
            java.util.List<String> all = new java.util.ArrayList<>();
            for (String[] part : parts) all.addAll(java.util.Arrays.asList(part));
            return all.toArray(new String[0]);
        }
    }
}
