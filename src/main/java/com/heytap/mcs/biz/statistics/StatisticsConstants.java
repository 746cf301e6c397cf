/*
 * Names the keys, values and fixed settings used for statistics storage and reporting, as public
 * static final constants with no behaviour of their own.
 */
package com.heytap.mcs.biz.statistics;

public class StatisticsConstants {

    /**
     * Each key in this block is a lower-case snake_case string equal to its constant name written
     * in lower case.
     */
    public static final String OLD_DEVICE_ID = "old_device_id";

    public static final String CLIENT_ID = "client_id";

    public static final String PUSH_TEST = "push_test";

    public static final String PUSH_DEV = "push_dev";

    public static final String FCM_TOKEN = "fcm_token";

    public static final String LTP_TOKEN = "ltp_token";

    public static final String RESET_TIME = "reset_time";

    public static final String CRASH_TIME = "crash_time";

    public static final String CRASH_COUNT_DAILY = "crash_count_daily";

    public static final String PUSH_ALPHA = "push_alpha";

    public static final String CONNECT_FAILED_COUNT = "connect_failed_count";

    public static final String CRASH_COUNT = "crash_count";

    public static final String CONNECT_COUNT = "connect_count";

    public static final String HEART_FAILED_COUNT = "heart_failed_count";

    public static final String STARTUP_COUNT = "startup_count";

    public static final String HEART_COUNT = "heart_count";

    public static final String IS_RESET = "is_reset";

    public static final String KEY_STAT = "key_stat";

    public static final String KEY_LONG = "key_long";

    public static final String KEY_SHORT = "key_short";

    public static final String OLD_FCM_TOKEN = "old_fcm_token";

    public static final String KEY_DT = "key_dt";

    public static final String URI_STRING = "content://com.heytap.mcs." + "StatisticsContentProvider/trackEvent";

    // 亮屏充电
    public static final String KEY_UNLOCK_CHARGING_POS_ID = "key_unlock_charging_pos_id";
    // 下拉通知栏
    public static final String KEY_PULL_NOTIFICATION_BAR_ID = "key_pull_notification_bar_id";
    public static final String KEY_APP_LAUNCH_POS_ID = "key_app_launch_pos_id";
    public static final String KEY_DT_POS_ID = "key_dt_pos_id";
    public static final String KEY_BADGE_COVERT_POS_ID = "key_badge_covert_pos_id";
    // 应用退出页面
    public static final String KEY_APP_EXIT_POS_ID = "key_app_exit_pos_id";

    /**
     * These intervals are in milliseconds: 14400000 is 4 × 60 × 60 × 1000, which is four hours,
     * and 7200000 is two hours; both fit easily in an int.
     */
    public static final int REPEATED_UPLOADER_TIME_INTEVEL_FOUR_HOUR = 14400000;
    public static final int REPEATED_UPLOADER_TIME_INTEVEL_TWO_HOUR = 7200000;

    public static final String SIM_SERIAL_NUMBER = "sim_serial_number";

    /**
     * The value here is "logTap", not the constant's name spelled out, and this text is what ends
     * up in any map or bundle keyed with it.
     */
    public static final String KEY_LOG_TAG = "logTap";
    public static final String KEY_EVENT_ID = "eventId";
    public static final String KEY_LOG_MAP = "logMap";
}
