/*
 * Collects the string names used for statistics events, the keys of the fields sent with them and
 * the fixed values those fields may carry, along with four bit flags that describe switch states.
 * Every member is a public static final constant, so the class holds no state and callers read the
 * values directly. Renaming a constant leaves its text unchanged, but editing a value changes what
 * every caller passes on.
 */
package com.heytap.mcs.biz.statistics;

public class OplusStatisticsConstant {

    public static final String EVENT_CLICK_RESULT = "click_result";
    public static final String KEY_BID = "bid";
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_PRODUCT_ID = "product_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String RESULT_ERROR_APPLICATION_IS_RUNNING = "error_application_is_running";
    /**
     * The numeric result code is kept as the string "8", not an int, so callers compare it with
     * equals against other strings or parse it before doing arithmetic.
     */
    public static final String RESULT_ERROR_APPLICATION_IS_RUNNING_CODE = "8";
    public static final String RESULT_ERROR_APP_HAS_NOT_APPLIED_FOR_NOTIFICATION_PERMISSION = "error_app_has_not_applied_for_notification_permission";
    public static final String RESULT_ERROR_NONE_USER_SET_GRANTED_BY_DEFAULT = "error_none_user_set_granted_by_default";
    public static final String RESULT_ERROR_PERMISSION_SYSTEM_FIXED = "error_permission_system_fixed";
    public static final String RESULT_ERROR_UNKNOWN = "error_unknown";
    public static final String RESULT_ERROR_USER_SET = "error_user_set";
    public static final String RESULT_SUCCESS = "success";

    //注册防打扰状态变更
    public static final String EVENT_SENCE_VERIFY = "sence_verify";
    public static final String EVENT_SENCE_AD_REQUEST = "sence_ad_request";
    public static final String EVENT_DT_POI_VERIFY = "poi_verify";
    public static final String EVENT_DT_POI_AD_REQUEST = "poi_ad_request";
    public static final String EVENT_DT_BROADCAST_MCS = "dt_broadcast_mcs";
    public static final String EVENT_MCS_REGISTER_DT = "mcs_register_dt";
    public static final String EVENT_MCS_UNREGISTER_DT = "mcs_unregister_dt";
    public static final String EVENT_SCENE_TRIGGER = "scene_trigger";
    public static final String KEY_SCENE = "scene";
    public static final String VALUE_SCENE_INIT = "init";
    public static final String VALUE_LIST_UPDATE = "list_update";
    public static final String VALUE_INSTALL = "install";

    //点击推送通道开关统计
    public static final String EVENT_CHANNEL_CHANGE_FAILED = "channel_change_failed";
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_ERROR_TYPE = "error_type";
    /**
     * The two action-type values are plain text tags, "pangu_white_list" and "rus_xml", whose text
     * differs from their constant names, so search by value when tracing them.
     */
    public static final String VALUE_ACTION_PAN_GU_TYPE = "pangu_white_list";
    public static final String VALUE_ACTION_RUS_TYPE = "rus_xml";
    public static final String RESULT_HTTP_ERROR = "http_error";
    public static final String RESULT_JSON_PARSE_EXCEPTION = "json_parse_exception";
    public static final String RESULT_RUS_ERROR = "rus_error";
    public static final String RESULT_XML_PARSE_EXCEPTION = "xml_parse_exception";
    public static final String ERROR_TYPE_PANGU_TO_RUS = "pangu_to_rus";
    public static final String ERROR_TYPE_RUS_TO_PANGU = "rus_to_pangu";
    /**
     * These error types are the digit strings "1" to "3", not ints, so they match only string
     * input compared with equals.
     */
    public static final String VALUE_ERROR_TYPE_1 = "1";
    public static final String VALUE_ERROR_TYPE_2 = "2";
    public static final String VALUE_ERROR_TYPE_3 = "3";

    public static final String EVENT_CLOUD_CONFIG_UPDATE = "cloud_config_update";
    public static final String KEY_CLOUD_VERSION = "cloud_version";
    public static final String VALUE_INIT_CONFIG = "mcs_init_config";//初始化同步服务端配置
    public static final String VALUE_SWITCH_OPEN_RETRY = "switch_open_retry";//开关打开多次重试


    public static final String EVENT_CLOUD_CONFIG_PULL = "cloud_config_pull";
    public static final String KEY_LIMIT_TYPE = "limit_type";
    public static final String KEY_LIMIT_AMOUNT = "limit_amount";
    public static final String LOCAL_PUSH_AMOUNT_LIMIT = "local_push_amount_limit";
    public static final String KEY_SHOW_TTL = "show_ttl";
    public static final String EVENT_LOCAL_NOTIFICATION_POST = "local_notification_post";
    public static final String EVENT_LOCAL_NOTIFICATION_SHOW_CANCEL = "local_notification_show_cancel";
    public static final String KEY_NOTIFICATION_ID = "notification_id";
    public static final String KEY_CANCEL_TYPE = "cancel_type";
    public static final String KEY_POST_TIME = "post_time";
    public static final String TASK_TIMEOUT = "task_timeout";
    public static final String APP_LAUNCH = "app_launch";
    public static final String CANCELED_BY_SYSTEM_TIMEOUT = "canceled_by_system_timeout";
    public static final String EVENT_LOCAL_NOTIFICATION_NO_SHOW_BY_LIMIT = "local_notification_no_show_by_limit";
    public static final String EVENT_LOCAL_PERMANENT_DOWNGRADE = "local_permanent_downgrade";
    public static final String EVENT_LOCAL_PERMANENT_BAN = "local_permanent_ban";

    //统计通知栏推通知开关状态
    public static final String EVENT_NOTIFICATION_SWITCH_ACTION = "notification_switch_action";
    public static final String VALUE_SWITCH_ACTION_TYPE_SALE_MODE = "marketplace_model";

    public static final String EVENT_EULER_CONF = "euler_config";
    public static final String KEY_CONFIG_MAX_VERSION = "config_max_version";
    public static final String KEY_CONFIG_CODE = "config_code";
    public static final String KEY_CONFIG_ID = "config_id";

    //统计推送开关设置中所有应用和通道开关的状态
    public static final String EVENT_SWITCH_SETTING_EXPOSE = "switch_setting_expose";
    /**
     * Each flag sets a different single bit (1, 2, 4 and 8), so they can be OR'ed into one int and
     * tested with AND; for example FLAG_MAIN_SWITCH | FLAG_SYS_ALL_PERMISSION gives 0b1001, which
     * is 9, and 9 & FLAG_ALL_SWITCH is 0, showing that bit is clear. A further flag has to use
     * 0b10000 to stay distinct.
     */
    public static final int FLAG_MAIN_SWITCH = 0b1;
    public static final int FLAG_ALL_SWITCH = 0b10;
    public static final int FLAG_FOCUS_APP_ALL_SWITCH = 0b100;
    public static final int FLAG_SYS_ALL_PERMISSION = 0b1000;
    public static final String KEY_APP_SWITCH_LIST = "app_switch_list";
    public static final String KEY_CHANNEL_SWITCH_LIST = "channel_switch_list";
    public static final String KEY_SWITCH_TYPE = "switch_type";
    public static final String VALUE_SWITCH_TYPE_APP = "app";
    public static final String VALUE_SWITCH_TYPE_CHANNEL = "channel";
    public static final String KEY_SWITCH_PACKAGE_NAME = "switch_package_name";
    /**
     * KEY_QUOTA_VERSION here and KEY_VERSION below both hold the text "version", so writing both
     * into one key-value map leaves a single entry, with the later write replacing the earlier.
     */
    public static final String KEY_QUOTA_VERSION = "version";
    public static final String KEY_CHANNEL_CHANGE_REASON = "channel_change_reason";
    public static final String KEY_FAIL_TYPE = "failed_type";
    public static final String KEY_EXPECTED_SWITCH_LIST = "expected_switch_list";
    public static final String KEY_REQ_ID = "req_id";
    public static final String KEY_RET_CODE_LIST = "ret_code_list";
    public static final String KEY_PERMISSION = "permission";

    public static final String KEY_NOTIFICATION_TYPE = "notification_type";

    public static final String KEY_ACTION_TYPE = "action_type";
    public static final String KEY_VERSION = "version";

    //展开统计
    public static final String EVENT_UNFOLD_NOTIFICATION_TYPE_BIG_PICTURE = "big_picture";
    public static final String EVENT_UNFOLD_NOTIFICATION_TYPE_BIG_TEXT = "big_text";
    /**
     * Unlike the lower-case values around them, these two values use mixed case, which string
     * equals treats as different from any lower-case spelling.
     */
    public static final String EVENT_UNFOLD_NOTIFICATION_TYPE_DECORATEDCUSTOMEVIEW = "DecoratedCustomView";
    public static final String EVENT_UNFOLD_NOTIFICATION_TYPE_DECORATEDMEDIACUSTOMVIEW = "DecoratedMediaCustomViewStyle";
    public static final String EVENT_UNFOLD_NOTIFICATION_TYPE_INBOX = "inbox";
    public static final String EVENT_UNFOLD_NOTIFICATION_TYPE_MEDIA = "media";
    public static final String EVENT_UNFOLD_NOTIFICATION_TYPE_MESSAGE = "message";
    public static final String EVENT_UNFOLD_NOTIFICATION_OTHERS = "others";

}
