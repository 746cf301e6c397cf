/*
 * Queues tasks for a remote object that may not be available yet and hands them over in one batch
 * once fetch returns it. enqueue stamps the start time, adds the task and asks the throttle for a
 * dispatch; each dispatch runs dispatchTasks, which delivers every task, fails them all when fetch
 * throws UnSupportException, or drops expired ones and arms a timer for the soonest remaining
 * deadline. The task list, the pending flag and the delivery calls are guarded by this instance's
 * lock. Subclasses supply fetch and deliver and may call tryRequest when the remote object
 * arrives.
 */
package com.heytap.mcs.server;

import android.os.SystemClock;

import app.threading.DelayedRunnable;
import app.threading.MainHandler;

import java.util.LinkedList;
import java.util.List;

public abstract class ServerClientWrapper<T> {
    public List<Task> tasks = new LinkedList<>();
    /**
     * Each dispatch runs one pass and then checks requestPending: a task enqueued after
     * dispatchTasks cleared the flag would otherwise wait for the retry timer or some other
     * request.
     */
    public RequestThrottle throttle = new RequestThrottle(new RequestThrottle.Dispatcher2() {
        @Override
        public void dispatch(final RequestThrottle.Ticket ticket) {
            dispatchTasks();
            ticket.onSuccess();
            boolean again;
            synchronized (ServerClientWrapper.this) {
                again = requestPending;
            }
            if (again) {
                tryRequest();
            }
        }
    });

    // Set by enqueue and cleared by dispatchTasks, both under this instance's lock.
    private boolean requestPending;

    /**
     * Calls throttle.requestNow on the main handler after the delay chosen in scheduleRetry;
     * dispatchTasks resets it before each pass and cancelAll cancels it.
     */
    public DelayedRunnable timer = new DelayedRunnable(
            MainHandler.MAIN_HANDLER,
            new Runnable() {
                @Override
                public void run() {
                    throttle.requestNow();
                }
            });


    public final void tryRequest() {
        this.throttle.requestNow();
    }

    public final void dispatchTasks() {
        this.timer.reset();
        // fetch, deliverAll, failAll and scheduleRetry all run while this lock is held, so enqueue
        // cannot add a task halfway through a pass.
        synchronized (this) {
            this.requestPending = false;
            if (this.tasks.isEmpty()) {
                return;
            }

            T remote = null;
            try {
                remote = fetch();
            } catch (UnSupportException ex) {
                failAll();
                return;
            }

            if (remote != null) {
                deliverAll(remote);
            } else {
                // The tasks stay queued for the next pass; scheduleRetry removes only the expired
                // ones.
                scheduleRetry();
            }
        }
    }

    public final void enqueue(Task task) {
        task.markStart();
        synchronized (this) {
            this.tasks.add(task);
            this.requestPending = true;
        }
        tryRequest();
    }

    /**
     * Callers must hold the instance lock, as dispatchTasks does, because the list is read and
     * then cleared without locking here.
     */
    public final void deliverAll(T result) {
        for (Task t : this.tasks) {
            deliver(result, t);
        }
        this.tasks.clear();
    }

    public void cancelAll() {
        this.timer.cancel();
        synchronized (this) {
            if (this.tasks.isEmpty()) {
                return;
            }
            for (Task t : this.tasks) {
                if (t.callback != null) {
                    t.callback.onError(Callback2.ERROR_CANCELLED);
                }
            }
            this.tasks.clear();
        }
    }

    /**
     * Example: remaining times of 700 and 250 give a 250 ms timer; if every task has expired,
     * delayed stays 0 and no timer is set.
     */
    public final void scheduleRetry() {
        long delayed = 0;

        // drop expired tasks and find the shortest remaining time
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            Task task = this.tasks.get(i);
            long remained = task.remainingTime();
            if (remained <= 0) {
                this.tasks.remove(i);
                if (task.callback != null) {
                    task.callback.onError(Callback2.ERROR_EXPIRED);
                }
                continue;
            }
            // Zero stands for no candidate yet; it never clashes with a real value because only
            // positive remaining times reach this line.
            if (delayed == 0 || delayed > remained) {
                delayed = remained;
            }
        }

        if (delayed > 0) {
            this.timer.schedule(delayed);
        }
    }

    public final void failAll() {
        for (Task t : this.tasks) {
            if (t.callback != null) {
                t.callback.onError(Callback2.ERROR_UNSUPPORTED);
            }
        }
        this.tasks.clear();
    }

    public abstract T fetch() throws UnSupportException;

    public abstract void deliver(T result, Task task);

    public static abstract class Task<T, R> {
        public final Callback2<R> callback;
        public final int timeout;
        public volatile long startTime;

        public Task(int timeout, Callback2<R> callback) {
            this.timeout = timeout;
            this.callback = callback;
        }

        public abstract void execute(T t);

        /**
         * True once the elapsed time reaches the timeout, for example with a timeout of 1000 and a
         * start 1000 ms ago.
         */
        public boolean isExpired() {
            return SystemClock.elapsedRealtime() - this.startTime >= timeout;
        }

        /**
         * Example: timeout 1000, started 300 ms ago, gives 700. A negative elapsed time
         * returns 0, which scheduleRetry treats as expired.
         */
        public long remainingTime() {
            long elapsed = SystemClock.elapsedRealtime() - this.startTime;
            if (elapsed < 0) {
                return 0;
            }
            return timeout - elapsed;
        }

        /**
         * Called by enqueue, so the timeout counts from the moment the task is queued, not from
         * delivery.
         */
        public void markStart() {
            this.startTime = SystemClock.elapsedRealtime();
        }
    }

    public static class UnSupportException extends Exception {
        public UnSupportException(String message) {
            super(message);
        }
    }

    /**
     * The negative codes come from the wrapper: cancelAll raises ERROR_CANCELLED, failAll
     * ERROR_UNSUPPORTED and scheduleRetry ERROR_EXPIRED.
     */
    public interface Callback2<R> {
        int ERROR_CANCELLED = -2;
        int ERROR_UNSUPPORTED = -3;
        int ERROR_EXPIRED = -1;

        void onResult(R result);

        void onError(int errorCode);
    }
}
