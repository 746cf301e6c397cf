/*
 * Kills the current process so that it can be restarted. This happens at most once per 24 hours
 * after the last recorded restart, and only while the device is in deep sleep or idle. exitIfIdle
 * reads the last restart time from StopStrategyCache, checks its age and the device state, then
 * writes the new time and a stat count before killing. isSafeToExit requires the hour window from
 * DeepSleepManager, no download or message arrival within five minutes of now, and idle message
 * and task workers.
 */
package app.selvetor;

import android.content.Context;
import android.os.Process;

import app.deepsleep.DeepSleepManager;
import app.log.McsLog;
import liquid.dispatch.TaskExecutors;

import com.heytap.mcs.biz.message.MessageProcessor2;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.taldalor.mmkv.StopStrategyCache;

public class SelveTorStrategy {
    public static final String TAG = "StopSelfStrategy";
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    //1.相邻任务间隔不小于5分钟  2.消息处理队列无数据
    public static final long IDLE_INTERVAL_MS = 5 * 60 * 1000L;

    /**
     * Lower and upper bounds handed to DeepSleepManager.isWithinWindow in isSafeToExit; both are
     * mutable instance fields read on every check.
     */
    public double MIN_IDLE_HOUR = 2;
    public double MAX_IDLE_HOUR = 5.5;

    /**
     * Lazy singleton: the nested holder class creates the instance the first time getInstance
     * touches it.
     */
    public static SelveTorStrategy getInstance() {
        return SelveTorStrategy.InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static SelveTorStrategy instance = new SelveTorStrategy();
    }

    public void exitIfIdle(Context context){
        long nowMs = System.currentTimeMillis();
        long lastRestartTimeMs = StopStrategyCache.getInstance().getRestartProcessTime();
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "dealSelveTorStrategy:" + nowMs + "," + lastRestartTimeMs);
        }

        // nowMs > lastRestartTimeMs rejects a clock that moved backwards. The age check needs
        // strictly more than 24 hours, so a restart at 10:00 blocks another until just after 10:00
        // the next day. Deep-sleep status short-circuits the idle check.
        if (nowMs > lastRestartTimeMs && nowMs - lastRestartTimeMs > ONE_DAY_MILLIS
                && (DeepSleepManager.getInstance().isDeepSleepStatus(nowMs) || isSafeToExit(nowMs))) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "dealSelveTorStrategy stop to restart");
            }
            // The new time and the counter are written before killProcess because nothing after
            // that call runs in this process. The stored time is what stops the next process from
            // restarting again within a day.
            StopStrategyCache.getInstance().setRestartProcessTime(nowMs);
            RuntimeStatusConfigMMKVManager.getInstance().incrementCount("statusStopStrategyCount");
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Checks the hour window first and returns false at the first condition that fails.
     */
    public final boolean isSafeToExit(long nowMs) {
        if (!DeepSleepManager.getInstance().isWithinWindow(nowMs, MIN_IDLE_HOUR, MAX_IDLE_HOUR)) {
            return false;
        }

        long messageArriveTimeMs = StopStrategyCache.getInstance().getLastMessageArriveTime();
        long downloadTimeMs = StopStrategyCache.getInstance().getLastDownloadLiquidTime();
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "dealSelveTorStrategy deviceIdle:" + messageArriveTimeMs + "," + downloadTimeMs);
        }

        // Zero or negative timestamps count as unset and are skipped. Math.abs makes the
        // five-minute guard apply on both sides of now. A download 3 minutes ago gives 180000 <
        // 300000 and returns false, and so does one stamped 3 minutes in the future.
        if (downloadTimeMs > 0 && Math.abs(downloadTimeMs - nowMs) < IDLE_INTERVAL_MS) {
            return false;
        }

        if (messageArriveTimeMs > 0 && Math.abs(messageArriveTimeMs - nowMs) < IDLE_INTERVAL_MS) {
            return false;
        }

        // Both worker pools must report idle. Message workers are queried first, and && skips the
        // task executor when they are busy.
        return isMessageWorkIdle() && isLiquidWorkIdle();
    }

    public final boolean isLiquidWorkIdle() {
        boolean idle = TaskExecutors.getInstance().isIdle();
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "dealSelveTorStrategy isLiquidWorkIdle:" + idle);
        }
        return idle;
    }

    public final boolean isMessageWorkIdle() {
        boolean idle = MessageProcessor2.getInstance().isAllWorkersIdle();
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "dealSelveTorStrategy isMessageWorkIdle:" + idle);
        }
        return idle;
    }
}
