/*
 * Runs database operations on one background thread and groups whatever is pending into a single
 * Room transaction. Callers get the shared instance through getInstance, which refuses to work
 * until databaseAccess is set, and pass Operation objects to enqueue. The worker thread waits on
 * the queue, drains everything pending and executes the batch inside one transaction. If any
 * operation throws, the transaction ends without being marked successful, and the whole batch is
 * replayed one operation at a time outside a transaction.
 */
package app.db;

import android.os.Process;

import androidx.room.RoomDatabase;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import valnonix.apps.instavd.db.AppDatabase;

/**
 * Object that queues DB operations to be executed in batches.
 */
public class DbOperationQueue extends Thread {

    public static final String TAG = DbOperationQueue.class.getSimpleName();
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still produce a
     * single worker.
     */
    public static DbOperationQueue instance;
    /**
     * Only checked for null in getInstance; setting it is the precondition for getting the queue.
     */
    public static DatabaseAccess databaseAccess;

    /**
     * Created without a capacity, so put waits only if Integer.MAX_VALUE operations are pending.
     * It is filled on caller threads and emptied by the worker thread.
     */
    public LinkedBlockingQueue<Operation> queue = new LinkedBlockingQueue<>();

    public interface DatabaseAccess {
    }

    public interface Operation {
        void execute();
    }

    /**
     * Starts the thread at once, so processing begins as soon as an instance exists.
     */
    public DbOperationQueue() {
        start();
    }

    public static synchronized DbOperationQueue getInstance() {
        if (databaseAccess == null) {
            // Catch null pointer exception due to unset database access early to prevent hard to trace errors
            throw new RuntimeException("Room database access must be set before scheduling operations");
        }

        if (instance == null) {
            instance = new DbOperationQueue();
        }
        return instance;
    }

    public void enqueue(Operation operation) {
        try {
            // If the calling thread is interrupted while putting, the operation is dropped and
            // only logged.
            queue.put(operation);
        } catch (InterruptedException e) {
            Logger.debug(TAG, "Can't add DB operation - interrupted");
        }
    }

    /**
     * Runs operations in list order and stops at the first exception, which propagates to
     * processQueue.
     */
    public final void executeBatch(List<Operation> operations) {
        for (Operation operation : operations) {
            operation.execute();
        }
    }

    public final void processQueue() throws InterruptedException {

        // Only a logging threshold: a batch of this size or more is still executed in full.
        final int LIMIT = 50;

        //noinspection InfiniteLoopStatement
        while (true) {

            ArrayList<Operation> operations = new ArrayList<>(queue.size());

            // Wait till anything is added to the queue
            Operation operation = queue.take();
            // take has already blocked until at least one operation exists, and drainTo moves
            // every other pending one without waiting, so a batch is never empty. For example,
            // with three operations queued, take returns the first and drainTo moves the other
            // two.
            queue.drainTo(operations);

            ArrayList<Operation> batch = new ArrayList<>(operations.size() + 1);
            // The taken operation goes first, so the batch keeps the order in which operations
            // were queued.
            batch.add(operation);
            batch.addAll(operations);

            boolean executeOneByOne = false;
            RoomDatabase db = AppDatabase.getInstance();
            try {
                if (batch.size() >= LIMIT) {
                    Logger.verbose(TAG, "Possible db operations overload. Pending operations: " + batch.size());
                }

                // Marked successful only if every operation returns normally. An exception skips
                // setTransactionSuccessful, so endTransaction rolls back the work already done in
                // this batch.
                db.beginTransaction();
                executeBatch(batch);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(TAG, "Can't execute operations in batch transaction. Fallback to one by one execution.", e);
                executeOneByOne = true;
            } finally {
                try {
                    // Runs on both paths, so the transaction is closed before any one-by-one
                    // replay starts.
                    db.endTransaction();
                } catch (IllegalStateException e) {
                    Logger.error(TAG, "Exception while closing transaction", e);
                }
            }

            // The replay includes operations that ran before the failure, because their effects
            // were rolled back. Each one now runs without a surrounding transaction.
            if (executeOneByOne) {
                // A failing operation is logged and skipped, so the ones after it still run.
                for (Operation each : batch) {
                    try {
                        each.execute();
                    } catch (Exception e) {
                        Logger.error(TAG, "Can't execute operation", e);
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            // Lowers this worker's priority so batch work competes less with foreground threads.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // processQueue only returns by throwing InterruptedException from take, and that ends
            // the thread.
            processQueue();
        } catch (InterruptedException ignored) {
            Logger.debug(TAG, "Db operations processing interrupted.");
        }
    }
}
