package action.runtime;

import android.os.SystemClock;

import java.util.concurrent.ScheduledFuture;

/**
 * A delayed action of the long connection. The trigger time is fixed at construction, on the
 * elapsed-realtime clock; ThreadPools runs the task then, once, through execute.
 */
public abstract class ActionTask implements Runnable {

    public final int what;
    public final long delayTime;
    public final long triggerTime;
    public volatile boolean done;
    public volatile ScheduledFuture<?> future;

    public ActionTask(int what, long delayTime) {
        this.what = what;
        this.delayTime = delayTime;
        this.triggerTime = SystemClock.elapsedRealtime() + delayTime;
    }

    public abstract void execute();

    @Override
    public final void run() {
        if (done) {
            return;
        }
        done = true;
        execute();
    }

    public int getAlarmType() {
        return 0;
    }

    public boolean isDone() {
        return done;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

    public long getRemainingTime() {
        return Math.max(0L, triggerTime - SystemClock.elapsedRealtime());
    }

    /**
     * A cancelled task counts as done and never runs.
     */
    public void cancel() {
        done = true;
        ScheduledFuture<?> f = future;
        if (f != null) {
            f.cancel(false);
        }
    }
}
