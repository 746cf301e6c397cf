/*
 * Posts itself to a Handler and runs the wrapped task only once its uptime deadline has passed, so
 * reset makes any post already queued do nothing, while cancel removes queued posts.
 */
package app.threading;

import android.os.Handler;
import android.os.SystemClock;

public class DelayedRunnable implements Runnable {

    public Runnable task;
    public Handler handler;
    public volatile long deadline = Long.MAX_VALUE;

    public DelayedRunnable(Handler handler,Runnable runnable) {
        this.handler = handler;
        this.task = runnable;
    }

    public void reset() {
        deadline = Long.MAX_VALUE;
    }

    public void cancel() {
        handler.removeCallbacks(DelayedRunnable.this);
    }

    public void schedule(long delayMillis) {
        // Negative delays clamp to 0; scheduling again leaves the earlier post queued, and that
        // post then fires before the new deadline and skips.
        deadline = SystemClock.uptimeMillis() + Math.max(0,delayMillis);
        handler.postDelayed(DelayedRunnable.this,Math.max(0,delayMillis));
    }

    @Override
    public void run() {
        // 只有到达截止时间才执行任务，reset之后不会执行
        if (SystemClock.uptimeMillis() >= deadline) {
            Runnable runnable = task;
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
