/*
 * Round-trips stored media file names through two migrations against the app database under
 * Robolectric. First one post with two media entries is inserted, and
 * RemotePathResolver.migrateMediaPaths prefixes each entry's primary file name with ".plc_". Then
 * PlcPathStripper.migrateMediaPaths removes that prefix, and the stored rows must equal the
 * originals again. Each database step runs through offMain, and each read follows a flushQueue
 * call.
 */
package app.download.path;

import static app.db.DbTestSupport.closeDatabase;
import static app.db.DbTestSupport.flushQueue;
import static app.db.DbTestSupport.offMain;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.history.db.HistoryDao;
import app.media.model.InstagramItem;
import app.media.model.MediaData;
import valnonix.apps.instavd.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class MediaPathMigratorTest {
    @After
    public void close() throws InterruptedException {
        closeDatabase();
    }

    @Test
    public void hidingAndUnhidingRewriteThePrimaryFileNames() throws Exception {
        // The first entry has only an image and the second has both an image and a video, which
        // decides which file name each migration treats as primary.
        MediaData image = new MediaData("POST1", "https://media.example/a_1_n.jpg", null);
        MediaData video = new MediaData("POST1", "https://media.example/b_2_n.jpg", "https://media.example/b_3_n.mp4");
        HistoryDao dao = AppDatabase.getInstance().getHistoryDao();
        offMain(() -> {
            dao.insertAll(Collections.singletonList(new InstagramItem("POST1", "url", "", Arrays.asList(image, video))));
            new RemotePathResolver(null).migrateMediaPaths();
            return null;
        });
        flushQueue();
        List<MediaData> hidden = offMain(() -> dao.findWithMedia("POST1")).mediaList;
        // The image-only entry has the prefix on its image name, while the entry with a video has
        // it on the video name and keeps its image name unchanged.
        assertEquals(".plc_" + image.imageFileName, hidden.get(0).imageFileName);
        assertEquals(image.videoFileName, hidden.get(0).videoFileName);
        assertEquals(video.imageFileName, hidden.get(1).imageFileName);
        assertEquals(".plc_" + video.videoFileName, hidden.get(1).videoFileName);

        offMain(() -> {
            new PlcPathStripper(null).migrateMediaPaths();
            return null;
        });
        flushQueue();
        // After stripping, the stored media list compares equal to the two original objects, in
        // the order they were inserted.
        assertEquals(Arrays.asList(image, video), offMain(() -> dao.findWithMedia("POST1")).mediaList);
    }
}
