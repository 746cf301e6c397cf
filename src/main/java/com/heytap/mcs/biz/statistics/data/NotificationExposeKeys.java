/*
 * Names the keys of the string map that describes one exposed notification. McsContentProvider
 * reads these keys from each parsed map and copies most of them into a push_expose event.
 */
package com.heytap.mcs.biz.statistics.data;

/**
 * Notification expose keys.
 */
public class NotificationExposeKeys {
    //应用包名(package name)
    public static final String PKG = "pkg";
    /**
     * Used twice by the provider: as the event's message id, and as an appended key.
     */
    public static final String PUSH_ID = "push_id";
    /**
     * Read into the event's user id only; it is not appended as an extra key.
     */
    public static final String USER_ID = "user_id";
    public static final String RESIDENT_NOTIFICATION = "resident_notification";
    public static final String LOCATION = "location";
    public static final String CHANNEL_ID = "channel_id";
    public static final String CHANNEL_NAME = "channel_name";
    public static final String TYPE = "type";
    public static final String DISPLAY_LOCATION = "display_location";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String POST_SCREEN_ORIENTATION = "post_screen_orientation";
    public static final String GROUP_KEY = "group_key";
    public static final String GROUPED = "grouped";
    public static final String TALDALOR_SHOW_TYPE = "taldalor_show_type";
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String POST_TIME = "post_time";
    public static final String IS_TOP = "is_top";
    public static final String IS_UNFOLD = "is_unfold";
    public static final String IS_TOP_SHOW = "is_top_show";
    public static final String NOTIFICATION_SOURCE = "notification_source";
    public static final String IS_BOTTOM = "is_bottom";
    public static final String IS_COMMERCIAL = "is_commercial";
    // 打点通知更新次数
    public static final String UPDATE_TIMES = "update_times";
}
