package com.heytap.onepush.connect.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import action.runtime.ActionTask;

/**
 * The long connection's executors: the default and async pools for light work, the CPU pool for
 * message handling, the network pool for the blocking connects, and a scheduler for ActionTasks.
 */
public final class ThreadPools {

    public static final ExecutorService DEFAULT = Executors.newSingleThreadExecutor(factory("onepush-default"));
    public static final ExecutorService ASYNC = Executors.newCachedThreadPool(factory("onepush-async"));
    public static final ExecutorService CPU = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), factory("onepush-cpu"));
    public static final ExecutorService NETWORK = Executors.newCachedThreadPool(factory("onepush-network"));
    public static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(factory("onepush-action"));

    public static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    public static void executeDefault(Runnable runnable) {
        DEFAULT.execute(runnable);
    }

    public static void runAsync(Runnable runnable) {
        ASYNC.execute(runnable);
    }

    public static void executeCpu(Runnable runnable) {
        CPU.execute(runnable);
    }

    public static void executeNetwork(Runnable runnable) {
        NETWORK.execute(runnable);
    }

    /**
     * Runs the task on its trigger time.
     */
    public static void scheduleAction(ActionTask task) {
        if (task != null && !task.isDone()) {
            task.future = SCHEDULER.schedule(task, task.getRemainingTime(), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The callers hand over a fresh task here to have it scheduled, as scheduleAction does.
     */
    public static void cancelActionAsync(ActionTask task) {
        scheduleAction(task);
    }

    public static void cancelAction(ActionTask task) {
        if (task != null) {
            task.cancel();
        }
    }
}
