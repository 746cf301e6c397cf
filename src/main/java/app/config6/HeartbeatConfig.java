/*
 * Supplies heartbeat timing. Most getters read a setting from the shared config cache and return
 * milliseconds, and two of them derive margins from other settings. getHeartbeatInterval prefers
 * an externally set fixed interval; otherwise it picks between the minimum and the default
 * depending on whether the device is interactive. Mutable static fields hold runtime overrides
 * such as the fixed interval and the retry default.
 */
package app.config6;

import app.context.AppContextHolder;
import app.log3.Logger2;
import app.power.PowerState;

import com.heytap.onepush.config.connect.ConfigCache;

/**
 * 心跳配置管理类
 */
public class HeartbeatConfig {
    public static final String TAG = "HeartbeatConfig";

    public static final long MILLIS_PER_SECOND = 1000L;
    public static long responseTimeoutSeconds = 2L;
    public static int sentRetryTimes = 1;
    public static final int maxRetryLimit = 6;
    public static final long defaultHeartbeatMs = 285000L; // 4分45秒，作为默认心跳时间
    /**
     * This is read once when the class initializes, so later cache changes do not alter it.
     * getHeartbeatInterval uses this snapshot rather than calling getMinHeartbeatTime again.
     */
    public static final long minHeartbeatMs = getMinHeartbeatTime();
    /**
     * Zero or a negative value means unset, and any positive number of seconds overrides the
     * computed interval.
     */
    public static long fixedPingIntervalSeconds = -1L;
    public static long defaultIntervalMs = 20000L;
    public static boolean outerFixedEnabled = false;
    public static boolean debugEnabled = false;

    public static boolean stableMode = true;

    public static int getBaseSuccessCount() {
        return (int) ConfigCache.InstanceHolder.getInstance().getValueOrDefault("base_success_count", 5L);
    }
    public static long getMinHeartbeatTime() {
        return ConfigLookup.getScaledConfig("min_heartbeat_time", 220, 1000L);
    }
    public static long getMaxHeartbeatTime() {
        return ConfigLookup.getScaledConfig("max_heartbeat_time", 600, 1000L);
    }
    public static long getActiveDetectionInterval() {
        return ConfigLookup.getScaledConfig("active_detection_interval", 120, 1000L);
    }
    public static int getMaxHeartbeatFailCount() {
        return (int) ConfigCache.InstanceHolder.getInstance().getValueOrDefault("max_heartbeat_fail_count", 2L);
    }
    public static long getSuccessStep() {
        return ConfigLookup.getScaledConfig("success_step", 20, 1000L);
    }
    public static long getHeartbeatStep() {
        return ConfigLookup.getScaledConfig("heartbeat_step", 45, 1000L);
    }

    public static int getNetStableTestCount() {
        return (int) ConfigCache.InstanceHolder.getInstance().getValueOrDefault("net_stable_test_count", 3L);
    }
    public static long getStableExpiredMillis() {
        // Days become milliseconds: the default 7 gives 7 × 86,400,000 = 604,800,000. That fits in
        // an int before being widened back to long.
        return (int) ConfigLookup.getScaledConfig("stable_heartbeat_expired_days", 7, 24 * 60 * 60 * 1000L);
    }
    public static int getMaxContinuousSentRetryTimes() {
        // The fallback is the current sentRetryTimes field, so changing that field changes the
        // default seen here.
        return (int) ConfigCache.InstanceHolder.getInstance().getValueOrDefault("max_continuous_sent_retry_times", sentRetryTimes);
    }
    public static long getActiveHeartbeatStep() {
        return ConfigLookup.getScaledConfig("active_heartbeat_step", 30, 1000L);
    }
    public static long getValidatedDetectionInterval() {
        return ConfigLookup.getScaledConfig("validated_detection_interval", 10, 1000L);
    }
    public static long getMaxActiveHeartbeatTime() {
        return ConfigLookup.getScaledConfig("max_active_heartbeat_time", 285, 1000L);
    }
    public static long getActiveHeartbeatMargin() {
        // With the defaults this is 285000 − 20000 = 265000 ms.
        return getMaxActiveHeartbeatTime() - getSuccessStep();
    }
    public static long getHeartbeatMargin() {
        // With the defaults this is 600000 − 20000 = 580000 ms.
        return getMaxHeartbeatTime() - getSuccessStep();
    }

    /**
     * 外部设置了固定间隔时优先使用，否则按交互状态选择心跳间隔
     */
    public static long getHeartbeatInterval() {
        // The value is in seconds, so 120 returns 120000 ms, and the override is logged on every
        // call.
        if (fixedPingIntervalSeconds > 0) {
            Logger2.debugWithTag(TAG, "Use outerSetFixedPingInterval = " + fixedPingIntervalSeconds);
            return fixedPingIntervalSeconds * MILLIS_PER_SECOND;
        }
        // Interactive mode selects the minimum snapshot (220000 ms by default); otherwise the
        // fixed 285000 ms is used.
        return PowerState.isInteractiveMode(AppContextHolder.getContext()) ? minHeartbeatMs : defaultHeartbeatMs;
    }
    public static long getHeartbeatResponseTimeout() {
        long configTimeout = ConfigCache.InstanceHolder.getInstance().getValueOrDefault("heartbeat_response_timeout", responseTimeoutSeconds);
        // Half a second of slack is added, so the default of 2 s becomes 2500 ms.
        return configTimeout * MILLIS_PER_SECOND + 500L;
    }
}
