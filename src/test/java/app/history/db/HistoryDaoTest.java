/*
 * Checks the history DAO against the shared Room database in three ways: direct inserts, lookups
 * and deletes; a LiveData list that follows writes made through DbOperationQueue; and the queue
 * going on after one of its operations throws. Direct DAO calls are wrapped in offMain. Queued
 * writes are waited on with until or flushQueue, because they finish at some later point.
 * closeDatabase runs after every test.
 */
package app.history.db;

import static app.db.DbTestSupport.closeDatabase;
import static app.db.DbTestSupport.flushQueue;
import static app.db.DbTestSupport.offMain;
import static app.db.DbTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.db.DbOperationQueue;
import app.media.model.InstagramItem;
import app.media.model.MediaData;
import app.media.task.DeleteItemsTask;
import app.media.task.RemovedItemsTask;
import app.media.task.UpdateItemTask;
import valnonix.apps.instavd.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class HistoryDaoTest {
    @After
    public void close() throws InterruptedException {
        closeDatabase();
    }

    /**
     * One post with two media rows, the second also carrying a video URL, so a lookup by a media
     * URL that is not the image can be checked. The list is a mutable ArrayList.
     */
    static InstagramItem post() {
        return new InstagramItem("POST1", "https://www.instagram.com/p/POST1/", "caption", new ArrayList<>(Arrays.asList(
                new MediaData("POST1", "https://media.example/a_1_n.jpg", null),
                new MediaData("POST1", "https://media.example/b_2_n.jpg", "https://media.example/b_3_n.mp4"))));
    }

    @Test
    public void rowsAreReadBackWithTheirMediaAndDeletedWithThem() throws Exception {
        HistoryDao dao = AppDatabase.getInstance().getHistoryDao();
        InstagramItem item = post();
        offMain(() -> { dao.insertAll(Collections.singletonList(item)); return null; });

        assertEquals(item, offMain(() -> dao.findWithMedia("POST1")));
        assertEquals(Collections.singletonList(item), offMain(dao::getAll));
        // A lookup by the second media's video URL returns the whole item, media included. A URL
        // that no row holds gives null.
        assertEquals(item, offMain(() -> dao.findByUrl("https://media.example/b_3_n.mp4")));
        assertNull(offMain(() -> dao.findByUrl("https://media.example/none.jpg")));

        offMain(() -> { dao.deleteAll(Collections.singletonList(item)); return null; });
        assertNull(offMain(() -> dao.findById("POST1")));
        // Deleting the item also leaves no media rows under its history id.
        assertTrue(offMain(() -> AppDatabase.getInstance().getMediaDataDao().findByHistoryId("POST1")).isEmpty());
    }

    @Test
    public void liveRowsFollowSaveDeleteAndUndo() throws Exception {
        HistoryDaoImpl impl = (HistoryDaoImpl) AppDatabase.getInstance().getHistoryDao();
        // The LiveData runs a raw SELECT over history on the database's own query executor.
        LiveData<List<InstagramItem>> rows = new HistoryLiveData(impl, impl.db.getQueryExecutor(),
                RoomSQLiteQuery.acquire("SELECT * FROM history", 0)).getLiveData();
        // Without an active observer, LiveData never loads, and getValue would stay null.
        rows.observeForever(items -> { });
        // Waits for the first load, an empty list, so that each later wait sees a change caused by
        // a queued task.
        until(() -> rows.getValue() != null && rows.getValue().isEmpty());

        InstagramItem item = post();
        DbOperationQueue.getInstance().enqueue(new UpdateItemTask(item));
        until(() -> rows.getValue().size() == 1 && rows.getValue().get(0).id.equals("POST1"));

        DbOperationQueue.getInstance().enqueue(new DeleteItemsTask(item));
        until(() -> rows.getValue().isEmpty());

        // Queuing the removed item in RemovedItemsTask brings it back, which is the undo of the
        // delete above.
        DbOperationQueue.getInstance().enqueue(new RemovedItemsTask(Collections.singletonList(item)));
        until(() -> rows.getValue().size() == 1);
        // The list can show the row again before the queue has finished its work, so flushQueue
        // runs first and only then are the media rows compared.
        flushQueue();
        assertEquals(item.mediaList, offMain(() -> impl.findWithMedia("POST1")).mediaList);
    }

    @Test
    public void aFailingOperationIsSkippedAndTheRestOfItsBatchStillRuns() throws Exception {
        // The first queued operation throws. The UpdateItemTask queued after it must still store
        // the post, as the final lookup shows.
        DbOperationQueue.getInstance().enqueue(() -> {
            throw new IllegalStateException("failed write");
        });
        DbOperationQueue.getInstance().enqueue(new UpdateItemTask(post()));
        flushQueue();
        assertEquals("POST1", offMain(() -> AppDatabase.getInstance().getHistoryDao().findById("POST1")).id);
    }
}
