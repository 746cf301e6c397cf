/*
 * Shared single-thread executor, created once through the holder class when getInstance is first
 * called. It queues at most 64 pending tasks and runs them in order.
 */
package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    public final Executor executor;

    public static TaskExecutor getInstance() {
        return SingletonHolder.instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public TaskExecutor() {
        // The pool has exactly one worker thread. Once 64 tasks are waiting behind the running
        // one, each further execute() call is dropped silently by DiscardPolicy and no exception
        // is thrown.
        executor = new ThreadPoolExecutor(
                1,
                1,
                0,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(64),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    public static class SingletonHolder {
        public static TaskExecutor instance = new TaskExecutor();
    }

}
