/*
 * Runs DirectoryCoderTask both ways on a downloads folder. With a DecodeScanner and a
 * RemotePathResolver, the media file gets a .plc_ prefix. With an EncodeScanner and a
 * PlcPathStripper, the prefix is removed again. Each run renames the file on disk, leaves .nomedia
 * alone, updates the file name stored in the media row, and sends one ACTION_UPDATE_ALL_MEDIA_DATA
 * local broadcast. closeDatabase runs after the test.
 */
package app.storage;

import static app.db.DbTestSupport.closeDatabase;
import static app.db.DbTestSupport.flushQueue;
import static app.db.DbTestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import app.download.path.MediaPathMigrator;
import app.download.path.PlcPathStripper;
import app.download.path.RemotePathResolver;
import app.history.db.HistoryDao;
import app.media.MediaScanner;
import app.media.model.InstagramItem;
import app.media.model.MediaData;
import valnonix.apps.instavd.application.MyApplication;
import valnonix.apps.instavd.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class HiddenFilesTest {

	@After
	public void close() throws InterruptedException {
		closeDatabase();
	}

	/** Runs the coder task as the settings screen does and waits for its end. */
	static void code(File dir, DirectoryCoder.FileScanner scanner, MediaPathMigrator migrator) throws Exception {
		// get blocks until the background work ends. The main looper is then run so the task's
		// completion step runs, and flushQueue waits for the database writes it queued.
		new DirectoryCoder.DirectoryCoderTask(RuntimeEnvironment.getApplication(), dir.getPath(), scanner, migrator)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
		shadowOf(Looper.getMainLooper()).idle();
		flushQueue();
	}

	@Test
	public void hidingAndUnhidingRenameTheFilesAndTheStoredNamesAndReloadTheList() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MediaScanner scanner = MyApplication.instance.getCacheManager();
		AtomicInteger reloads = new AtomicInteger();
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				reloads.incrementAndGet();
			}
		}, new IntentFilter("ACTION_UPDATE_ALL_MEDIA_DATA"));
		MediaData image = new MediaData("POST1", "https://media.example/a_1_n.jpg", null);
		HistoryDao dao = AppDatabase.getInstance().getHistoryDao();
		offMain(() -> {
			// The history row's media file name matches the file created in the folder below, so
			// the rename can be traced in the database.
			dao.insertAll(Collections.singletonList(new InstagramItem("POST1", "url", "", Collections.singletonList(image))));
			return null;
		});
		File dir = new File(context.getFilesDir(), "downloads");
		dir.mkdirs();
		assertTrue(new File(dir, image.imageFileName).createNewFile());
		assertTrue(new File(dir, ".nomedia").createNewFile());

		// The same object serves as the scanner's path mapper and as the migrator of the stored
		// names.
		RemotePathResolver resolver = new RemotePathResolver(null);
		code(dir, new DirectoryCoder.DecodeScanner(scanner, dir.getPath(), resolver), resolver);
		assertTrue(new File(dir, ".plc_" + image.imageFileName).exists());
		assertTrue(new File(dir, ".nomedia").exists());
		// .nomedia keeps its name, so the folder still holds exactly two entries.
		assertEquals(2, dir.list().length);
		assertEquals(".plc_" + image.imageFileName, offMain(() -> dao.findWithMedia("POST1")).mediaList.get(0).imageFileName);
		// Each run sends one broadcast, so the count reads 1 after the first run and 2 after the
		// second.
		assertEquals(1, reloads.get());

		PlcPathStripper stripper = new PlcPathStripper(null);
		code(dir, new DirectoryCoder.EncodeScanner(scanner, dir.getPath(), stripper), stripper);
		assertTrue(new File(dir, image.imageFileName).exists());
		assertEquals(2, dir.list().length);
		assertEquals(image.imageFileName, offMain(() -> dao.findWithMedia("POST1")).mediaList.get(0).imageFileName);
		assertEquals(2, reloads.get());
	}
}
