/*
 * Runs periodic push housekeeping on the fixed thread pool. start first queues a flush task for
 * timed messages and the message service's pending work, then schedules one rotating task, then
 * posts the cleanup scheduler's start tasks. scheduleTimedTask takes a task type from its argument
 * or from a counter that advances on every call. It wraps the chosen work in a TimedTask whose run
 * switches on that type. The class also holds a PendingIntent that cancelAlarm cancels.
 */
package push.task;

import android.app.PendingIntent;
import android.content.Context;

import app.log.McsLog;
import app.push.dispatch2.MessageServiceProvider;
import app.util.AlarmScheduler;

import app.context.AppContextHolder;

import com.heytap.mcs.addition.deepthinker.IntLogAppender;
import com.heytap.mcs.utils.ThreadUtils;

import connect2.ConnectClient;

import dispatch.DealNotShownMessageTask;

import liquid.dispatch.TaskCleanupScheduler;

import push.task2.PushRunnable;

import task.BatchStaticEventTask;

public class TimedTaskManager {

    public static final String TAG = "TimedTaskManager";

    public PendingIntent pendingIntent = null;
    /**
     * Rotation counter for scheduleTimedTask; every call increments it, including calls with an
     * explicit type.
     */
    public volatile int counter = 0;

    /**
     * These task instances are reused across calls, so batchEventTask carries whichever action
     * type the latest schedule set.
     */
    public final DealNotShownMessageTask dealNotShownTask = new DealNotShownMessageTask();
    public final BatchStaticEventTask batchEventTask = new BatchStaticEventTask();
    public final Context appContext;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_IMMEDIATE = 1;
    public static final int TYPE_RETRY = 2;
    public static final int TYPE_ALARM = 3;
    public static final int TYPE_COUNT = 4;
    public static final int TYPE_FLUSH = 5;
    /**
     * Rotation takes the counter modulo 4, so only types 0 to 3 come from rotation; TYPE_COUNT and
     * TYPE_FLUSH are never picked that way.
     */
    public static final int MODULO = 4;

    public static class InstanceHolder {
        public static TimedTaskManager INSTANCE = new TimedTaskManager();
    }

    public TimedTaskManager() {
        appContext = AppContextHolder.getContext();
    }

    public static TimedTaskManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The context argument is not used: cancellation goes through appContext, and the intent is
     * cleared so that a second call does nothing.
     */
    public void cancelAlarm(Context context) {
        if (pendingIntent != null) {
            AlarmScheduler.cancelAlarm(appContext, pendingIntent);
            pendingIntent = null;
        }
    }

    /**
     * Wraps an optional task with a type that decides what run does: types 0 to 2 run the wrapped
     * task if present, type 5 flushes timed messages and then the message service's pending work,
     * and 3, 4 or any other type only logs.
     */
    public static class TimedTask implements PushRunnable {
        public final static String TAG = "i$a";
        public final int type;
        public final PushRunnable task;

        public TimedTask(int type, PushRunnable task) {
            this.type = type;
            this.task = task;
        }

        @Override
        public void run() {
            if (McsLog.isLogEnabled()) {
                IntLogAppender.appendAndLog(new StringBuilder("scheduleTimedTask run() -- mTaskType :"), type, TAG);
            }

            switch (type) {
                case TYPE_NONE:
                case TYPE_IMMEDIATE:
                case TYPE_RETRY:
                    if (task != null) {
                        task.run();
                    }
                    break;
                case TYPE_FLUSH:
                    ConnectClient.getInstance().processTimedMessage();
                    MessageServiceProvider.getMessageService().runPendingTask();
                    break;
                case TYPE_ALARM:
                default:
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "run() -- no suitable task type, will exit .");
                    }
                    // 不做处理，不需要处理 定时任务
            }
        }
    }


    /** 在线程池中执行定时消息处理任务 */
    public final void dispatchTimedTask() {

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "dealTimedMessageTask -- will do task .");
        }
        // Flush work needs no wrapped task, so null is passed.
        ThreadUtils.executeFixed(new TimedTask(TYPE_FLUSH, null));

    }


    public void start() {
        // 分发定时任务
        dispatchTimedTask();

        // 轮询调度定时任务
        scheduleTimedTask(-1);

        TaskCleanupScheduler.getInstance().postStartTasks();
    }


    /*
     * 调度定时任务
     * 参数为-1时或者非取值范围内，则轮询使用
     */
    public void scheduleTimedTask(int type) {
        int rawType = type;

        // Worked example: with counter at 6, scheduleTimedTask(-1) gives 6 % 4 = 2, so the
        // not-shown-message task is queued and counter becomes 7. An explicit 0 to 4 is used as
        // given; 5 is above MODULO and is replaced by the rotated value.
        if (rawType < 0 || rawType > MODULO) {
            rawType = counter % MODULO;
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "scheduleTimedTask -- rawType :" + type + " type :" + rawType);
        }

        TimedTask deal;

        switch (rawType) {
            case TYPE_NONE:
                // Types 0 and 1 share one batch task and differ only in the action type set just
                // before queuing.
                batchEventTask.setActionType(12322);
                deal = new TimedTask(TYPE_NONE, batchEventTask);
                break;
            case TYPE_IMMEDIATE:
                batchEventTask.setActionType(12321);
                deal = new TimedTask(TYPE_IMMEDIATE, batchEventTask);
                break;
            case TYPE_RETRY:
                deal = new TimedTask(TYPE_RETRY, dealNotShownTask);
                break;
            // Type 3 builds a task whose run only logs; type 4, reachable only when passed
            // explicitly, queues nothing.
            case TYPE_ALARM:
                deal = new TimedTask(TYPE_ALARM, null);

                break;
            default:
                deal = null;
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "schedule() no option is dealt , no need to deal timedTask");
                }
                break;
        }

        // Advances even when nothing is queued, so an explicit call also shifts the next rotated
        // type.
        ++counter;

        if (deal != null) {
            final PushRunnable ref = deal;
            ThreadUtils.executeFixed(ref);
        }
    }
}
