/*
 * Constants for time units, a cache key, a retry limit, and the keys and defaults used for
 * switch-status reporting.
 */
package com.heytap.mcs.liquid.config;

public interface LiquidConfigConstants {
    // 时间单位常量
    long MILLIS_PER_SECOND = 1000L;
    long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the one-day limit used by isCacheExpired and the trace
     * id expiry.
     */
    long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

    // 缓存相关Key
    String KEY_LAST_CONFIG_TIME = "last_liquid_config_time";

    int MAX_RETRY_COUNT = 4;

    // 开关状态上报相关常量
    interface LiquidSwitchStatConstants {
        String KEY_LAST_SWITCH_STAT_TIME = "last_query_liquid_switch_statistic_time";
        String KEY_SWITCH_STAT_FREQUENCY = "liquid_switch_statistic_frequency";
        int SWITCH_STAT_FREQUENCY_DEFAULT = 1;
        String KEY_SWITCH_SHOW_TIME_GAP = "liquid_switch_show_time_gap";
        int SWITCH_SHOW_TIME_GAP_DEFAULT = 360;
    }
}
