/*
 * Runs submitted tasks one at a time on a single named worker thread. Pending tasks wait in a
 * queue bounded at 2000, and tasks beyond that go to DiscardPolicy. execute catches any Throwable,
 * so a rejected or failing submission never reaches the caller.
 */
package app.logging;

import app.logging.util.DiscardPolicy;
import app.logging.util.NamedThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncExecutor
{
    public ThreadPoolExecutor executor;

    public int queueCapacity;

    public BlockingQueue<Runnable> queue;

    public AsyncExecutor() {
        LogGate.isEnabled();
        queueCapacity = 2000;

        // Holds up to 2000 tasks waiting behind the running one; once it is full, new tasks go to
        // DiscardPolicy.
        queue = new LinkedBlockingQueue<>(queueCapacity);
        // 单线程线程池
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, queue, new NamedThreadFactory("adLoganThread"), new DiscardPolicy());
    }

    public void execute(Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (Throwable e) {

        }
    }
}
