/*
 * Helpers shared by the database tests. offMain runs a call on one static worker thread, and
 * flushQueue waits for DbOperationQueue and its transaction. closeDatabase does the same and then
 * drops the singleton. until polls a condition while running the main looper.
 */
package app.db;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import valnonix.apps.instavd.db.AppDatabase;

/**
 * Room refuses the main thread, which is the test thread here: DB reads run on a worker, and the
 * tests wait for the app's background tasks while the main looper runs their results.
 */
public final class DbTestSupport {
    /**
     * A single thread, so the calls a test submits run in order; it lives for the whole test
     * process.
     */
    static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static <T> T offMain(Callable<T> call) throws Exception {
        // A call that throws surfaces as an ExecutionException, and one that takes over 10 s as a
        // TimeoutException.
        return worker.submit(call).get(10, TimeUnit.SECONDS);
    }

    /** Waits until the DB queue has run and committed every operation queued before. */
    public static void flushQueue() throws InterruptedException {
        CountDownLatch marker = new CountDownLatch(1);
        // The marker goes behind every operation queued so far.
        DbOperationQueue.getInstance().enqueue(marker::countDown);
        if (!marker.await(10, TimeUnit.SECONDS)) fail("DB queue is stuck");
        // The marker runs inside its batch's transaction; a transaction of our own begins only once
        // that one has ended (a close before then leaves its connection holding the lock).
        CountDownLatch ended = new CountDownLatch(1);
        worker.execute(() -> {
            // Begins only after the queue's batch transaction has released the database, so
            // returning means that batch is committed.
            AppDatabase.getInstance().runInTransaction(() -> { });
            ended.countDown();
        });
        if (!ended.await(10, TimeUnit.SECONDS)) fail("DB queue is stuck");
    }

    /** Each test has its own app and files: the next one opens its own database. */
    public static void closeDatabase() throws InterruptedException {
        // A poll pass that was running when the history screen stopped still writes: it ends first.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Waits up to 10 s for each such thread; a thread that has already ended returns at
            // once.
            if (thread.getName().equals("HistoryDownloadStatusCheckLooperThread")) thread.join(10000);
        }
        flushQueue();
        AppDatabase.getInstance().close();
        // Cleared so the next getInstance builds a database in the next test's files.
        AppDatabase.INSTANCE = null;
    }

    /**
     * Up to 500 tries, 20 ms apart, which is about 10 s plus looper work; the looper is idled
     * before each check so that results posted by background tasks have run.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }
}
