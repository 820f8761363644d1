package app.lifecycle;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pooled executors to make concurrent tasks isolated into groups.
 */
public class ExecutorPools {

    /**
     * Read once at class load; later changes in available processors are not picked up.
     */
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * Bounded queues: once one is full and all threads are busy, new tasks go to that pool's
     * rejection policy instead of waiting.
     */
    public static final BlockingQueue<Runnable> networkQueue = new LinkedBlockingQueue<>(64);
    public static final BlockingQueue<Runnable> networkLowPrioQueue = new LinkedBlockingQueue<>(64);
    public static final BlockingQueue<Runnable> networkCpuQueue = new LinkedBlockingQueue<>(32);
    public static final BlockingQueue<Runnable> fileQueue = new LinkedBlockingQueue<>(128);
    public static final BlockingQueue<Runnable> fileDiscardingQueue = new LinkedBlockingQueue<>(32);

    /**
     * The second argument is an offset to Thread.NORM_PRIORITY; -1 gives priority 4.
     */
    public static final ThreadFactory networkThreadFactory = new NamedThreadFactory("networkAccess", 0);
    public static final ThreadFactory networkLowPrioThreadFactory = new NamedThreadFactory("networkAccessLowPrio", -1);
    public static final ThreadFactory networkCpuThreadFactory = new NamedThreadFactory("networkAndCpuAccess", 0);
    public static final ThreadFactory fileThreadFactory = new NamedThreadFactory("fileAccess", 0);
    public static final ThreadFactory fileDiscardingThreadFactory = new NamedThreadFactory("fileAccessDiscarding", -1);

    // default pool for AysncTasks
    public static final Executor asyncTaskExecutor;

    // network access
    public static final Executor networkExecutor;

    // network access, lower thread priority
    public static final Executor networkLowPrioExecutor;

    // network and CPU access
    public static final Executor networkCpuExecutor;

    // file access that should not be discarded, runs on the caller when the queue is full
    public static final Executor fileExecutor;

    // file access that can be discarded when the queue is full
    // Be aware that these threads have low priority!
    public static final Executor fileDiscardingExecutor;


    static {
        // Network Pool Parallism: four threads per CPU, at most 16
        final int networkParallelism = Math.min(cpuCount * 4, 16);

        // Network+Cpu Pool Parallism: 4 threads with at least 4 CPUs, else 2
        final int networkCpuParallelism = cpuCount >= 4 ? 4 : 2;

        // File Pool Parallism: 2 threads with at least 4 CPUs, else 1
        final int filePoolParallelism = cpuCount >= 4 ? 2 : 1;


        // Shares the platform AsyncTask pool, which is not bounded by the queues above.
        asyncTaskExecutor = AsyncTask.THREAD_POOL_EXECUTOR; // default for AysncTasks

        // With 2 CPUs this runs 8 threads, with 8 CPUs it reaches the cap of 16; tasks beyond 64
        // waiting are dropped without notice.
        networkExecutor = createExecutor(networkParallelism, networkQueue, networkThreadFactory, new ThreadPoolExecutor.DiscardPolicy());

        networkLowPrioExecutor = createExecutor(networkParallelism, networkLowPrioQueue, networkLowPrioThreadFactory, new ThreadPoolExecutor.DiscardPolicy());

        // With 4 or more CPUs this runs 4 threads, else 2; tasks beyond 32 waiting are dropped.
        networkCpuExecutor = createExecutor(networkCpuParallelism, networkCpuQueue, networkCpuThreadFactory, new ThreadPoolExecutor.DiscardPolicy());

        // When 128 tasks wait and every thread is busy, the submitting thread runs the task
        // itself, so a caller on the UI thread can block.
        fileExecutor = createExecutor(filePoolParallelism, fileQueue, fileThreadFactory, new ThreadPoolExecutor.CallerRunsPolicy());

        // Drops tasks without notice once 32 wait, and its threads run at priority 4.
        fileDiscardingExecutor = createExecutor(filePoolParallelism, fileDiscardingQueue, fileDiscardingThreadFactory, new ThreadPoolExecutor.DiscardPolicy());
    }


    /**
     * Core size equals max size, so threads are added up to poolSize, then tasks queue, then the
     * handler runs once the queue is full.
     */
    public static Executor createExecutor(int poolSize, BlockingQueue<Runnable> queue, ThreadFactory factory, RejectedExecutionHandler rejectedExecutionHandler) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                poolSize,       // core pool size
                poolSize,       // max pool size
                10L, TimeUnit.SECONDS,
                queue,
                factory,
                rejectedExecutionHandler);

        // Idle threads exit after 10 seconds, so an idle pool holds no threads and the next task
        // starts a new one.
        executor.allowCoreThreadTimeOut(true); // let idle core threads time out as well
        return executor;
    }


    public static class NamedThreadFactory implements ThreadFactory {
        public final ThreadGroup group;
        /**
         * Atomic so that concurrent newThread calls never hand out the same number.
         */
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final String namePrefix;
        public final int priority;

        public NamedThreadFactory(String namePrefix, int priority) {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, else the group of
            // the creating thread.
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = namePrefix + "-pool-thread-";
            this.priority = priority;
        }

        public Thread newThread(Runnable r) {
            // Names count from 1, e.g. "fileAccess-pool-thread-1"; stack size 0 means the VM
            // default.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // Non-daemon, so running tasks are not cut off just because other threads end.
            t.setDaemon(false);
            // Clamped at MIN_PRIORITY for negative offsets; offsets above +5 exceed MAX_PRIORITY
            // and make setPriority throw.
            t.setPriority(Math.max(Thread.MIN_PRIORITY, priority + Thread.NORM_PRIORITY));
            return t;
        }
    }

}
