/*
 * Holds the string and integer constants that name statistics events for push message handling,
 * name the keys in their payloads, and list the values those keys can take, plus one helper,
 * translateJumpType, that maps a click jump type to a failure reason. The nested annotation types
 * act only as namespaces: a field declared in an @interface is implicitly public static final, so
 * callers read values such as ClickJumpType.appInnerPage directly. Every value is a compile-time
 * constant, so each can serve as a switch case label. No state is kept and no call order is
 * needed. Many strings recur across groups (for example "failed_type"), so a received value alone
 * cannot show which group produced it.
 */
package com.heytap.mcs.biz.statistics.data;

import android.text.TextUtils;

public class EventDataConstants {
    /**
     * Both log type codes are plain ints, 1 and 2; only the first carries the deprecation marker.
     */
    @Deprecated
    public static final int TYPE_COMMON_LOG = 1;
    public static final int TYPE_MCS_STAT_LOG = 2;

    public static final int UPLOAD_TYPE_COUNT_DEFAULT = 1;
    /**
     * Unlike the other keys in this block, this value begins with an underscore.
     */
    public static final String PUSH_SEND_TO_DCC = "_send_to_dcc";
    /**
     * "failed_type" is also the value of DeepThinkerEventKeys, DeviceEventReportKeys and
     * DownloadNotificationEventKeys FAILED_TYPE, and of EnhanceDataMessageEventKeys.FAILED_TYPE.
     */
    public static final String PUSH_ACTION_FAILED_TYPE = "failed_type";
    public static final String PUSH_NO_ARRIVE_TYPE = "no_arrive_type";
    public static final String PUSH_SHOW_TYPE = "show_type";
    public static final String PUSH_SHOW_END_TYPE = "end_type";
    public static final String PUSH_NO_SHOW_TYPE = "no_show_type";
    public static final String PUSH_DELETE_TYPE = "delete_type";
    public static final String PUSH_ACTION_IS_BROADCAST = "is_broadcast";
    public static final String FAILED_COUNT= "fail_count";
    public static final String CONTAIN_NORMAL_REGISTER= "containsNormalRegister";

    /**
     * 点击跳转失败类型
     */
    public @interface ClickJumpFailedType {
        /**
         * translateJumpType only ever returns five of these reasons (or ""): appNotFound,
         * appInnerPageNotFound, thirdAppNotFound, thirdAppInnerPageNotFound and mainLinkFailed.
         * The rest are never produced by that method.
         */
        String appNotFound = "app_not_found";
        String appInnerPageNotFound = "app_inner_page_not_found";
        String thirdAppNotFound = "third_app_not_found";
        String thirdAppInnerPageNotFound = "third_app_inner_page_not_found";
        String mainLinkFailed = "main_link_failed";
        String secondaryLinkFailed = "secondary_link_failed";
        String thirdLinkFailed = "third_link_failed";
        String uriTargetNotFound = "uri_target_not_found";
        String msgNotFound = "msg_not_found";
        /**
         * Holds the same string as thirdAppInnerPageNotFound, so the two constants are equal and a
         * reader of the reported value cannot tell which one was used.
         */
        String thirdAppInnerPageNotFound1 = "third_app_inner_page_not_found";
    }

    /**
     * 消息点击事件跳转类型
     */
    public @interface ClickJumpType {
        /**
         * translateJumpType has cases for appInnerPage, browserH5, jumpApp, thirdApp and
         * thirdAppInnerPage; oldSwitchSetting, newSwitchSetting, switchOpen and disappear match no
         * case and translate to "".
         */
        String appInnerPage = "app_inner_page";
        String browserH5 = "browser_h5";
        String jumpApp = "app";
        String thirdApp = "third_app";
        String thirdAppInnerPage = "third_app_inner_page";
        String oldSwitchSetting = "old_switch_setting";
        String newSwitchSetting = "new_switch_setting";
        String switchOpen = "switch_open";
        String disappear = "disappear";
    }

    /**
     * Returns the failure reason that matches a click jump type, found through a string switch on
     * the ClickJumpType values. The result is never null: null, empty and unknown input all give
     * "". Example: "browser_h5" hits the browserH5 case and yields "main_link_failed", and "app"
     * yields "app_not_found".
     */
    public static final String translateJumpType(String jumpType)
    {
        // Starting from "" lets the early return and the no-match path share one default without
        // returning null.
        String errType="";
        // TextUtils.isEmpty is true for null and for length 0. The check has to run before the
        // switch, because switching on a null String throws NullPointerException.
        if(TextUtils.isEmpty(jumpType))
            return errType;
        // There is no default branch, so any value without a case leaves errType as "".
        switch (jumpType)
        {
            case ClickJumpType.appInnerPage:{
                errType = ClickJumpFailedType.appInnerPageNotFound;
                break;
            }
            // "third_app" maps to thirdAppNotFound, which is a different reason from
            // thirdAppInnerPageNotFound used for "third_app_inner_page".
            case ClickJumpType.thirdApp:{
                errType = ClickJumpFailedType.thirdAppNotFound;
                break;
            }
            // An H5 jump maps to a link failure rather than to a not-found reason.
            case ClickJumpType.browserH5:{
                errType = ClickJumpFailedType.mainLinkFailed;
                break;
            }
            case ClickJumpType.jumpApp:{
                errType = ClickJumpFailedType.appNotFound;
                break;
            }
            case ClickJumpType.thirdAppInnerPage:{
                errType = ClickJumpFailedType.thirdAppInnerPageNotFound;
                break;
            }

        }
        return  errType;
    }

    public @interface NotificationSwitchStatisticKeys {
        /**
         * Payload keys for notification switch statistics; each value is the snake_case form of
         * its constant name.
         */
        String APP_MAIN_SWITCH = "app_main_switch";
        String NORMAL_APP_SWITCH = "normal_app_switch";
        String FOCUS_APP_SWITCH = "focus_app_switch";
        String LIST_TYPE = "list_type";
        String APP_SWITCH_STATUS = "app_switch_status";
        String SWITCH_STATUS = "switch_status";
        String SWITCH_TIME = "switch_time";
        String NOTIFICATION_SWITCH_TIMER = "notification_switch_timer";
    }

    /**
     * 消息点击类型
     */
    public @interface MessageClickType {
        /**
         * Two of these four values end in "_click" and two do not, so the values cannot be built
         * from the constant names.
         */
        String floatClick = "float";
        String landingPageClick = "landing_page";
        String notificationClick = "notification_click";
        String transmitClick = "transmit_click";
    }

    /**
     * C2S状态回传类型
     */
    public @interface C2SEventType {
        /**
         * One success value and four failure values describe the outcome of a C2S upload.
         */
        String success200 = "success_200";
        String failedNetError = "failed_net_error";
        String failedNoResponse = "failed_no_response";
        String failedSsl = "failed_ssl";
        String failedUnknownIOError = "failed_unknown_io_error";
        /**
         * "push_click" is also the value of EventName.pushClick, so this type and that event name
         * compare equal.
         */
        String pushClick = "push_click";
    }

    public @interface C2SEventBizTypeKey {
        /**
         * These are payload keys; the outcome values for C2S events are in C2SEventType.
         */
        String keyEventRetry = "event_retry";
        String keyRetCode = "ret_code";
    }

    public @interface PushNotificationStatus {
        String KEY_DEVICE_STATUS = "device_status";
        String KEY_CHANNEL_SWITCHES = "channel_switch_status";
    }

    public @interface FolderDisplayType {
        /**
         * unfoldGroup and iconGroup hold the same strings as MessageShowType.unfoldGroup and
         * MessageShowType.iconGroup.
         */
        String unfoldGroup = "unfold_group";
        String iconGroup = "icon_group";
        String defaultFolder = "default_folder";
    }

    public @interface DeepThinkerEventKeys {
        /**
         * FAILED_TYPE, VERIFY_RES, ERR_CODE, REQUEST_RESULT and DATA match the same-named members
         * of DeviceEventReportKeys string for string.
         */
        String FAILED_TYPE = "failed_type";
        String POI_ID = "poi_id";
        String POI_NAMES = "poi_names";
        String BROADCAST_TYPE = "broadcast_type";
        String REGISTER_RESULT = "register_res";
        String UN_REGISTER_RESULT = "unregister_res";
        String UN_REGISTER_TYPE = "unregister_type";

        String VERIFY_RES = "verify_res";
        /**
         * The only camelCase key in this group; every other key here is snake_case.
         */
        String ERR_CODE = "errCode";
        /**
         * The key written to the payload is just "res".
         */
        String REQUEST_RESULT = "res";
        String DATA = "data";
        String REGISTER_RES_LIST="register_res_list";
    }

    public @interface DeepThinkerEventType {
        /**
         * The first five values are identical to the first five of DeviceEventReportType.
         */
        String FAIL = "fail";
        String SUCCESS = "success";

        String SWITCH_OFF = "switch_off";
        String POI = "poi";
        String CITY_LIST_EMPTY = "city_list_empty";
    }

    public @interface DeviceEventReportType {
        /**
         * Device event report types start with the same five outcome values as
         * DeepThinkerEventType, followed by device triggers and filter reasons.
         */
        String FAIL = "fail";
        String SUCCESS = "success";

        String SWITCH_OFF = "switch_off";
        String POI = "poi";
        String UNLOCK = "unlock";
        String LANDSCAPE_PULL_DOWN_NOTI_BAR = "landscape_pull_down";
        String PULL_DOWN_NOTI_BAR = "portrait_pull_down";
        String CHARGE = "charge";
        /**
         * Three launch values and an exit value, each distinct: "app_hot_launch",
         * "app_cold_launch", "app_launch" and "app_exit".
         */
        String APP_HOT_LAUNCH="app_hot_launch";
        String APP_COLD_LAUNCH="app_cold_launch";
        String APP_LAUNCH="app_launch";
        String APP_EXIT="app_exit";
        String DP_BADGE_EXIST = "dp_exist";
        String BADGE_COVERT = "launcher";
        String  NUMBER_EXCEED= "number_exceed";
        String NO_APP_INSTALLED = "no_app_installed";
        String NO_SUPPORT_DP = "no_support_db";
        String EVENT_UNIFIED_FC = "30s_fc";
        String DURATION_FC = "duration_fc";
        String FC = "fc";
        String SCENE_FC = "scene_fc";
        String TIME_SLOT_NO_MATCH = "time_no_match";
        String POT_CITY_NO_MATCH = "poi_city_no_match";
    }

    public @interface DeviceEventReportKeys {
        String FAILED_TYPE = "failed_type";
        /**
         * "scene_type" is also the value of EventKeys.sceneType.
         */
        String SCENE_TYPE = "scene_type";

        String VERIFY_RES = "verify_res";
        String ERR_CODE = "errCode";
        String REQUEST_RESULT = "res";
        String DATA = "data";
        String CLIENT_TIME = "client_time";
        String MEDIA_REQ_ID = "media_req_id";
        String REQUEST_DATA = "request_data";
        /**
         * Unlike the short keys above it, this value is a long descriptive string.
         */
        String APP_LAUNCH_TAG="device_event_app_launch_package_name_tag";
    }


    /**
     * 包含消息内容重复埋点Key
     */
    public @interface MessageContentDuplicateKeys {
        /**
         * Two separate duplicate flags: one without an app qualifier and one for the same app.
         */
        String CONTENT_DUPLICATE = "content_duplicate";
        String SAME_APP_CONTENT_DUPLICATE = "same_app_content_duplicate";
    }

    /**
     * 包含通道实验事件埋点Key
     */
    public @interface ConnectABExperimentKeys {
        /**
         * Keys for the connection experiment id and its group id.
         */
        String CONNECT_EXPERIMENT_ID = "connect_experiment_id";
        String CONNECT_EXPERIMENT_GROUP_ID = "connect_experiment_group_id";
    }


    /**
     * CSC 宏
     */
    public @interface CSCMacroKeys {
        /**
         * Every token is wrapped in $ on both ends. If a token is ever passed to String.replaceAll
         * or a Pattern, it must be quoted with Pattern.quote, because an unquoted $ is an
         * end-of-input anchor and the match would fail. String.replace treats the token literally.
         */
        String MACRO_EXP_GROUP_ID = "$exp$";
        String MACRO_RANK_STRATEGY = "$rsg$";
        String MACRO_CLICK_CR = "$cr$";
        String MACRO_CLICK_AREA = "$clka$";
    }

    /**
     * CSC macro
     */
    public @interface CSCMacroType {
        /**
         * START, PAUSE, RETRY and CONTINUE hold the same strings as the members of
         * DownloadNotificationEventType.Status and DownloadButtonAction.
         */
        String START = "start";
        String PAUSE = "pause";
        String RETRY = "retry";
        String CONTINUE = "continue";
        String BUTTON = "button";
        String BROWSER = "browser";
        String DEEPLINK = "deeplink";
        String APP_LAUNCHER = "app_launcher";
        String APP_INNER_PAGE = "app_inner_page";
        String MATERIAL = "material";
        String NOTIFY = "notify";
    }

    /**
     * CSC 排序事件
     */
    public @interface CSCRankEventKeys {
        /**
         * Payload keys for ranking events; RANK_STRATEGY is a plain key, unlike the $rsg$ macro in
         * CSCMacroKeys.
         */
        String EXP_GROUP_ID = "exp_group_id";
        String RERANK_ID = "rerank_id";
        String SCORE = "score";
        String STATUS_LIST = "status_list";
        String RANK_STRATEGY = "rank_strategy";
        String RANK_MSG_LIST = "rank_msg_list";
    }

    public @interface TopNotificationEventType {
        /**
         * Orientation values for the TopNotificationEventKeys.SCREEN_ORIENTATION key.
         */
        String SCREEN_ORIENTATION_LANDSCAPE = "landscape";
        String SCREEN_ORIENTATION_PORTRAIT = "portrait";
        /**
         * The top-push states are digit strings, not ints, so compare them with equals. The
         * sequence skips 3: portrait-and-landscape is "4", not the bitwise OR of 1 and 2 (which
         * would be 3).
         */
        String TOP_PUSH_NOT = "0";
        String TOP_PUSH_PORTRAIT = "1";
        String TOP_PUSH_LANDSCAPE = "2";
        String TOP_PUSH_PORTRAIT_AND_LANDSCAPE = "4";
    }

    public @interface TopNotificationEventKeys {
        /**
         * The keys written to the payload are shorter than the constant names: "uuid",
         * "top_count", "top_slot" and "top_time".
         */
        String PULL_DOWN_UUID = "uuid";
        String SCATTER_MISS_IDS = "scatter_miss_ids";
        String SCREEN_ORIENTATION = "screen_orientation";
        String TOP_MESSAGE_COUNT = "top_count";
        String TOP_MESSAGE_INDEX = "top_slot";
        String TOP_MESSAGE_TIME = "top_time";
        String TOP_PUSH = "top_push";
    }

    /**
     * 消息实验事件
     */
    public @interface MessageABExperimentKeys {
        /**
         * The OLA trace key is "exp_ids", which differs from the experiment id key "mcs_exp_id".
         */
        String EXPERIMENT_ID = "mcs_exp_id";
        String OLA_EXPERIMENT_TRACEID_ID = "exp_ids";
    }

    /**
     * 消息点击按钮区
     */
    public @interface ClickButtonType {
        /**
         * Identifiers for the clicked area of a notification.
         */
        String button1 = "button1";
        String button2 = "button2";
        String pushBody = "push_body";
        /**
         * A format pattern rather than a finished value: String.format(pushIcon, 2) gives "icon2".
         */
        String pushIcon = "icon%s";
        /**
         * notButton is the four-letter string "null", not a Java null, and it differs from
         * noButton's "none".
         */
        String notButton = "null";
        String noButton= "none";
    }



    /**
     * 点击事件类型key
     */
    public @interface ClickEventKeyNames {
        /**
         * Keys for click events; their values come from MessageClickType, ClickJumpType,
         * ClickButtonType and ClickEventBizTypeValue.
         */
        String KEY_CLICK_TYPE = "click_type";
        String KEY_JUMP_TYPE = "jump_type";
        String KEY_CLICK_BUTTON_TYPE = "click_button_type";
        String KEY_BIZ_TYPE = "biz_type";
    }

    /**
     * 点击事件biztype 值
     */
    public @interface ClickEventBizTypeValue {
        /**
         * The only biz type value defined for click events.
         */
        String notificationSwitchPage = "notification_switch_page";
    }

    /**
     * 置顶消息展示失败原因
     */
    public @interface TopMessageShowFailedType {
        /**
         * Reasons a top message could not be shown.
         */
        String channelImportantLow = "channel_important_low";
        String systemUINotSupportTop = "system_ui_not_support";
    }

    /**
     * 通知渠道权限弹框类型key
     */
    public @interface NotificationPermissionPageEventReportKeys {
        /**
         * Package keys come in default, recommend, success and failure variants; the failure
         * variants are split again by recommend and default.
         */
        String DEFAULT_PKG = "default_pkg";

        /** 推荐包名 */
        String RECOMMEND_PKG = "recommend_pkg";

        String FAIL_PKG = "fail_pkg";

        String SUCC_PKG = "succ_pkg";

        String SWITCH_TYPE = "switch_type";

        String OPERATE_TYPE = "operate_type";

        String FAIL_TYPE = "fail_type";

        /**
         * 无推荐弹窗的原因
         */
        String FAIL_RECOMMEND_PKG_TYPE = "fail_recommend_pkg_type";

        /**
         * 无推荐弹窗的应用
         */
        String FAIL_RECOMMEND_PKG = "fail_recommend_pkg";

        String FAIL_DEFAULT_PKG = "fail_default_pkg";

        /**
         * 进入设置/权限弹窗页面来源
         */
        String ENTER_SCENE = "enter_scene";
        /**
         * 关联点击消息
         */
        String MESSAGE_ID = "message_id";

    }

    public @interface NotificationPermissionPageEventReportValues {

        /**
         * The nine toggle codes, 1 and 5 for the permission card and 2–4 and 6–9 for the settings
         * page, use each number from 1 to 9 exactly once.
         */
        int PERMISSION_CARD_SINGLE_APP_TOGGLE = 1;
        int PERMISSION_CARD_MULTI_APP_TOGGLE = 5;

        int SETTINGS_PAGE_SINGLE_APP_TOGGLE = 2;
        int SETTINGS_PAGE_SINGLE_APP_RECOMMEND_ALL_BUTTON = 3;
        int SETTINGS_PAGE_SINGLE_APP_RECOMMEND_TOGGLE_BUTTON = 4;
        int SETTINGS_PAGE_MULTI_APP_ALL_BUTTON = 6;
        int SETTINGS_PAGE_MULTI_APP_SINGLE_TOGGLE_BUTTON = 7;
        int SETTINGS_PAGE_MULTI_APP_RECOMMEND_ALL_BUTTON = 8;
        int SETTINGS_PAGE_MULTI_APP_RECOMMEND_TOGGLE_BUTTON = 9;

        /**
         * These reuse 1 and 2, which are also toggle codes, so the numbers are unique only within
         * the key they are reported under.
         */
        int FAIL_RECOMMEND_PKG_NO_LOCAL_APPLICATION_TYPE = 1;
        int FAIL_RECOMMEND_PKG_NOTIFICATION_SWITCH_IS_ON = 2;

        /**
         * Declared as the String "6", unlike the int members above, so it cannot be compared with
         * them by ==.
         */
        String ERROR_NO_LOCAL_APPLICATION = "6";


    }

    public @interface EventKeys {
        // 基础kv
        String timeZone = "time_zone";
        /**
         * Base keys shared across events. messageId's value "message_id" is also used by
         * NotificationPermissionPageEventReportKeys and EnhanceDataMessageEventKeys.
         */
        String deviceId = "device_id";
        String eventTime = "event_time";
        String messageId = "message_id";
        String taskId = "task_id";
        String originTime = "origin_time";
        String messagePathType = "message_path_type";
        String appPackageName = "app_package_name";
        String userId = "user_id";
        /**
         * "channel_id" is also the value of NotificationExposeEventKeys.CHANNEL_ID; postChannelId
         * is a separate key.
         */
        String channelId = "channel_id";
        String clientId = "client_id";

        // 消息体相关的kv
        String pushScene = "push_scene";
        /**
         * pushScene's value "push_scene" is repeated in DownloadNotificationEventKeys.PUSH_SCENE.
         */
        String sceneContent = "scene_content";
        String sceneType = "scene_type";
        String revealReason = "reveal_reason";
        String inactiveConnect = "inactive_connect";

        // notification相关kv
        String postChannelId = "post_channel_id";
        String messageType = "message_type";
    }

    public @interface ExcellentRecommendNoBroadCastType {
        /**
         * Reasons a recommendation was not shown. The values drop the PUSH_NO_SHOW_ prefix, and
         * some also drop "recommend", such as "display_name_empty" and "missing_option".
         */
        String PUSH_NO_SHOW_RECOMMEND_APP_DISPLAY_NAME_EMPTY = "display_name_empty";
        String PUSH_NO_SHOW_RECOMMEND_ICON_URL_EMPTY = "recommend_icon_url_empty";
        String PUSH_NO_SHOW_RECOMMEND_ICON_LOAD_FAILED = "recommend_icon_load_failed";
        String PUSH_NO_SHOW_RECOMMEND_ICON_BITMAP_OVER_MAX = "recommend_icon_bitmap_over_max";
        String PUSH_NO_SHOW_RECOMMEND_WIDTH_OR_HEIGHT_OVER_MAX = "recommend_icon_width_or_height_over_max";
        String PUSH_NO_SHOW_RECOMMEND_PACKAGE_NAME_NOT_MCS = "recommend_pkg_not_mcs";
        String PUSH_NO_SHOW_SCREEN_ON_SHOW_MESSAGE_EXPIRE = "screen_on_show_message_expire";
        String PUSH_NO_SHOW_RECOMMEND_MISSING_OPTION = "missing_option";
    }

    public @interface PushDeleteType {
        /**
         * Reasons reported when a pushed message is deleted.
         */
        String showTtlExpired = "show_ttl_expired";

        String showOverdue = "show_overdue";

        String badgeOverdue = "badge_overdue";

        String downloadCompleteShowOverdue = "download_complete_show_overdue";

        String unFoldLimit = "unfold_limit";

        String foldGroupLimit = "fold_group_limit";

        String dataClear = "data_clear";

        String badgeClean = "badge_clean";

        String badgeLinkFailed = "badge_link_failed";

        String revoke = "revoke";

        String badgeRevoke = "badge_revoke";
    }


    public @interface PushRevokeFailedType {
        /**
         * The all-revoked case reports "success", a string that other groups here also use for
         * success.
         */
        String revokeAll = "success";

        String revokeDatabaseFailed = "database_failed";

        String revokeNotificationFailed = "revoke_notification_failed";

        String revokeMiniNotificationFailed = "mini_notification_failed";
    }

    /**
     * PUSH_APP_NOT_EXIST holds the same string as MessageNoShowType.appNoExist.
     */
    public @interface BadgeDeeplinkMessageEventType {
        // 角标消息 动作类型非法
        String BADGE_MESSAGE_ACTION_TYPE_ILLEGAL = "badge_message_action_type_illegal";
        // 角标消息 角标数字关闭
        String NUM_BADGE_OFF = "num_badge_off";
        // 角标消息 角标数字与用户当前角标类型不匹配
        String NUM_BADGE_NO_MATCH = "num_badge_no_match";
        // Launcher 不支持角标消息
        String LAUNCHER_NOT_SUPPORT_BADGE_MESSAGE = "launcher_not_support_badge_message";
        // 角标消息 已过期
        String BADGE_MESSAGE_EXPIRE = "badge_message_expire";
        // 角标解析 角标类型匹配失败
        String BADGE_MESSAGE_OPTION_TYPE_ILLEGAL = "badge_message_option_type_illegal";
        // 角标消息时间相冲突
        String BADGE_MESSAGE_TIME_OVERLAP = "badge_message_time_overlap";
        // 分栏跳转目标失败
        String SPLIT_SCREEN_JUMP_FAILED = "split_screen_jump_failed";
        // 待投放APP不存在
        String PUSH_APP_NOT_EXIST = "push_app_not_exist";
    }

    public @interface SeedlingMessageEventKeys {
        // 不支持 seedling
        String SEEDLING_NOT_SUPPORT = "seedling_not_support";
        // liquid 开关未打开
        String LIQUID_SWITCH_NOT_SUPPORT = "liquid_switch_not_opened";
        // action 非法
        String ACTION_ILLEGAL = "action_illegal";
    }

    /**
     * 点击场景
     */
    public @interface ClickScenes {
        /**
         * KEY names the payload field, and VALUE_CLICK and VALUE_FLOAT are its two possible
         * values, as the digit strings "1" and "2".
         */
        String KEY = "click_scene";
        String VALUE_CLICK = "1";
        String VALUE_FLOAT = "2";
    }

    /**
     * 消息未展示类型
     */
    public @interface MessageNoShowType {

        // 待投放APP不存在
        String appNoExist = "push_app_not_exist";
        // 截止时间已过期消息
        String messageExpire = "message_expire";
        // C2S 广播消息超出数量限制
        String c2sBroadcastExceedQuota = "c2s_broadcast_amount_limit";
        // 保存数据库失败
        String saveDBFail = "save_db_fail";
        // 传入的 notification为 null
        String notificationNull = "notification_is_null";
        // 未成年人保护模式拦截
        String minorProtectionModeBlocked = "minor_protection_mode_blocked";
    }

    public @interface MessageShowType {
        /**
         * Display style values. The strings do not always follow the names: ranking is "ranklist"
         * and centerPictures is "center_picture".
         */
        String defaultType = "default";
        String iconStyle = "icon_style";
        String bgStyle = "bg_style";
        String singleTop = "single_top";
        String multiAppDown = "multi_app_down";
        String label = "label";
        String multiPictures = "multi_pictures";
        String centerPictures = "center_picture";
        String ranking = "ranklist";
        /**
         * iconGroup and unfoldGroup repeat the FolderDisplayType values.
         */
        String iconGroup ="icon_group";

        String unfoldGroup= "unfold_group";

        String topFoldDisplay = "top_fold_display";

        String transmitDisplay = "transmit_display";

        String notificationSwitchStyle = "notification_switch_style";

        // 语音通话形式通知消息
        String voipStyle = "voip_style";

        String liveStyle = "live_style";

    }

    public @interface centerPicShowFailedType {
        /**
         * Each failure group below prefixes its values with the element that failed, so
         * "pic_load_failed" appears as center_, big_ and logo_ variants that stay distinct.
         */
        String picLoadFailed = "center_pic_load_failed";
    }

    public @interface BigPicShowFailedType {
        String picLoadFailed = "big_pic_load_failed";
        String picAspectRatioFailed = "big_pic_invalid_height_width";
    }

    public @interface LogoShowFailedType {
        String picLoadFailed = "logo_pic_load_failed";
    }

    public @interface IconShowFailedType {
        String iconLoadFailed = "icon_load_failed";
        String iconInvalidSize = "icon_invalid_size";
        String iconInvalidHeightWidth = "icon_invalid_height_width";
    }

    public @interface LabelShowFailedType {
        /**
         * Labels and multi-pictures both have a no-wifi reason.
         */
        String labelNoWifi = "label_no_wifi";
        String labelLoadFailed = "label_load_failed";
        String labelInvalidSize = "label_invalid_size";
        String labelInvalidHeightWidth = "label_invalid_height_width";
    }

    public @interface PicsShowFailedType {
        String picsNoWifi = "pics_no_wifi";
        String picsLoadFailed = "pics_load_failed";
        String picsInvalidSize = "pics_invalid_size";
        String picsInvalidHeightWidth = "pics_invalid_height_width";
        String picsUrlsInvalidate = "pics_urls_invalidate";
        /**
         * The bg_ values sit in the pictures group but carry a bg prefix.
         */
        String bgLoadFailed = "bg_load_failed";
        String bgInvalidSize = "bg_invalid_size";
        String bgInvalidHeightWidth = "bg_invalid_height_width";
    }

    public @interface VoipMessageValue {
        /**
         * Call kinds: video and voice.
         */
        String VOIP_TYPE_VIDEO = "video";
        String VOIP_TYPE_VOICE = "voice";
    }

    public @interface VoipEventKeys {
        String VOIP_OPEN_TYPE = "voip_open_type";
        String VOIP_TRIGGER_TYPE = "voip_triger_type";
        /**
         * Integer trigger codes 1 to 3 sit beside the String keys of this group.
         */
        int VOIP_TRIGGER_TYPE_TIME_OUT = 1;
        int VOIP_TRIGGER_TYPE_CANCEL = 2;
        int VOIP_TRIGGER_TYPE_REPLACE = 3;
        String VOIP_TYPE = "voip_type";
    }

    public @interface EnumOfWebcastFailedType {
        String osEqualsRAppLowerThanQ = "os_equals_r_app_lower_than_q";
        /**
         * The value ends in "=", so appending a number forms a key=value pair, for example + 29
         * gives "system_not_support_and_app_sdk=29".
         */
        String systemNotSupportAndAppSdk = "system_not_support_and_app_sdk=";
        String ringOrRadiusBgNull = "ring_or_radius_bg_null";
        String lightWallpaperNull = "light_wallpaper_null";
        String nightWallpaperNull = "night_wallpaper_null";
        String webcastNull = "webcast_null";
    }

    public @interface EnumOfAuthNoShowType {
        /**
         * Reasons the auth prompt was not shown; bothNoAppAndSwitchOn covers the case where the
         * two conditions above both hold.
         */
        String iconNull = "icon_null";
        String totalPkgNoApp = "total_pkg_no_app";
        String totalPkgSwitchOn = "total_pkg_switch_on";
        String bothNoAppAndSwitchOn = "both_no_app_and_switch_on";
    }

    public @interface AuthDimension {
        /**
         * Dimensions reported for auth display.
         */
        String switchPkgShow = "switch_pkg_show";
        String switchPkgNoApp = "switch_pkg_no_app";
        String switchPkgSwitchOn = "switch_pkg_switch_on";
    }

    public @interface EnumOfLocalRuleFailedType {
        /**
         * packageValueIllegal, noPackageKey, jsonParseException and paramIsNull have the same
         * strings in EnumOfPermissionPopupFailType; this group adds configDisable and that one
         * adds success.
         */
        String packageValueIllegal = "package_value_illegal";
        String configDisable = "config_disable";
        String noPackageKey = "no_package_key";
        String jsonParseException = "json_parse_exception";
        String paramIsNull = "param_is_null";
    }

    public @interface EnumOfPermissionPopupFailType {
        String packageValueIllegal = "package_value_illegal";
        String success = "success";
        String noPackageKey = "no_package_key";
        String jsonParseException = "json_parse_exception";
        String paramIsNull = "param_is_null";
    }

    public @interface EnumOfPermissionPopupRuleType {
        /**
         * The only popup rule type.
         */
        String appList = "switch_manager_list";
    }

    public @interface PermissionPopupDimension {
        /**
         * ruleType's "rule_type" string is also LocalRuleDimension.ruleType.
         */
        String version = "version";
        String ruleType = "rule_type";
    }

    public @interface EnumOfLocalRuleType {
        /**
         * Values for LocalRuleDimension.ruleType.
         */
        String blackList = "black_list";
        String whiteList = "white_list";
    }

    public @interface LocalRuleDimension {
        String ruleType = "rule_type";
        String listId = "list_id";
    }

    public @interface AppStartEventType {
        /**
         * Activity types for app start events.
         */
        String APP_START = "app_start";
        String NOTIFICATION_SWITCH = "notification_switch";
    }

    public @interface AppStartEventKeys {
        String ACTIVITY_TYPE_KEY = "activity_type";
        String ACTIVITY_PACKAGE_NAME_KEY = "activity_package_name";
    }

    public @interface NoShowUnknown {
        /**
         * The only unknown no-show reason.
         */
        String illegalButtonInfo = "illegal_button_info";
    }

    /**
     * 消息处理流程分析
     */
    public @interface MessageProcessLifeCycleKeys {
        /**
         * Keys for broadcast processing duration and timeline.
         */
        String broadcastProcessDuration = "broadcast_process_duration";
        String broadcastProcessTimeline = "broadcast_process_timeline";
    }

    public @interface SysPermissionKeys {
        String PERMISSION_SOURCE = "perm_source";
        String PERMISSION_APPS = "permission_apps";
        String PERMISSION_STATUS = "perm_status";
        int MAX_DATA_SIZE = 1000;
        /**
         * The permission ids are consecutive integers 1 to 7, not single-bit flags: 0x3 equals 0x1
         * | 0x2, so combining them in one bitmask would be ambiguous.
         */
        int ALERT_WINDOW = 0x1;//悬浮窗
        int KEEP_ALIVE = 0x2; //后台保活
        int LOCK_APP = 0x3; //锁屏清理
        int DOZE = 0x4; //待机优化
        int AUTO_START = 0x5; //自启动
        int ASSOCIATE_START = 0x6; //关联启动
        int LOCK_SCREEN = 0x7; //锁屏显示

    }

    public @interface NotificationExposeEventKeys {
        /**
         * Exposure keys; CHANNEL_ID repeats EventKeys.channelId, and IS_TOP and IS_TOP_SHOW are
         * separate keys.
         */
        String CHANNEL_ID = "channel_id";
        String CHANNEL_NAME = "channel_name";
        String DISPLAY_LOCATION = "display_location";
        String GROUPED = "grouped";
        String GROUP_KEY = "group_key";
        String IS_BOTTOM = "is_bottom";
        String IS_COMMERCIAL = "is_commercial";
        String IS_TOP = "is_top";
        String IS_TOP_SHOW = "is_top_show";
        String IS_UNFOLD = "is_unfold";
        String LOCATION = "location";
        String NOTIFICATION_ID = "notification_id";
        String NOTIFICATION_SOURCE = "notification_source";
        String NOTIFICATION_TYPE = "notification_type";
        String TALDALOR_SHOW_TYPE = "taldalor_show_type";
        String PKG = "pkg";
        String POST_SCREEN_ORIENTATION = "post_screen_orientation";
        String POST_TIME = "post_time";
        String PUSH_ID = "push_id";
        String RESIDENT_NOTIFICATION = "resident_notification";
        String TYPE = "type";
    }

    public @interface NotificationLaunchAppMonitorEventKeys {
        /**
         * Keys recording the exit and launch of an app, each with a duration and a package name.
         */
        String EXIT_DURATION = "exit_duration";
        String EXIT_PACKAGE_NAME = "exit_package_name";
        String LAUNCH_ACTIVITY_NAME = "launch_activity_name";
        String LAUNCH_DURATION = "lunch_duration";
        String LAUNCH_PACKAGE_NAME = "launch_package_name";
    }

    public @interface FirstLaunchAppNotificationEventType {
        /**
         * The launch type values are the digit strings "0" and "1"; the filter and delete values
         * are plain names.
         */
        String LAUNCH_TYPE_DEFAULT = "0";
        String LAUNCH_TYPE_FIRST = "1";
        String FIRST_LAUNCH_FILTER = "first_launch_filter";
        String FIRST_LAUNCH_DELETE = "first_launch_delete";
    }

    public @interface FirstLaunchAppNotificationEventKeys {
        String LAUNCH_TYPE = "launch_type";
        String OLE_SHOW_TIME = "old_time";
        String NEW_SHOW_TIME = "new_time";
    }

    /**
     * The nested annotation types are implicitly static members, so they are reached through this
     * type, for example DownloadNotificationEventType.DownloadStatus.DOWNLOAD_FAILED.
     */
    public @interface DownloadNotificationEventType {

        //下载结果状态
        @interface DownloadStatus {
            /**
             * This DOWNLOAD_FAILED is "0", while the outer DOWNLOAD_FAILED of this type is
             * "download_failed"; with the same simple name, only the qualifier tells them apart.
             */
            String DOWNLOAD_FAILED = "0";
            String DOWNLOAD_SUCCESS = "1";
            String DOWNLOAD_CANCEL = "2";
        }

        //下载按钮动作
        @interface DownloadButtonAction {
            /**
             * These three strings equal Status.PAUSE, CONTINUE and RETRY.
             */
            String PAUSE = "pause";
            String CONTINUE = "continue";
            String RETRY = "retry";
        }

        //素材未展示原因
        @interface MaterialNoShowType {
            /**
             * Reason codes "1" to "5" as strings.
             */
            String APP_EXIST = "1";
            String ONE_DOWNLOAD_EXIST = "2";
            String MULTI_DOWNLOAD_EXIST = "3";
            String MULTI_ACTION_CHECK_FAILED = "4";
            String MULTI_DOWNLOAD_ICON_FAIL = "5";
        }

        @interface DownloadType {
            /**
             * Download types: callback and direct.
             */
            String CALLBACK = "callback";
            String DIRECT_DOWNLOAD = "direct_download";
        }


        @interface ReceiveType {
            String START = "start";
        }

        @interface ButtonFormScene {
            /**
             * Scenes that can form a button.
             */
            String CLICK = "click";
            String CLICK_BY_SCENE = "click_by_scene";
        }

        @interface InstallStatus {
            /**
             * Install status values.
             */
            String BEGIN = "begin";
            String FINISH = "finish";
            String FAIL = "fail";
        }

        @interface MessageStatus {
            /**
             * DOWNLOADING and DOWNLOAD_FAILED equal the outer constants of the same names.
             */
            String DOWNLOADING = "downloading";
            String DOWNLOAD_FAILED = "download_failed";
            String DOWNLOAD_ERROR = "download_error";
            String START_INSTALL = "start_install";
            String INSTALL_ERROR = "install_error";
            String PAUSE_DOWNLOAD = "pause_download";
        }

        @interface Status {
            String PAUSE = "pause";
            String CONTINUE = "continue";
            String RETRY = "retry";
            /**
             * Both values end in an underscore, so a suffix can follow directly, for example
             * "pause_error_" + 3 gives "pause_error_3".
             */
            String PAUSE_ERROR = "pause_error_";
            String START_ERROR = "start_error_";
        }


        String MUlTI_MATERIAL_NO_ENOUGH = "no_enough_item";
        String DOWNLOAD_PUSH_EXIST = "download_push_exist";
        String PERMISSION_VERIFY_FAILURE = "permission_verify_failure";
        String NET_TYPE_UNKNOWN = "unknown";
        String NET_TYPE_WIFI = "wifi";
        String NET_TYPE_DATA = "cellular_network";
        String ACTION_CHECK_FAILED = "action_check_failed";
        /**
         * SCENE and DOWNLOAD_COMPLETE_NOTIFICATION hold the same string, "download_complete".
         */
        String SCENE = "download_complete";
        String DOWNLOAD_COMPLETE_NOTIFICATION = "download_complete";
        String INSTALL_FAILED = "install_failed";
        String DOWNLOAD_APP_INSTALLED = "download_app_installed";
        String DOWNLOAD_CANCEL = "download_cancel";
        String DOWNLOADING = "downloading";
        String DOWNLOAD_FAILED = "download_failed";

        /**
         * Marks the case where multiple downloads are not supported.
         */
        String DOWNLOAD_NO_SUPPORT_MULTI = "no_support_multi_down";

    }

    public @interface DownloadNotificationEventKeys {
        /**
         * DOWNLOAD_BUTTON_TYPE and DOWNLOAD_BUTTON_ACTION_TYPE are both "download_button_type". If
         * both are put into one map, the second put replaces the first value.
         */
        String STATUS = "status";
        String MESSAGE_STATUS = "message_status";
        String FAILED_TYPE = "failed_type";
        String PROCESS = "process";
        String INSTALL_STATUS = "install_status";
        String DOWNLOAD_PACKAGE = "download_package";
        String NETWORK_STATE = "network_state";
        String DOWNLOAD_BUTTON_TYPE = "download_button_type";
        String BUTTON_FORM_SCENE = "button_form_scene";
        String DOWNLOAD_BODY_TYPE = "download_body_type";
        String PUSH_SCENE = "push_scene";
        String DOWNLOAD_STATUS = "download_status";
        String RECEIVE_TYPE = "receive_type";
        String DOWNLOAD_BUTTON_ACTION_TYPE = "download_button_type";
        String MULTI_NO_SHOW_MATERIAL_ID = "no_show_material_id";
        /**
         * The download listener timeout key.
         */
        String DOWNLOAD_LISTENER_TIMEOUT = "download_listener_timeout";
    }


    public @interface EnhanceDataMessageEventKeys {
        /**
         * The group mixes payload keys (MESSAGE_ID, TARGET_APP, FAILED_TYPE) with FAILED_ value
         * strings.
         */
        String MESSAGE_ID = "message_id";
        String TARGET_APP = "target_app";
        String FAILED_TYPE = "failed_type";
        String FAILED_NO_APP = "no_app";
        String FAILED_IS_OVERDUE = "is_overdue";
        String FAILED_SDK_VERSION_NOT_SUPPORT = "sdk_version_not_support";
        String FAILED_IPC_EXCEPTION = "ipc_exception";
        String FAILED_APP_NOT_SUPPORT_TRANSMIT_ACTION = "app_not_support_transmit_action";

    }

    public @interface CallkitDataMessageEventKeys {
        String FAILED_MESSAGE_ID_NO_MATCH = "message_id_no_match";
        /**
         * Same string as EnhanceDataMessageEventKeys.FAILED_SDK_VERSION_NOT_SUPPORT.
         */
        String FAILED_SDK_VERSION_NOT_SUPPORT = "sdk_version_not_support";
        String FAILED_ERROR_BINDER_DATA = "error_binder_data";
    }

    public @interface RankingNotificationEventType {
        /**
         * ACTION_CHECK_FAILED, PICS_LOAD_FAILED and NOT_MATERIAL_ZONE equal
         * DownloadNotificationEventType.ACTION_CHECK_FAILED, PicsShowFailedType.picsLoadFailed and
         * NotificationMaterialEventType.NOT_MATERIAL_ZONE.
         */
        String ACTION_CHECK_FAILED = "action_check_failed";
        String MATERIAL_NO_ENOUGH = "material_no_enough";
        String PICS_LOAD_FAILED = "pics_load_failed";
        String NOT_MATERIAL_ZONE = "not_material_zone";

    }

    public @interface RankingNotificationEventKeys {
        /**
         * RANK, SLIDE_TIME and NOT_SUPPORT_TOP_MESSAGE are identical in
         * CircularNotificationEventKeys.
         */
        String RANK = "rank";
        String SLIDE_TIME = "slide_time";
        String NOT_SUPPORT_TOP_MESSAGE = "system_ui_not_support_top_message";
        String NO_SHOW_TYPE = "no_show_type";
    }

    public @interface CircularNotificationEventKeys {
        String RANK = "rank";
        String SLIDE_TIME = "slide_time";
        String NOT_SUPPORT_TOP_MESSAGE = "system_ui_not_support_top_message";
        /**
         * Same "material_id" string as NotificationMaterialEventKeys.MATERIAL_ID.
         */
        String MATERIAL_ID = "material_id";
    }

    public @interface NotificationMaterialEventKeys {
        String MATERIAL_ID = "material_id";
        /**
         * Keys for the material id and the shown material id.
         */
        String MATERIAL_ID_SHOW = "material_id_show";
    }

    public @interface NotificationMaterialEventType {
        String NOT_MATERIAL_ZONE = "not_material_zone";
    }

    public @interface SceneType {
        /**
         * The value is "init_by_reveal", a shorter form of the constant name.
         */
        String initByRevealStrategy = "init_by_reveal";
    }

    public @interface EventName {
        /**
         * Several events come in pairs whose by-scene value adds "_by_scene", such as "push_click"
         * and "push_click_by_scene". pushAppStart's value is "push_app_activity".
         */
        String pushRegister = "push_register";
        String pushArrive = "push_arrive";
        String pushShowMulti = "push_show_multi";
        String pushNoShowMulti = "push_no_show_multi";
        String pushDownloadReceive = "push_download_receive";
        String pushDownloadStart = "push_download_start";
        String pushDownloadProgress = "push_download_process";
        String pushDownloadEnd = "push_download_end";
        String pushDownloadInstall = "push_download_install";
        String pushBroadCast = "push_broadcast";
        String pushBroadCastByScene = "push_broadcast_by_scene";
        String pushNoBroadcast = "push_no_broadcast";
        String pushNoBroadcastByScene = "push_no_broadcast_by_scene";
        String pushBroadcastTimeChange = "push_broadcast_time_change";
        String pushClick = "push_click";
        String pushClickByScene = "push_click_by_scene";
        String pushDelete = "push_delete";
        String pushDeleteByScene = "push_delete_by_scene";
        String pushAppStart = "push_app_activity";
        String pushAppStartByScene = "push_app_activity_by_scene";
        String pushAppRuntimeStatus = "push_runtime_status";
        String pushNoArrive = "push_no_arrive";
        String scatterNoDelivered = "scatter_no_delivered";
        String pushAppLaunch = "push_app_launch";
        String pushAppExit = "push_app_exit";
        String pushRegisterFailed = "push_register_fail";
        String pushExpose = "push_expose";
        String c2sUploadRetry = "c2s_upload_retry";
        String pushLifeCycleEnd = "push_life_cycle_end";
        String mspCallRuntimeStatus = "msp_call_runtime_status";
        String localNotificationRuleUpdate = "local_notification_rule_update";
        String permissionPopupRuleUpdate = "popup_window_rule_update";
        String appTechEvent = "app_tech_event";
    }

    public @interface EventLogTag {
        /**
         * The log tags are the consecutive digit strings "10001" to "10005"; they are strings, so
         * compare with equals, not as numbers.
         */
        String logTagApp = "10001";
        String logTagMessage = "10002";
        String logTagHeartBeat = "10003";
        String logTagConnectException = "10004";
        String logTagMonitorData = "10005";
    }
}
