/*
 * Groups statistic key constants into three nested annotation types that declare no annotation
 * elements, only constants, each implicitly public static final. FlagKeys holds single-bit int
 * flags, StatisticEventKeys holds event and record key strings, and MessageCountKeys holds message
 * count key strings. Apart from one camel-case value, each string is the lower-case form of its
 * constant name. The Java name and the string are still independent: renaming a constant changes
 * only source references, while editing a string changes the key itself.
 */
package com.heytap.mcs.config.runtime;

/**
 * 各类常用key
 */
public class StatisticKeys {

    /**
     * Each flag is one distinct bit (1, 2, 4, 8), so flags can be combined with OR and tested with
     * AND. For example, FLAG_1 | FLAG_4 is 5; 5 & FLAG_4 is 4, meaning set, and 5 & FLAG_2 is 0,
     * meaning clear.
     */
    public @interface FlagKeys {

        int FLAG_1 = 0x1;

        /**
         * 0x1 << 1 is 2, which is bit 1.
         */
        int FLAG_2 = 0x1 << 1;

        /**
         * 0x1 << 2 is 4, which is bit 2.
         */
        int FLAG_4 = 0x1 << 2;

        /**
         * 0x1 << 3 is 8. A new flag would use 0x1 << 4, which is 16. An int holds 32 such bits,
         * and 0x1 << 31 is negative as an int.
         */
        int FLAG_8 = 0x1 << 3;
    }

    /**
     * Records and event model commons keys
     */
    public @interface StatisticEventKeys {
        /**
         * The first five keys share the _in_transmit_count ending and differ only in their leading
         * words.
         */
        String PUSH_EVENT_BACKUP_IN_TRANSMIT_COUNT = "push_event_backup_in_transmit_count";

        String PUSH_ARRIVE_FAILED_IN_TRANSMIT_COUNT = "push_arrive_failed_in_transmit_count";

        String PUSH_BROADCAST_FAILED_IN_TRANSMIT_COUNT
                = "push_broadcast_failed_in_transmit_count";

        String PUSH_EVENT_FAILED_IN_TRANSMIT_COUNT = "push_event_failed_in_transmit_count";

        String PUSH_CLICK_FAILED_IN_TRANSMIT_COUNT = "push_click_failed_in_transmit_count";

        /**
         * Unlike the five keys above, this value has no _in_transmit part.
         */
        String TRANSMIT_MESSAGE_FAILED_COUNT = "transmit_message_failed_count";

        String BIZ_PROCESS_START_COUNT = "biz_process_start_count";

        String BIZ_PROCESS_OVERLOAD_TASK_COUNT = "biz_process_overload_task_count";

        String MESSAGE_TRANSFERRED_TO_WORK_THREAD_COUNT =
                "message_transferred_to_work_thread_count";

        String MESSAGE_THREAD_RECEIVED_COUNT = "message_thread_received_count";

        String CREATE_NOTIFICATION_CHANNELS_FOR_PACKAGE_FAILED_COUNT =
                "create_notification_channels_for_package_failed_count";

        /**
         * This value and the next differ only by the s in channel versus channels, so they are
         * separate keys and must not be swapped.
         */
        String GET_NOTIFICATION_CHANNEL_FOR_PACKAGE_FAILED_COUNT =
                "get_notification_channel_for_package_failed_count";

        String GET_NOTIFICATION_CHANNELS_FOR_PACKAGE_FAILED_COUNT =
                "get_notification_channels_for_package_failed_count";

        String UPDATE_NOTIFICATION_CHANNEL_SWITCH_FAILED_COUNT =
                "update_notification_channel_switch_failed_count";

        String QUERY_NOTIFICATION_CHANNEL_SWITCH_FAILED_COUNT =
                "query_notification_channel_switch_failed_count";

        String UPDATE_NOTIFICATION_SUB_SWITCH_FAILED_COUNT =
                "update_notification_sub_switch_failed_count";

        String QUERY_NOTIFICATION_SUB_SWITCH_FAILED_COUNT =
                "query_notification_sub_switch_failed_count";

        /**
         * Differs from the next key only by the _flag part.
         */
        String UPDATE_NOTIFICATION_PERMISSION_FLAG_FAILED_COUNT =
                "update_notification_permission_flag_failed_count";

        String UPDATE_NOTIFICATION_PERMISSION_FAILED_COUNT =
                "update_notification_permission_failed_count";

        String QUERY_NOTIFICATION_PERMISSION_FAILED_COUNT =
                "query_notification_permission_failed_count";

        String ENQUEUE_NOTIFICATION_WITH_TAG_FAILED_COUNT =
                "enqueue_notification_with_tag_failed_count";

        String CANCEL_NOTIFICATION_WITH_TAG_FAILED_COUNT =
                "cancel_notification_with_tag_failed_count";

        String GET_ACTIVE_NOTIFICATIONS_FAILED_COUNT = "get_active_notifications_failed_count";

        String GET_NOTIFICATION_MANAGER_FAILED_COUNT = "get_notification_manager_failed_count";

        String SET_BLOCKABLE_SYSTEM_FAILED_COUNT = "set_blockable_system_failed_count";

        String GET_CONTEXT_USER_ID_FAILED_COUNT = "get_context_user_id_failed_count";

        String GET_MULTI_APP_LIST_FAILED_COUNT = "get_multi_app_list_failed_count";

        String SET_NOTIFICATIONS_ENABLED_FOR_PACKAGE_FAILED_COUNT =
                "set_notifications_enabled_for_package_failed_count";

        String ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE_FAILED_COUNT =
                "are_notifications_enabled_for_package_failed_count";

        String IGNORE_MULTI_CHOSE_FAILED_COUNT = "ignore_multi_chose_failed_count";

        String NOTIFICATION_VIEW_RENDER_FAILED_COUNT =
                "notification_view_render_failed_count";

        String NOTIFICATION_SNAPSHOT_CACHE_FAILED_COUNT =
                "notification_snapshot_cache_failed_count";

        String NOTIFICATION_RENDER_TO_BITMAP_FAILED_COUNT =
                "notification_render_to_bitmap_failed_count";

        String NOTIFICATION_MESSAGE_ALL_COUNT = "notification_message_all_count";

        String NOTIFICATION_MESSAGE_NOT_DEAL_COUNT = "notification_message_not_deal_count";

        String STATIC_BACKUP_IN_INSERT_COUNT = "static_backup_in_insert_count";

        String STATIC_FAILED_IN_INSERT_COUNT = "static_failed_in_insert_count";

        /**
         * Neither this value nor the next ends in _count, unlike most keys in this group.
         */
        String SET_ASSISTANT_GRANT_ERROR = "set_assistant_grant_error";

        String INTERCEPT_ASSISTANT_TIMEOUT = "intercept_assistant_timeout";

        String SET_APP_BADGE_COUNT_FAILED_COUNT = "set_app_badge_count_failed_count";

        String GET_APP_BADGE_COUNT_FAILED_COUNT = "get_app_badge_count_failed_count";

        String SET_APP_DEEPLINK_FAILED_COUNT = "set_app_deeplink_failed_count";

        String CLEAR_APP_DEEPLINK_FAILED_COUNT = "clear_app_deeplink_failed_count";

        String START_ACTIVITY_AS_USER_FAILED_COUNT = "start_activity_as_user_failed_count";

        String SET_DEEP_SHORTCUT_BADGE_COUNT_FAILED_COUNT =
                "set_deep_shortcut_badge_count_failed_count";

        String GET_DEEP_SHORTCUT_BADGE_COUNT_FAILED_COUNT =
                "get_deep_shortcut_badge_count_failed_count";

        String APP_SWITCH_CLASS_NOT_EXITS_FAILED_COUNT =
                "app_switch_class_not_exits_failed_count";

        /**
         * Differs from the next key only by the _for_app part.
         */
        String NOTIFICATION_SNAPSHOT_MET_LIMIT_FOR_APP_COUNT =
                "notification_snapshot_met_limit_for_app_count";

        String NOTIFICATION_SNAPSHOT_MET_LIMIT_COUNT =
                "notification_snapshot_met_limit_count";

        String NOTIFICATION_WHITE_LIST_PACKAGE_EXCESSIVE_SIZE_COUNT =
                "notification_white_list_package_excessive_size_count";

        /**
         * Ends in _cnt instead of _count, so a test for the _count suffix would not match it.
         */
        String BIND_MSG_PROCESS_FAILED_CNT =
                "bind_msg_process_failed_cnt";

        String MODEM_HEARTBEAT_FAILED_COUNT = "modem_heartbeat_failed_count";

        String MODEM_HEARTBEAT_DATA_COUNT = "modem_heartbeat_data_count";

        /**
         * The wifi and data keys below come in pairs: each success key is its count key with
         * _success inserted before _count.
         */
        String CONNECT_WIFI_COUNT = "connect_wifi_count";

        String CONNECT_DATA_COUNT = "connect_data_count";

        String HEARTBEAT_WIFI_COUNT = "heartbeat_wifi_count";

        String HEARTBEAT_WIFI_SUCCESS_COUNT = "heartbeat_wifi_success_count";

        String HEARTBEAT_DATA_COUNT = "heartbeat_data_count";

        String HEARTBEAT_DATA_SUCCESS_COUNT = "heartbeat_data_success_count";

        /**
         * This key and the following ones up to the time keys end in _name, _count, _device,
         * _status or _recorder, not in one shared suffix.
         */
        String ILLEGAL_BUTTON_NAME = "illegal_button_name";

        String DEEP_SLEEP_ACTIVE_FAIL_COUNT = "deep_sleep_active_fail_count";

        String DEEP_SLEEP_ACTIVE_OVER_COUNT = "deep_sleep_active_over_count";

        String SALE_MODE_DEVICE = "sale_mode_device";

        String DEVICE_ABILITY_STATUS = "device_ability_status";

        String CONNECT_STATUS_RECORDER = "connect_status_recorder";

        /**
         * A start and finish pair. Both values end in _time rather than _count.
         */
        String START_CACHE_RUNTIME_STATUS_TIME =
                "start_cache_runtime_status_time";

        String FINISH_CACHE_RUNTIME_STATUS_TIME =
                "finish_cache_runtime_status_time";

        /**
         * The only camel-case value in this file, so it is not the lower-case form of its constant
         * name.
         */
        String STATUS_STOP_STRATEGY_COUNT = "statusStopStrategyCount";

        String NETWORK_STATUS_RECORDER = "network_status_recorder";

        /**
         * Refers to the notification bar as noti_bar, as the device event keys below also do.
         */
        String PULL_DOWN_NOTI_BAR_IGNORED_COUNT
                = "pull_down_noti_bar_ignored_count";

        String REGISTER_APP_REVIVAL_FAILED_COUNT =
                "register_app_revival_failed_count";

        /**
         * The local_notification_ keys share one prefix and all end in _count.
         */
        String LOCAL_NOTIFICATION_UPLOAD_FILE_COUNT =
                "local_notification_upload_file_count";

        String LOCAL_NOTIFICATION_NETWORK_FAILURE_COUNT =
                "local_notification_network_failure_count";

        /**
         * Differs from the next key only by the not_ part.
         */
        String LOCAL_NOTIFICATION_NIGHT_CONDITION_MET_COUNT =
                "local_notification_night_condition_met_count";

        String LOCAL_NOTIFICATION_NIGHT_CONDITION_NOT_MET_COUNT =
                "local_notification_night_condition_not_met_count";

        String LOCAL_NOTIFICATION_STORAGE_INSUFFICIENT_COUNT =
                "local_notification_storage_insufficient_count";

        String LOCAL_NOTIFICATION_NO_SNAPSHOT_COUNT =
                "local_notification_no_snapshot_count";

        String LOCAL_NOTIFICATION_FILE_SIZE_EXCEEDS_LIMIT_COUNT =
                "local_notification_file_size_exceeds_limit_count";

        String LOCAL_NOTIFICATION_OTHER_FAIL_REASON_COUNT =
                "local_notification_other_fail_reason_count";

        /**
         * All ten device_event_trigger_ keys end in _count.
         */
        String DEVICE_EVENT_TRIGGER_APP_LAUNCH_COUNT =
                "device_event_trigger_app_launch_count";

        String DEVICE_EVENT_TRIGGER_APP_EXIT_COUNT =
                "device_event_trigger_app_exit_count";

        String DEVICE_EVENT_TRIGGER_CHARGE_COUNT =
                "device_event_trigger_charge_count";

        /**
         * Cold and hot launch differ only by that word.
         */
        String DEVICE_EVENT_TRIGGER_APP_COLD_LAUNCH_COUNT =
                "device_event_trigger_app_cold_launch_count";

        String DEVICE_EVENT_TRIGGER_APP_HOT_LAUNCH_COUNT =
                "device_event_trigger_app_hot_launch_count";

        String DEVICE_EVENT_TRIGGER_POI_COUNT =
                "device_event_trigger_poi_count";

        String DEVICE_EVENT_TRIGGER_LAUNCHER_COUNT =
                "device_event_trigger_launcher_count";

        String DEVICE_EVENT_TRIGGER_UNLOCK_COUNT =
                "device_event_trigger_unlock_count";

        /**
         * Differs from the next key only by portrait versus landscape.
         */
        String DEVICE_EVENT_TRIGGER_PORTRAIT_PULL_DOWN_NOTI_BAR_COUNT =
                "device_event_trigger_portrait_pull_down_noti_bar_count";

        String DEVICE_EVENT_TRIGGER_LANDSCAPE_PULL_DOWN_NOTI_BAR_COUNT =
                "device_event_trigger_landscape_pull_down_noti_bar_count";

        /**
         * Four support_ keys follow, none of them ending in _count.
         */
        String SUPPORT_DOWNLOAD_RETURN = "support_download_return";

        String SUPPORT_DIRECT_DOWNLOAD = "support_direct_download";

        String SUPPORT_SEEDLING_DOWNLOAD = "support_seedling_download";

        String SUPPORT_SEEDLING_COUNTDOWN = "support_seedling_countdown";
        /**
         * C2S_COUNT and C2S_SUCCESS_COUNT follow the same count and success pairing as the
         * heartbeat keys.
         */
        String C2S_COUNT = "c2s_count";
        String C2S_SUCCESS_COUNT = "c2s_success_count";

    }

    /**
     * Kept apart from StatisticEventKeys. Four of the six values end in _count; the last two end
     * in _at_first and _at_end.
     */
    public @interface MessageCountKeys {

        String ALL_MESSAGE_COUNT = "all_message_count";

        /**
         * The 15 is literal text in the key, so changing it produces a different key.
         */
        String OVERDUE_15_DAYS_BEFORE_MESSAGE_COUNT = "overdue_15_days_before_message_count";

        /**
         * Differs from the next key only by the not_ prefix.
         */
        String DISPLAYED_MESSAGE_OVERDUE_COUNT = "displayed_message_overdue_count";

        String NOT_DISPLAYED_MESSAGE_OVERDUE_COUNT = "not_displayed_message_overdue_count";

        /**
         * Shares its prefix with the next key; the two are told apart only by the _at_first and
         * _at_end endings.
         */
        String NOT_POST_MESSAGE_COUNT_AT_FIRST = "not_post_message_count_at_first";

        String NOT_POST_MESSAGE_COUNT_AT_END = "not_post_message_count_at_end";
    }
}
