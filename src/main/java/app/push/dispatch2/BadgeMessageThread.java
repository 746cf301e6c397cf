/*
 * Runs posted Runnable tasks one at a time on a single shared HandlerThread that is created on
 * demand and created again after it quits. postTask gets the live instance through getInstance,
 * queues the task and sets the notification process status to true. When the queue has stayed
 * empty for TIMEOUT_MS, the base class quits the thread, and onThreadFinish drops the shared
 * instance and sets the status back to false, so the next postTask starts a new thread.
 */
package app.push.dispatch2;

import android.annotation.SuppressLint;
import android.content.Context;

import app.log.McsLog;

public class BadgeMessageThread extends MessageProcessorThread<Runnable> {

    /**
     * Idle timeout returned by getDelayMillis: the thread quits 10000 ms after its queue empties
     * unless another task arrives first.
     */
    public static final long TIMEOUT_MS = 10000L;

    @SuppressLint("StaticFieldLeak")
    public static volatile BadgeMessageThread INSTANCE;

    public final static String TAG = "j0";

    /**
     * lock使用的object对象
     */
    public static final Object LOCK = new Object();

    public BadgeMessageThread(Context context) {
        super("ReceiveBadgeMessageTask");
    }

    /**
     * 添加一个 action task 到queue
     *
     * @param task action task
     */
    public static void postTask(Context context, Runnable task) {
        // A dead thread makes addTask throw. The catch path gets a fresh instance and retries
        // once without catching again.
        try {
            if (getInstance(context) != null) {
                getInstance(context).addTask(task, 0);
                MessageProcessStatusManager.getInstance().setNotificationProcessStatus(context,true);
            }
        } catch (java.lang.IllegalThreadStateException e) {
            if(getInstance(context)!=null){
                getInstance(context).addTask(task, 0);
                MessageProcessStatusManager.getInstance().setNotificationProcessStatus(context,true);
            }
        }
    }

    /**
     * 获取处理消息的单例
     */
    public static synchronized BadgeMessageThread getInstance(Context context) {
        // A missing or dead instance is replaced while the class monitor is held, and
        // onThreadFinish takes the same monitor, so replacing and clearing cannot interleave.
        // start waits for the new looper and builds the handler, so the returned instance can
        // queue work at once.
        if (INSTANCE == null || INSTANCE.isDead()) {
            synchronized (LOCK) {
                INSTANCE = new BadgeMessageThread(context);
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
            McsLog.debugTagged(TAG, "onFinishThread() begin will stop appService process");
        }
        synchronized (BadgeMessageThread.class) {
            // Only the thread still held as INSTANCE clears it; if getInstance already replaced
            // this dead thread, the newer instance and its status are left alone.
            if (INSTANCE == this) {
                MessageProcessStatusManager.getInstance().setNotificationProcessStatus(context,false);
                clearInstance();
            }
        }
    }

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
        // The task runs synchronously here, so later tasks and the idle timer wait until it
        // returns.
        if (task != null) {
            task.run();
        } else {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "onTask() but task is null .");
            }
        }
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "onTask() end");
        }
    }
}
