/*
 * Holds one result that a thread sets and other threads wait for. set stores the first value under
 * the lock, marks it done and wakes every waiter, while await and awaitTimeout block on the shared
 * condition until done turns true. The volatile done flag lets callers skip locking once a result
 * exists. It is rechecked under the lock so that a later set cannot replace the first value.
 */
package app.download.ipc;

import android.os.SystemClock;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 阻塞等待，直到结果被设置。
 */
public class BlockingResult<T> {

    public volatile T result = null;
    public final boolean cancellable;
    public final ReentrantLock lock;
    public final Condition condition;
    /**
     * Goes from false to true once, inside set while the lock is held; readers check it without
     * the lock first so they can skip waiting.
     */
    public volatile boolean done;

    public BlockingResult() {
        this.done = false;
        this.cancellable = false;
        this.lock = new ReentrantLock();
        this.condition = this.lock.newCondition();
    }

    public void await() {
        if (!this.done) {
            try {
                this.lock.lock();
                // Loops instead of waiting once, so a spurious wakeup cannot return before set has
                // run; any exception, interruption included, is printed and ends the wait with
                // done possibly still false.
                while (!this.done) {
                    this.condition.await();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                this.lock.unlock();
            }

        }
    }

    /**
     * 设置等待超时。
     *
     * @param timeout 超时时长毫秒数。
     */
    public void awaitTimeout(long timeout) {
        if (!this.done) {
            long startTime = SystemClock.elapsedRealtime();

            try {
                this.lock.lock();
                long hasWaitTime = 0L;

                while (!this.done && hasWaitTime < timeout) {
                    this.condition.await(timeout - hasWaitTime, TimeUnit.MILLISECONDS);
                    // Elapsed time is re-read after each wakeup, so the remaining wait shrinks:
                    // with timeout 1000, a wakeup at 400 ms waits at most 600 ms more.
                    hasWaitTime = Math.abs(SystemClock.elapsedRealtime() - startTime);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                this.lock.unlock();
            }

        }
    }

    /**
     * 只有第一次设置的结果有效。
     */
    public void set(T data) {
        if (!this.done) {
            try {
                Objects.toString(data);

                this.lock.lock();
                // Checked again because another thread may have set a result between the unlocked
                // check and taking the lock.
                if (!this.done) {
                    this.result = data;
                    this.done = true;
                    this.condition.signalAll();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                this.lock.unlock();
            }

        }
    }

    public final void onFailure(String msg) {
    }

    public T get() {
        Objects.toString(this.result);
        return this.result;
    }
}
