/*
 * String and int constants for statistics events: data type codes, log map keys, and groups of
 * allowed values for those keys, held as fields of annotation types. EventModel.Builder routes
 * values by these keys in appendKey and fills defaults from them in create. Renaming a key string
 * therefore changes which builder slot a value lands in and the key name written into the log map.
 */
package com.heytap.mcs.statistics.data;

public class EventDataConstants {
    public static final String ACTIVITY_TYPE_APP_START = "app_start";

    @Deprecated
    public static final int TYPE_COMMON_LOG = 1;
    /**
     * Type code returned by EventModel.getDataType.
     */
    public static final int TYPE_MCS_STAT_LOG = 2;
    public static final int UPLOAD_TYPE_COUNT_DEFAULT = 1;//默认统计类型
    public static final String PUSH_DELETE_TYPE = "delete_type";
    /**
     * Written as the failed_type value by EventModel.Builder.create when no failure was appended.
     */
    public static final String PUSH_MESSAGE_STYLE_SHOW_SUCCESS = "success";
    /**
     * Values for this key are joined with trailing commas in EventModel.Builder;
     * MessageShowType.defaultType is used when none were added.
     */
    public static final String PUSH_SHOW_TYPE = "show_type";
    /**
     * Key whose values come from the failure-type groups below, such as ClickJumpFailedType and
     * IconShowFailedType.
     */
    public static final String PUSH_ACTION_FAILED_TYPE = "failed_type";
    public static final String KEY_CLICK_TYPE = "click_type";
    public static final String KEY_JUMP_TYPE = "jump_type";
    public static final String KEY_CLICK_BUTTON_TYPE = "click_button_type";
    public static final String PUSH_NO_SHOW_TYPE = "no_show_type";
    public static final String ACTIVITY_PACKAGE_NAME_KEY = "activity_package_name";
    public static final String ACTIVITY_TYPE_KEY = "activity_type";

    /**
     * Fields declared in an annotation type are implicitly public static final, so these groups
     * act as named string constants.
     */
    public @interface EventName {
        //统计事件点
        String pushBroadCast = "push_broadcast";
        /**
         * Also accepted as a key by EventModel.Builder.appendKey, where it collects app-start
         * values.
         */
        String pushAppStart = "push_app_activity";
        String pushClick = "push_click";
    }

    public @interface ClickJumpFailedType {
        String thirdLinkFailed = "third_link_failed";
        String mainLinkFailed = "main_link_failed";
        String secondaryLinkFailed = "secondary_link_failed";
        String appInnerPageNotFound = "app_inner_page_not_found";
        String thirdAppInnerPageNotFound = "third_app_inner_page_not_found";
        String thirdAppInnerPageNotFound1 = "third_app_inner_page_not_found";
        String msgNotFound = "msg_not_found";
        String appNotFound = "app_not_found";
        String thirdAppNotFound = "third_app_not_found";
    }

    public @interface ClickButtonType {
        String button1 = "button1";
        String button2 = "button2";
        /**
         * Used when a click involved no button.
         */
        String noButton = "none";
    }

    public @interface ClickJumpType {
        String browserH5 = "browser_h5";
        String thirdApp = "third_app";
        String jumpApp = "app";
        String thirdAppInnerPage = "third_app_inner_page";
        String appInnerPage = "app_inner_page";
    }

    public @interface MessageClickType {
        String notificationClick = "notification_click";
        String transmitClick = "transmit_click";
    }

    public @interface FolderDisplayType {
        String defaultFolder = "default";
        String iconGroup = "icon_group";
        String unfoldGroup = "unfold_group";
    }

    public @interface MessageShowType {
        /**
         * Default show_type written by EventModel.Builder.create when no display type was
         * appended.
         */
        String defaultType = "default";
        String label = "label";
        String bgStyle = "bg_style";
        String iconStyle = "icon_style";
        String multiPictures = "multi_pictures";
        String centerPictures = "center_picture";
        String iconGroup = "icon_group";
        String unfoldGroup = "unfold_group";
        String topFoldDisplay = "top_fold_display";
        String transmitDisplay = "transmit_display";
        String singleTop = "single_top";
    }

    public @interface IconShowFailedType {
        String iconLoadFailed = "icon_load_failed";
        String iconInvalidSize = "icon_invalid_size";
        String iconInvalidHeightWidth = "icon_invalid_height_width";
    }

    public @interface BgShowFailedType {
        String bgOptionInfoNull = "bg_option_info_null";
        String bgLoadFailed = "bg_load_failed";
        String bgInvalidSize = "bg_invalid_size";
        String bgInvalidHeightWidth = "bg_invalid_height_width";
    }

    public @interface PicsShowFailedType {
        String picsLoadFailed = "pics_load_failed";
        String picsInvalidSize = "pics_invalid_size";
        String picsInvalidHeightWidth = "pics_invalid_height_width";
        String picsUrlsInvalidate = "pics_urls_invalidate";
        String picsNoWifi = "pics_no_wifi";
    }

    public @interface LabelShowFailedType {
        String labelLoadFailed = "label_load_failed";
        String labelInvalidSize = "label_invalid_size";
        String labelInvalidHeightWidth = "label_invalid_height_width";
        String labelNoWifi = "label_no_wifi";
    }

    public @interface TopMessageShowFailedType {
        String channelImportantLow = "channel_important_low";
    }

    /**
     * Holds the same strings as ACTIVITY_PACKAGE_NAME_KEY and ACTIVITY_TYPE_KEY, so either form
     * produces identical keys.
     */
    public @interface appPackageEventKeys {
        String keyActivityPackageName = "activity_package_name";
        String keyActivityType = "activity_type";
    }
}
