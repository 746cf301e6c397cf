/*
 * Holds connection tuning settings: mutable static switches, plus getters that query the shared
 * config cache on every call, so each call sees the cache's current value. Time settings are
 * stored in seconds and returned in milliseconds through ConfigLookup. Count thresholds come back
 * as ints, or as floats with 0.5 added. isConnectAllowed combines the local switch with the link
 * manager's network check.
 */
package app.config6;

import android.content.Context;

import app.power.PowerState;

import com.heytap.onepush.config.connect.ConfigCache;
import com.heytap.onepush.connect.LongLinkManager;

public class ConnectConfig {
    public static final String TAG = "ConnectConfig";
    public static final long MILLIS_PER_SECOND = 1000L;

    /** 连接启用标志（默认为true） */
    public static boolean connectEnabled = true;
    public static boolean forceConnect = false;
    public static boolean debugMode = false;

    public static final boolean routeEnabled = true;
    public static final boolean dnsEnabled = true;
    public static final boolean heartbeatEnabled = true;

    public static byte stateFlags = 0b00000000;

    /** 获取路由延迟率：45s */
    public static long getRouteDelayRate() {
        // Seconds become milliseconds, so the default 45 returns 45000.
        return ConfigLookup.getScaledConfig("route_delay_rate", 45, MILLIS_PER_SECOND);
    }

    /** 获取短存活阈值：2.5次 */
    public static float getShortLiveCountThreshold() {
        // The long value is widened to float before 0.5 is added, so the default 2 yields 2.5F.
        return ConfigCache.InstanceHolder.getInstance()
                .getValueOrDefault("short_live_count_threshold", 2) + 0.5F;
    }

    /** 获取最大路由失败次数（21次） */
    public static int getRouteMaxFailCount() {
        // The long cache value is narrowed to int, and anything outside int range wraps under
        // Java's narrowing cast.
        return (int) ConfigCache.InstanceHolder.getInstance()
                .getValueOrDefault("route_max_fail_count", 21);
    }

    /** 获取最大短存活次数：21次 */
    public static int getShortLiveMaxCount() {
        return (int) ConfigCache.InstanceHolder.getInstance()
                .getValueOrDefault("short_live_max_count", 21);
    }

    /** 获取短存活延迟率：35s */
    public static long getShortLiveDelayRate() {
        return ConfigLookup.getScaledConfig("short_live_delay_rate", 35, MILLIS_PER_SECOND);
    }

    /** 获取电源延迟率（根据电源模式） */
    public static long getPowerDelayMillis(Context context) {
        long delaySec;
        // Super power-save is checked first, so it wins when the device is also charging. With the
        // defaults this gives 30 s, charging alone gives 6 s, and otherwise 20 s.
        if (PowerState.isSuperPowerSaveMode(context)) {
            delaySec = ConfigCache.InstanceHolder.getInstance()
                    .getValueOrDefault("power_delay_rate_for_super_saving", 30);
        } else if (PowerState.isCharging()) {
            delaySec = ConfigCache.InstanceHolder.getInstance()
                    .getValueOrDefault("power_delay_rate_for_charging", 6);
        } else {
            delaySec = ConfigCache.InstanceHolder.getInstance()
                    .getValueOrDefault("power_delay_rate_for_normal", 20);
        }
        // Every branch yields seconds, so the charging default of 6 returns 6000 ms.
        return delaySec * MILLIS_PER_SECOND;
    }

    /** 获取电源失败阈值：3次 */
    public static int getPowerFailCountThreshold() {
        return (int) ConfigCache.InstanceHolder.getInstance()
                .getValueOrDefault("power_fail_count_threshold", 3);
    }

    /** 获取空地址检查间隔：900s */
    public static long getEmptyAddressCheckInterval() {
        return ConfigLookup.getScaledConfig("empty_address_check_interval", 900, MILLIS_PER_SECOND);
    }

    /** 获取连接确认超时：5s */
    public static long getConnectAckTimeout() {
        return ConfigLookup.getScaledConfig("connect_ack_timeout", 5, MILLIS_PER_SECOND);
    }

    /** 获取活跃失败阈值：2次 */
    public static int getActiveFailCountThreshold() {
        return (int) ConfigCache.InstanceHolder.getInstance()
                .getValueOrDefault("active_fail_count_threshold", 2);
    }

    /** 获取离线检查间隔：2400s */
    public static long getOfflineCheckInterval() {
        return ConfigLookup.getScaledConfig("offline_check_interval", 2400, MILLIS_PER_SECOND);
    }

    /** 获取最大连接空闲间隔：600s */
    public static long getMaxConnectIdleInterval() {
        return ConfigLookup.getScaledConfig("max_connect_idle_interval", 600, MILLIS_PER_SECOND);
    }

    /** 获取连接超时时间：6s（转int） */
    public static int getConnectTimeout() {
        // The value is scaled first and then narrowed to int, so the default 6 gives 6000.
        return (int) ConfigLookup.getScaledConfig("connect_timeout", 6, MILLIS_PER_SECOND);
    }

    /** 获取活跃衰减时间跨度：120s */
    public static long getActiveDecayTimeSpan() {
        return ConfigLookup.getScaledConfig("active_decay_time_span", 120, MILLIS_PER_SECOND);
    }

    /** 获取频率衰减纪元时间：60s */
    public static long getFrequencyDelayEpochTime() {
        return ConfigLookup.getScaledConfig("frequency_delay_epoch_time", 60, MILLIS_PER_SECOND);
    }

    /** 获取频率最大次数（12次） */
    public static float getFrequencyMaxCount() {
        // Multiplying by 1.0F only converts the count to float, so the default 12 gives 12.0F.
        return ConfigCache.InstanceHolder.getInstance()
                .getValueOrDefault("frequency_max_count", 12) * 1.0F;
    }

    /** 获取频率时间跨度：180s */
    public static long getFrequencyTimeSpan() {
        return ConfigLookup.getScaledConfig("frequency_time_span", 180, MILLIS_PER_SECOND);
    }

    /** 获取频率失败阈值：2.5次 */
    public static float getFrequencyCountThreshold() {
        return ConfigCache.InstanceHolder.getInstance()
                .getValueOrDefault("frequency_count_threshold", 2) + 0.5F;
    }

    /** 获取频率衰减率：25s */
    public static long getFrequencyDelayRate() {
        return ConfigLookup.getScaledConfig("frequency_delay_rate", 25, MILLIS_PER_SECOND);
    }

    /** 获取设备活跃间隔：10s */
    public static long getMaxDeviceActiveInterval() {
        return ConfigLookup.getScaledConfig("max_device_active_interval", 10, MILLIS_PER_SECOND);
    }

    /** 获取路由失败阈值：7.5次 */
    public static float getRouteFailCountThreshold() {
        // The default 7 plus 0.5 gives 7.5F, the same half-step form as the other float
        // thresholds.
        return ConfigCache.InstanceHolder.getInstance()
                .getValueOrDefault("route_fail_count_threshold", 7) + 0.5F;
    }

    /** 获取网络无效化检查间隔：600s */
    public static long getNetworkInvalidatedCheckInterval() {
        return ConfigLookup.getScaledConfig("network_invalidated_check_interval", 600, MILLIS_PER_SECOND);
    }

    /**
     * 判断是否允许连接
     * @return 允许连接则为true
     */
    public static boolean isConnectAllowed() {
        // Both must hold. Because of short-circuit evaluation, the link manager is not consulted
        // when connectEnabled is false.
        return connectEnabled && LongLinkManager.isNetworkAllowed();
    }
}
