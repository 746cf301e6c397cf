/*
 * Wraps a fixed-size thread pool and its blocking queue as a worker that tasks are submitted to
 * and removed from. The constructor clamps the thread count to 1..10 and builds a
 * ThreadPoolExecutor with equal core and maximum sizes over the given queue. It keeps that same
 * queue in mQueue, so removals act on the tasks the pool has not yet started. submit hands work to
 * the pool and counts successful submissions. The two removal methods lock the queue object and
 * drop matching pending tasks: PriorityMessageTaskBlockingQueue uses its own methods, and
 * LinkedBlockingDeque uses an iterator scan.
 */
package executor2;

import android.text.TextUtils;

import app.log.McsLog;
import com.heytap.mcs.biz.message.executors.PriorityMessageTaskBlockingQueue;
import push.task2.PushTask;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseMessageWorker implements MessageTaskQueue {
    public static final String TAG = "a";
    public static final int MIN_THREAD_COUNT = 1;
    public static final int MAX_THREAD_COUNT = 10;
    /**
     * Core and maximum sizes are equal, so this keep-alive matters only if core threads are
     * allowed to time out, which the constructor does not enable.
     */
    public static final int KEEP_ALIVE_SECONDS = 5;
    public BlockingQueue mQueue;
    public final ExecutorService executor;
    public final String name;
    /**
     * Counts successful submit calls; null runnables and rejected ones are not counted.
     */
    public volatile int hasSubmit = 0;

    public BaseMessageWorker(PriorityMessageTaskBlockingQueue queue, String name) {
        this(MIN_THREAD_COUNT, queue, name);
    }

    /**
     * For example, a threadCount of 0 becomes 1, and 15 becomes 10.
     */
    public BaseMessageWorker(int threadCount, BlockingQueue<Runnable> queue, String name) {
        if (threadCount <= 0) {
            threadCount = MIN_THREAD_COUNT;
        }
        if (threadCount > MAX_THREAD_COUNT) {
            threadCount = MAX_THREAD_COUNT;
        }
        int keepAliveSeconds = KEEP_ALIVE_SECONDS;
        TimeUnit unit = TimeUnit.SECONDS;
        ThreadFactory threadFactory = new NamedThreadFactory(name);
        executor = new ThreadPoolExecutor(
                threadCount, threadCount, keepAliveSeconds, unit,
                queue, threadFactory);
        // The same queue object the pool uses, so getQueue and the removal methods see exactly the
        // tasks waiting for a thread.
        this.mQueue = queue;
        this.name = name;
    }

    @Override
    public BlockingQueue getQueue() {
        return mQueue;
    }

    @Override
    public boolean submit(Runnable runnable) {
        if (runnable == null) {
            // A null runnable is reported as accepted even though nothing is queued.
            return true;
        }
        boolean result = true;
        try {
            // With the default abort policy, execute throws RejectedExecutionException when the
            // bounded queue is full and every thread is busy, or after shutdown; submit then
            // returns false.
            executor.execute(runnable);
            hasSubmit++;
        } catch (Exception e) {
            result = false;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.infoLogTagged(TAG, " messageQueueType :" + name + " hasSubmit "
                    + hasSubmit + " realMessageQueue size:" + mQueue.size() + " result " + result);
        }
        return result;
    }

    public final String getName() {
        return name;
    }

    /**
     * Reports idle when the pool has terminated or no tasks are waiting; a task still running on a
     * thread does not make this false.
     */
    public boolean isIdle() {
        if (executor.isTerminated()) {
            return true;
        }
        if (executor.isTerminated()) {
            return true;
        }
        return mQueue.isEmpty();

    }

    public void removeTasksByPackage(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        BlockingQueue queue = this.getQueue();
        // An empty queue returns early, without taking the lock.
        if (queue == null || queue.isEmpty()) {
            return;
        }
        // Both removal methods lock the queue object itself, so removals on one worker do not
        // interleave.
        synchronized (queue) {
            if (queue instanceof PriorityMessageTaskBlockingQueue) {
                ((PriorityMessageTaskBlockingQueue) queue).removeMessageTaskByAppPackageName(pkg);
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.infoLogTagged(TAG, name + " removeTaskByAppPackage :"
                            + pkg + " packageName  PriorityMessageTaskBlockingQueue");
                }
            } else if (queue instanceof LinkedBlockingDeque) {
                LinkedBlockingDeque abstractMessageTasks = (LinkedBlockingDeque) queue;
                Iterator iterator = abstractMessageTasks.iterator();
                while (iterator.hasNext()) {
                    Object o = iterator.next();
                    // Matches PushTask entries whose getDeviceId() equals pkg; other entries stay
                    // queued.
                    if ((o instanceof PushTask) && TextUtils.equals(((PushTask) o).getDeviceId(), pkg)) {
                        // Removal goes through the deque by object. LinkedBlockingDeque iterators
                        // are weakly consistent, so the scan continues after a removal without
                        // ConcurrentModificationException.
                        abstractMessageTasks.remove(o);
                    }
                }
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.infoLogTagged(TAG, name + " removeTaskByAppPackage :"
                            + pkg + " packageName  LinkedBlockingDeque");
                }
            }
        }

    }

    public void removeTasksByNotifyId(String pkg, int notifyId) {
        BlockingQueue queue = this.getQueue();
        if (queue == null) {
            return;
        }
        synchronized (queue) {
            if (queue instanceof PriorityMessageTaskBlockingQueue) {
                ((PriorityMessageTaskBlockingQueue) queue).removeMessageTaskByNotifyId(notifyId, pkg);
            } else if (queue instanceof LinkedBlockingDeque) {
                LinkedBlockingDeque abstractMessageTasks = (LinkedBlockingDeque) queue;
                Iterator iterator = abstractMessageTasks.iterator();
                while (iterator.hasNext()) {
                    Object o = iterator.next();
                    // Both keys must match: getDeviceId() must equal pkg, and getRetryCount() must
                    // equal notifyId.
                    if ((o instanceof PushTask)
                            && TextUtils.equals(((PushTask) o).getDeviceId(), pkg)
                            && notifyId == (((PushTask) o).getRetryCount())) {
                        abstractMessageTasks.remove(o);
                    }
                }
            }
        }

    }

}
