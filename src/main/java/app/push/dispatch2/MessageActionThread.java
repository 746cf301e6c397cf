/*
 * Runs notification action tasks one at a time on a single shared HandlerThread, wrapping each
 * Runnable as a PushRunnable. postTask queues through getInstance and sets the notification action
 * status to true. When the thread quits after TIMEOUT_MS idle, onThreadFinish sets that status to
 * false and drops the shared instance, so the next post starts a new thread.
 */
package app.push.dispatch2;

import android.annotation.SuppressLint;
import android.content.Context;

import app.log.McsLog;
import push.task2.PushRunnable;

/**
 * 处理消息dispatch逻辑
 */
public class MessageActionThread extends MessageProcessorThread<Runnable> {

    /**
     * Passed to the base class as the idle delay: after 10000 ms with an empty queue the thread
     * ends.
     */
    public static final long TIMEOUT_MS = 10000L;

    @SuppressLint("StaticFieldLeak")
    public static volatile MessageActionThread INSTANCE;

    public static final String TAG = "i";

    /**
     * lock使用的object对象
     */
    public static final Object LOCK = new Object();

    /**
     * Adapts a plain Runnable to the PushRunnable type; run does nothing when the wrapped task is
     * null.
     */
    public static class RunnableWrapper implements PushRunnable {

        public final Runnable task;

        public RunnableWrapper(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task != null) {
                task.run();
            }
        }
    }

    public MessageActionThread(Context context) {
        super("MessageActionThread");
    }

    /**
     * 添加一个 action task 到queue
     *
     * @param task action task
     */
    public static void postTask(Context context, Runnable task) {
        // If the thread dies between getInstance and addTask, addTask throws. getInstance then
        // sees isDead, builds a new thread, and the task is retried once. An exception from that
        // retry is not caught.
        try {
            if (getInstance(context) != null) {
                getInstance(context).addTask(task, 0);
                MessageProcessStatusManager.getInstance().setNotificationActionStatus(context, true);
            }
        } catch (java.lang.IllegalThreadStateException e) {
            if (getInstance(context) != null) {
                getInstance(context).addTask(task, 0);
                MessageProcessStatusManager.getInstance().setNotificationActionStatus(context, true);
            }
        }
    }

    /**
     * 获取处理消息的单例
     */
    public static synchronized MessageActionThread getInstance(Context context) {
        // Runs under the class monitor, which onThreadFinish also takes; a null or dead instance
        // is replaced by a new thread that is initialized and started before it is returned.
        if (INSTANCE == null || INSTANCE.isDead()) {
            synchronized (LOCK) {
                INSTANCE = new MessageActionThread(context);
                INSTANCE.initialize(context.getApplicationContext());
                INSTANCE.start();
            }
        }
        return INSTANCE;
    }

    private static synchronized void clearInstance() {
        INSTANCE = null;
    }

    @Override
    public long getDelayMillis() {
        return TIMEOUT_MS;
    }

    @Override
    public void onThreadFinish() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onFinishThread() begin ");
        }
        synchronized (MessageActionThread.class) {
            // Clearing is limited to the current instance, so a thread that died after getInstance
            // had already replaced it does not reset the newer thread's status.
            if (INSTANCE == this) {
                MessageProcessStatusManager.getInstance().setNotificationActionStatus(context, false);
                clearInstance();
            }
        }
    }

    /**
     * Overrides the base initialize without calling it, so no processors are registered on this
     * thread; it only keeps the application context and sets initialized.
     */
    @Override
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        initialized = true;
    }

    @Override
    public void handleTask(Runnable task) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onTask() begin :");
        }
        // Runs on this thread and holds up the rest of the queue until the wrapper returns.
        if (task != null) {
            new RunnableWrapper(task).run();
        }
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "onTask() end");
        }
    }

}
