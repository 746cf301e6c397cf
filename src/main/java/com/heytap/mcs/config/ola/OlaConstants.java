package com.heytap.mcs.config.ola;

/**
 * Interface fields are implicitly public static final, so these are compile-time constants for
 * pull events and notification show time.
 */
public interface OlaConstants {
    //通知栏下拉事件名称
    String pullEvent = "pull_notification_bar_event";

    int minPullInterval = 20;

    int maxPullInterval = 60;

    int defaultPullType = 0;

    interface ShowTimeKeys {
        String showTimeSwitchKey = "key_show_time_switch";
        boolean defaultShowTimeSwitch = false;

        /**
         * Default for ApplicationShowTimeDataBean.notificationImportance when the JSON omits that
         * key.
         */
        String defaultImportance = "0";

        String globalWhitelistKey = "key_global_showtime_whitelist";
        String globalConfigKey = "key_global_showtime_config";

    }
}
