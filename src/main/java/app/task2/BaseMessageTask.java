/*
 * Gives message tasks a fixed run sequence: release the worker latch, wait on the shared worker
 * lock if needed, then start, stop and release. start stamps the start time, and release measures
 * the duration from it and resets it. On legacy ROMs the two also raise and lower the in-process
 * task count held by MessageProcessStatusManager. Subclasses supply the work in stop and the name
 * in getTaskId.
 */
package app.task2;

import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;
import app.push.dispatch2.MessageProcessStatusManager;
import app.util.TimeUtil;

import executor2.MessageWorkerLock;

import push.task2.PushTask;

/**
 * 消息处理 抽象类
 */
public abstract class BaseMessageTask implements PushTask {
    public static final String TAG = "AbsMessageProcessBaseTask";
    public volatile long startTime = 0;

    public volatile int runState = 0;


    @Override
    public void start() {
        // A nonzero startTime means start ran again without a release in between; the first stamp
        // is kept and only a warning is logged.
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
            String startTimeStr = TimeUtil.formatDateTime(startTime);//格式化开始时间
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "beforeTask start, taskName=" + getTaskId());
            }
        } else {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.warnLogTagged(TAG, "beforeTask start, taskStartTime > 0");
            }
        }

        //进程内统计完成消息数量
        if (OplusNotifyHelper.isLegacyRom()) {
            MessageProcessStatusManager.getInstance().increaseTaskCount();
        }
    }


    public String getExtraInfo() {
        return "";
    }


    @Override
    public void release() {
        long now = System.currentTimeMillis();
        String endTimeStr = TimeUtil.formatDateTime(now);//格式化结束时间
        // Elapsed milliseconds since start: a start at 1000 and a release at 1250 give 250.
        // startTime is then reset to 0 so the next start stamps afresh.
        long duration = now - startTime;
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "task endTime :" + endTimeStr + " duration :" + duration);
        }
        startTime = 0;

        String taskId = getTaskId();
        //进程内统计完成消息数量
        if (OplusNotifyHelper.isLegacyRom()) {
            // Pairs with the increase in start; both depend on the same isLegacyRom check.
            MessageProcessStatusManager.getInstance().decreaseTaskCountAndJudgeExitProcess();
        }

        if (McsLog.isLogOrHLogEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append("Task--After deal [").append(taskId);
            builder.append("][").append(getExtraInfo()).append("]");
            builder.append(duration);
            builder.append("] >>>> Thread Info :[id] ").append(Thread.currentThread().getId());
            builder.append("[thread Name] ").append(Thread.currentThread().getName());

            McsLog.infoLogTagged(TAG, builder.toString());
        }
    }

    @Override
    public int priority() {
        return 0;
    }


    @Override
    public void run() {
        MessageWorkerLock.getInstance().releaseWorkerLatch();
        MessageWorkerLock.getInstance().waitIfNeeded();
        start();
        stop();
        release();//统一结束
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getDeviceId() {
        return "";
    }
}
