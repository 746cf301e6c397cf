package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background threads: one pool for short asynchronous work, and named executors for callers
 * that need their own ordered queue.
 */
public final class ThreadPools {
    private static final ThreadPoolExecutor DEFAULT = newPool("thread-pools", 4, false);

    private ThreadPools() {
    }

    public static ExecutorService getExecutor() {
        return DEFAULT;
    }

    public static void execute(Runnable task) {
        DEFAULT.execute(task);
    }

    public static void runAsync(Runnable task) {
        DEFAULT.execute(task);
    }

    /**
     * Queues the task behind the work already waiting in the shared pool.
     */
    public static void runLater(Runnable task) {
        DEFAULT.execute(task);
    }

    /**
     * A single-threaded executor whose threads are named after name; its idle thread ends after a
     * minute.
     */
    public static ThreadPoolExecutor newExecutor(String name, boolean daemon) {
        return newPool(name, 1, daemon);
    }

    public static ThreadPoolExecutor createExecutor(String name, boolean daemon) {
        return newPool(name, 1, daemon);
    }

    private static ThreadPoolExecutor newPool(final String name, int size, final boolean daemon) {
        ThreadFactory factory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.getAndIncrement());
                thread.setDaemon(daemon);
                return thread;
            }
        };
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
