/*
 * Computes the next heartbeat interval by starting at the configured initial interval and
 * shrinking it by the configured step on each call, down to the configured last-interval floor.
 * Once a heartbeat success is reported, the interval stops changing. State lives in the
 * singleton's volatile fields: the current interval, the last network type and a success flag.
 * onStepChanged sets the flag, which freezes the interval, and onIntervalChanged clears it, so
 * shrinking resumes. A change of network type resets the interval to the initial value, and -1 is
 * returned while intelligent heartbeat is disabled in config.
 */
package heartbeat;

import com.heytap.mcs.addition.deepthinker.IntLogAppender;

import app.log.McsLog;
import app.notification.IntLogHelper;
import connect2.PushConstants;

/**
 * 心跳间隔策略计算[反算法]
 */
public class HeartBeatIntervalInverseStrategyManager extends BaseHeartBeatStrategy {
    /**
     * Stays -1 until the first computation. Any value at or below 0, or above the initial
     * interval, is treated as not started and is replaced by the initial interval instead of being
     * stepped.
     */
    public volatile long currentHeartBeatInterval = -1L;

    /**
     * Starts at -1, so the first getNextHeartBeatTime call with any other type takes the
     * network-change reset.
     */
    @PushConstants.ErrorCode2
    public volatile int lastNetWorkType = -1;
    public static final String TAG = "HeartBeatIntervalTimeInverseStrategyManager";
    /**
     * Set by onStepChanged and cleared by onIntervalChanged. While it is true, both shrinking
     * branches return the current interval unchanged.
     */
    public volatile boolean hasHeartBeatSuccess = false;

    public HeartBeatIntervalInverseStrategyManager() {
        super(-10);
    }

    /**
     * The holder class delays creating the singleton until getInstance first touches it, and JVM
     * class initialization runs that creation once.
     */
    public static class InstanceHolder {
        public static HeartBeatIntervalInverseStrategyManager INSTANCE = new HeartBeatIntervalInverseStrategyManager();
    }

    public static HeartBeatIntervalInverseStrategyManager getInstance() {
        return HeartBeatIntervalInverseStrategyManager.InstanceHolder.INSTANCE;
    }

    /**
     * Example with initial 300, floor 120 and step 60: after a network change, calls return 300,
     * 240, 180, 120, 120 and so on. A success reported at 180 keeps returning 180 until
     * onIntervalChanged.
     */
    @Override
    public long getNextHeartBeatTime(int netWorkType, boolean isOffScreen) {


//        如果未开启智能心跳，那么不执行心跳
        if (!config.isHasIntelligentHeartBeatOpened())
            return -1;

        // lastHeartBeatInterval acts as the lower bound of the decrease below.
        // initHeartBeatInterval is both the reset value and the upper bound.
        int lastHeartBeatIntervalTime = config.getLastHeartBeatInterval();
        int initialHeartBeatIntervalTime = config.getInitHeartBeatInterval();

        if (McsLog.isLogEnabled()) {
            StringBuilder builder = new StringBuilder("getNextHeartBeatTime -- initialHeartBeatIntervalTime :");
            builder.append(initialHeartBeatIntervalTime)
                    .append(" lastHeartBeatIntervalTime: ").append(lastHeartBeatIntervalTime)
                    .append(" currentHeartBeatIntervalTime:").append(currentHeartBeatInterval)
                    .append(" netWorkType:").append(netWorkType)
                    .append(" lastHeartBeatNetWorkType:");
            IntLogAppender.appendAndLog(builder, lastNetWorkType, TAG);
        }

//        如果当前网络状态发生了变化,则需要重新设置心跳为最小时间
        if (netWorkType != lastNetWorkType) {
//            reset to minimum
            this.currentHeartBeatInterval = initialHeartBeatIntervalTime;
            // Recording the type lets the next call on the same network reach the shrinking logic.
            // The success flag is not touched, so if it is still set, later calls keep returning
            // the initial value.
            lastNetWorkType = netWorkType;
            return this.currentHeartBeatInterval;
        }

//        同一个网络状态下的心跳
        if (config.isOffScreenHasIntelligentHeartBeatOpened()) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getNextHeartBeatTime -- initialHeartBeatIntervalTime " +
                        "in offscreen heartbeat logical .");

            }

            // With the off-screen option enabled, this branch runs whatever isOffScreen says. The
            // else-if branch below applies the same steps only when the option is off and
            // isOffScreen is true.
            if (hasHeartBeatSuccess) {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "getNextHeartBeatTime -- initialHeartBeatIntervalTime " +
                            "in offscreen heartbeat logical hasHeartBeatSuccess >>> "
                            + hasHeartBeatSuccess + " will return currentHeartBeatIntervalTime -- " + currentHeartBeatInterval);
                }
                return currentHeartBeatInterval;
            }

            // A value of 0 or less (never computed), or one above the initial value, restarts from
            // the initial value instead of stepping down.
            if (currentHeartBeatInterval <= 0L || currentHeartBeatInterval > initialHeartBeatIntervalTime) {
                this.currentHeartBeatInterval = initialHeartBeatIntervalTime;
                if (McsLog.logEnabled) {
                    IntLogHelper.logWithInt("getNextHeartBeatTime -- initialHeartBeatIntervalTime " +
                                    "in offscreen heartbeat logical not executed yet will use initialHeartBeatIntervalTime :",
                            initialHeartBeatIntervalTime, TAG);
                }
                return currentHeartBeatInterval;
            }

            // Math.abs means a negative configured step still shrinks the interval.
            this.currentHeartBeatInterval -= Math.abs(config.getIntelligentHeartBeatStep());

            // Clamping at the floor makes repeated calls settle on lastHeartBeatInterval. For
            // example, 150 - 60 = 90 becomes 120 with a floor of 120. The result then falls
            // through to the final return.
            if (this.currentHeartBeatInterval <= lastHeartBeatIntervalTime) {
                this.currentHeartBeatInterval = lastHeartBeatIntervalTime;
            }

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getNextHeartBeatTime -- initialHeartBeatIntervalTime " +
                        "in offscreen heartbeat logical after decrease heartbeat step : " + currentHeartBeatInterval);
            }


        } else if (isOffScreen) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getNextHeartBeatTime -- initialHeartBeatIntervalTime in screen on " +
                        "heartbeat logical .");
            }

            if (hasHeartBeatSuccess) {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "getNextHeartBeatTime -- initialHeartBeatIntervalTime in screen on " +
                            "heartbeat logical hasHeartBeatSuccess >>> "
                            + hasHeartBeatSuccess + " will return currentHeartBeatIntervalTime -- " + currentHeartBeatInterval);
                }
                return currentHeartBeatInterval;
            }

            if (currentHeartBeatInterval <= 0L || currentHeartBeatInterval > initialHeartBeatIntervalTime) {
                this.currentHeartBeatInterval = initialHeartBeatIntervalTime;
                if (McsLog.logEnabled) {
                    IntLogHelper.logWithInt("getNextHeartBeatTime -- initialHeartBeatIntervalTime in screen on" +
                                    " " +
                                    " heartbeat logical not executed " +
                                    " yet will use initialHeartBeatIntervalTime :",
                            initialHeartBeatIntervalTime, TAG);
                }
                return currentHeartBeatInterval;
            }

            currentHeartBeatInterval -= Math.abs(config.getIntelligentHeartBeatStep());

            if (currentHeartBeatInterval <= lastHeartBeatIntervalTime) {
                this.currentHeartBeatInterval = lastHeartBeatIntervalTime;
            }

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getNextHeartBeatTime -- initialHeartBeatIntervalTime " +
                        "in screen on " +
                        " heartbeat logical after decrease heartbeat step : " + currentHeartBeatInterval);
            }
        } else {
            // With the off-screen option off and isOffScreen false, every call returns the initial
            // interval. It also overwrites the current value, so a later off-screen call starts
            // stepping from the initial interval.
            this.currentHeartBeatInterval = initialHeartBeatIntervalTime;
        }
        return this.currentHeartBeatInterval;
    }

    @Override
    public void onStepChanged(int step) {
        // Only the flag changes; the step argument is ignored.
        hasHeartBeatSuccess = true;
    }


    @Override
    public void onNetWorkChanged(int netWorkType) {
        if (McsLog.isLogEnabled())
            IntLogHelper.logWithInt("updateNetWorkChanged -- ", netWorkType, TAG);
        // Setting lastNetWorkType here means the next getNextHeartBeatTime with this type skips
        // the network-change reset.
        lastNetWorkType = netWorkType;
    }

    @Override
    public void onIntervalChanged(int interval) {
        // Clearing the flag lets the next call resume shrinking from the current value; the
        // interval argument is ignored.
        hasHeartBeatSuccess = false;
    }
}
