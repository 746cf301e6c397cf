/*
 * Storage key names that EventFrequencyControl's key builders use, grouped by event. The values
 * are the keys under which data is stored, so changing one leaves the data already stored under
 * the old key unread.
 */
package app.event.config;

public interface EventKeys {

    // 解锁事件
    String UNLOCK_EVENT_NUMBER = "unlock_event_number";
    String LAST_DATA_UNLOCK_EVENT = "last_data_unlock_event";
    String LAST_UNLOCK_EVENT_TIME = "last_unlock_event_time";

    // 充电事件
    String CHARGING_EVENT_NUMBER = "charging_event_number";
    String LAST_DATA_CHARGING_EVENT = "last_data_charging_event";
    String LAST_CHARGING_EVENT_TIME = "last_charging_event_time";

    // 应用启动事件
    String LAST_APP_LAUNCH_EVENT_TIME = "last_app_launch_event_time";

    /**
     * getLastRequestTimeKey uses this as the prefix of tagged app_launch request-time keys, while
     * LAST_APP_LAUNCH_EVENT_TIME is the prefix of the app_launch last-day keys.
     */
    String LAST_DATE_APP_LAUNCH = "last_date_app_launch";

    /**
     * Count key for untagged app_launch events; the constant on the next line is the untagged
     * app_launch last-request-time key, and both values must stay exactly as stored.
     */
    String APP_LAUNCH_EVENT_TOTAL_NUM = "app_launch_event_tatal_num";
    String LAST_DATA_APP_LAUNCH_EVENT_TOTAL_NUM = "last_data_app_launch_event_tatal_num";

    // 角标转换事件
    String BADGE_COVERT_EVENT_NUMBER = "badge_covert_event_number";
    String LAST_REQUEST_BADGE_COVERT_TIME = "last_request_badge_covert_time";
    String LAST_DATA_BADGE_COVERT_EVENT = "last_data_badge_covert_event";

    // 竖屏下拉状态栏事件
    String PULL_NOTIFICATION_BAR_EVENT_NUMBER = "pull_notification_bar_event_number";
    String LAST_REQUEST_PULL_NOTIFICATION_BAR_TIME = "last_request_pull_notification_bar_time";
    String LAST_DATA_PULL_NOTIFICATION_BAR_EVENT = "last_data_pull_notification_bar_event";

    // 横屏下拉状态栏事件
    String LANDSCAPE_PULL_NOTIFICATION_BAR_EVENT_NUMBER = "landscape_pull_notification_bar_event_number";
    String LAST_REQUEST_LANDSCAPE_PULL_NOTIFICATION_BAR_TIME = "last_request_landscape_pull_notification_bar_time";
    String LAST_DATA_LANDSCAPE_PULL_NOTIFICATION_BAR_EVENT = "last_data_landscape_pull_notification_bar_event";

}
