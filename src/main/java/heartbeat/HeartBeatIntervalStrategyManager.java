/*
 * Computes the next heartbeat interval by growing it. It starts at the configured initial interval
 * and adds the configured step once. After that it adds a step each time the count of reported
 * successes reaches the configured threshold, and it stops when another step would reach the
 * configured last (maximum) interval. onStepChanged counts successes. onIntervalChanged resets the
 * interval and the count, and the next call then falls back to the interval saved before the most
 * recent increase, if there is one. Returns -1 when intelligent heartbeat is disabled, or when
 * neither the off-screen flag nor the off-screen option is set.
 */
package heartbeat;

import app.log.McsLog;

/**
 * 心跳计算策略[正算法]
 */
public class HeartBeatIntervalStrategyManager extends BaseHeartBeatStrategy {
    /**
     * Stays -1 until first computed. Any value below the initial interval sends the next call into
     * the restart branch.
     */
    public long currentHeartBeatInterval = -1;
    /**
     * Incremented by onStepChanged, and zeroed whenever the interval changes or is reset.
     */
    public volatile int successCount = 0;
    public static final String TAG = "HeartBeatIntervalTimeStrategyManager";
    /**
     * The interval in effect before the latest increase. It is consumed (set back to -1) the first
     * time the restart branch uses it.
     */
    public volatile long lastStableInterval = -1;

    public HeartBeatIntervalStrategyManager() {
        super(45000);
    }

    public static class InstanceHolder {
        public static HeartBeatIntervalStrategyManager INSTANCE = new HeartBeatIntervalStrategyManager();
    }

    public static HeartBeatIntervalStrategyManager getInstance() {
        return HeartBeatIntervalStrategyManager.InstanceHolder.INSTANCE;
    }

    /**
     * @return 返回值：心跳间隔
     */
    @Override
    public long getNextHeartBeatTime(int netWorkType, boolean isOffScreen) {
        if (!config.isHasIntelligentHeartBeatOpened()) {
            return -1;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "getNextHeartBeatTime() begin : " + currentHeartBeatInterval +
                    " currentHeartBeatIntervalTimeSuccessCount :" + successCount +
                    " heartBeatStableStatusThresholdCount:" + config.getHeartBeatStableStatusSuccessCount() + " lastStableStatusHeartBeatIntervalTime :" + lastStableInterval);
        }

        // Resetting to -1 here means the next call that passes this check restarts from the saved
        // or the initial interval.
        if (!isOffScreen && !config.isOffScreenHasIntelligentHeartBeatOpened()) {
            this.currentHeartBeatInterval = -1;
            return currentHeartBeatInterval;
        }


        // Example with initial 180, step 60, maximum 600 and threshold 3: calls return 180, then
        // 240, then 240 again until three successes arrive, then 300 with 240 saved. After
        // onIntervalChanged, the next call returns 240 and clears the saved value.
        if (currentHeartBeatInterval < config.getInitHeartBeatInterval()) {
            if (lastStableInterval > 0L) {
                currentHeartBeatInterval = lastStableInterval;
                lastStableInterval = -1L;
            } else {
                currentHeartBeatInterval = config.getInitHeartBeatInterval();
            }
            successCount = 0;
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getNextHeartBeatTime() after deal stable situation result : " +
                        "currentHeartBeatInterval :" + currentHeartBeatInterval + " currentHeartBeatIntervalTimeSuccessCount: " +
                        successCount + " lastStableStatusHeartBeatIntervalTime ：" + lastStableInterval);
            }

            return currentHeartBeatInterval;
        } else if (currentHeartBeatInterval == config.getInitHeartBeatInterval()) {
            // The first step above the initial interval is taken at once, without waiting for any
            // successes.
            currentHeartBeatInterval += config.getIntelligentHeartBeatStep();
            successCount = 0;
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getNextHeartBeatTime() result : min heartbeatInterval currentHeartBeatInterval :" + currentHeartBeatInterval +
                        " currentHeartBeatIntervalTimeSuccessCount: " + successCount + " lastStableStatusHeartBeatIntervalTime ：" + lastStableInterval);
            }

            return currentHeartBeatInterval;
        } else if (successCount >= config.getHeartBeatStableStatusSuccessCount()) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getNextHeartBeatTime()  deal step value: currentHeartBeatIntervalTimeSuccessCount :" + successCount + " heartBeatStableStatusThresholdCount:" +
                        "" + config.getHeartBeatStableStatusSuccessCount());
            }
            // The test uses >=, so with initial 180, step 60 and maximum 300 the interval stops at
            // 240, because 240 + 60 reaches 300. successCount is not reset here, so every later
            // call takes this branch and returns the same value.
            if ((currentHeartBeatInterval + config.getIntelligentHeartBeatStep()) >= config.getLastHeartBeatInterval()) {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "getNextHeartBeatTime() after deal step result : " +
                            " currentHeartBeatInterval add step would more than MAX INTERVAL" +
                            " and will still use : " + currentHeartBeatInterval);
                }
                return currentHeartBeatInterval;
            } else {
                // Saving the current value before adding the step lets a later onIntervalChanged
                // fall back to it instead of the initial interval.
                lastStableInterval = currentHeartBeatInterval;
                currentHeartBeatInterval += config.getIntelligentHeartBeatStep();
                successCount = 0;
            }
        }

        // Calls made below the success threshold fall through to here and return the current
        // interval unchanged.
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "getNextHeartBeatTime() result : currentHeartBeatInterval :" +
                    currentHeartBeatInterval + " currentHeartBeatIntervalTimeSuccessCount: " +
                    successCount + " lastStableStatusHeartBeatIntervalTime ：" + lastStableInterval);
        }

        return currentHeartBeatInterval;
    }

    @Override
    public void onStepChanged(int step) {
        // The step value is ignored; each call counts one success.
        successCount++;
    }

    /**
     * Network changes leave this strategy's state untouched.
     */
    @Override
    public void onNetWorkChanged(int netWorkType) {
    }

    @Override
    public void onIntervalChanged(int interval) {
        // Setting -1 puts the interval below the initial value, so the next call takes the restart
        // branch. lastStableInterval is kept so that branch can fall back to it.
        currentHeartBeatInterval = -1;
        successCount = 0;
    }
}
