/*
 * Holds the string keys and values, plus one int flag, used in statistics reports. They are
 * grouped into nested annotation types that act only as constant namespaces. Fields inside an
 * @interface are implicitly public static final, so each value is read as ReportKeys.Group.NAME
 * and nothing is instantiated. Several names repeat across groups with the same text, such as
 * failed_type, success and client_download, so either reference yields an equal string.
 */
package liquid.statistic;

public class ReportKeys {
    public static final String CLIENT_DOWNLOAD = "client_download";
    /**
     * Ends in an underscore so a suffix can be appended directly: the prefix plus "3" gives
     * cloud_config_code_version_3.
     */
    public static final String CLOUD_CONFIG_CODE_VERSION_PREFIX = "cloud_config_code_version_";
    public static final String CLOUD_CONFIG_UPDATE = "cloud_config_update";
    public static final String CLOUD_VERSION = "cloud_version";
    public static final String CONFIG_ID = "config_id";
    /**
     * Has the same text as DownloadReportKeys.FAILED_TYPE and TrackReportKeys.FAILED_TYPE. These
     * are separate literals, so editing one leaves the others unchanged.
     */
    public static final String FAILED_TYPE = "failed_type";
    public static final String SUCCESS = "success";
    public static final String VERSION = "version";

    /**
     * Keys for the app, client, device and user. As an annotation type it declares no elements,
     * only constants.
     */
    public @interface CommonKeys {
        public static final String APP_PACKAGE_NAME = "app_package_name";
        public static final String CLIENT_ID = "client_id";
        public static final String DEVICE_ID = "device_id";
        public static final String USER_ID = "user_id";
    }

    /**
     * Several keys here share their text with TrackReportKeys: FAILED_TYPE, SERVICE_ID,
     * INVOKE_PACKAGE_NAME and TYPE. A report built from either group therefore uses the same key
     * strings.
     */
    public @interface DownloadReportKeys {
        public static final String CURRENT_STATUS = "current_status";
        public static final String DL_TARGET_NAME = "dl_target_name";
        public static final String DOWNLOAD_CONTENT_TYPE = "download_content_type";
        public static final String DOWNLOAD_TYPE = "download_type";
        public static final String FAILED_TYPE = "failed_type";
        public static final String INVOKE_PACKAGE_NAME = "invoke_package_name";
        public static final String NEW_STATUS = "new_status";
        public static final String PROCESS = "process";
        public static final String RETRYABLE = "retryable";
        public static final String SERVICE_ID = "service_id";
        public static final String STATUS = "status";
        public static final String TRACK_ID = "track_id";
        public static final String TYPE = "type";
    }

    /**
     * Each code is a String whose text equals the digits in its name, from 10001 to 10005.
     * Comparing one with an int code needs a conversion.
     */
    public @interface ErrorCodes {
        public static final String ERROR_CODE_10001 = "10001";
        public static final String ERROR_CODE_10002 = "10002";
        public static final String ERROR_CODE_10003 = "10003";
        public static final String ERROR_CODE_10004 = "10004";
        public static final String ERROR_CODE_10005 = "10005";
    }

    /**
     * The only int constant in this class. StatusKeys.ONE, ExposeMode.ONE and SupportFlag.ONE hold
     * the string "1" instead, so mixing them needs a conversion.
     */
    public @interface FlagValues {
        public static final int ONE = 1;
    }

    public @interface PopupPreventKeys {
        /**
         * The value equals SeedlingSwitchKeys.SEEDLING_DL_SWITCH_POPUP_REQUEST followed by
         * "_prevent", but it is written out in full, so changing that constant does not change
         * this one.
         */
        public static final String PREVENT_POPUP_REQUEST = "seedling_dl_switch_popup_request_prevent";
    }

    /**
     * Event names covering app launch, broadcast and its failure, the card lifecycle, and download
     * begin, progress, success and failure.
     */
    public @interface SeedlingEvent {
        public static final String SEEDLING_APP_LAUNCH = "seedling_app_launch";
        public static final String SEEDLING_BROADCAST = "seedling_broadcast";
        public static final String SEEDLING_BROADCAST_FAIL = "seedling_broadcast_fail";
        public static final String SEEDLING_CARD_CLICK = "seedling_card_click";
        public static final String SEEDLING_CARD_END = "seedling_card_end";
        public static final String SEEDLING_CARD_EXPOSE = "seedling_card_expose";
        public static final String SEEDLING_CARD_SHOW = "seedling_card_show";
        public static final String SEEDLING_DL_BEGIN = "seedling_dl_begin";
        public static final String SEEDLING_DL_FAIL = "seedling_dl_fail";
        public static final String SEEDLING_DL_PROCESS = "seedling_dl_process";
        public static final String SEEDLING_DL_SUCCESS = "seedling_dl_success";
    }

    /**
     * Keys for the download switch popup (request, exposure, action) and for the app and system
     * timers.
     */
    public @interface SeedlingSwitchKeys {
        public static final String SEEDLING_DL_SWITCH_POPUP_ACTION = "seedling_dl_switch_popup_action";
        public static final String SEEDLING_DL_SWITCH_POPUP_EXPOSURE = "seedling_dl_switch_popup_exposure";
        public static final String SEEDLING_DL_SWITCH_POPUP_REQUEST = "seedling_dl_switch_popup_request";
        public static final String SEEDLING_SWITCH_APP_TIMER = "seedling_switch_app_timer";
        public static final String SEEDLING_SWITCH_SYSTEM_TIMER = "seedling_switch_system_timer";
    }

    /**
     * Status values in which ONE and ZERO are strings. CLIENT_DOWNLOAD and SUCCESS repeat
     * top-level constants with the same text.
     */
    public @interface StatusKeys {
        public static final String CLIENT_DOWNLOAD = "client_download";
        public static final String FAIL = "fail";
        public static final String GAME_COUNTDOWN = "game_countdown";
        public static final String KEYGUARD = "keyguard";
        public static final String NOTIFICATION_BAR = "notification_bar";
        public static final String ONE = "1";
        public static final String SHOW_END = "show_end";
        public static final String STATUS_BAR = "status_bar";
        public static final String SUCCESS = "success";
        public static final String UNKNOWN = "unknown";
        public static final String ZERO = "0";

        /**
         * Nested annotation types are implicitly static, so a value is reached as
         * StatusKeys.ClickAction.LaunchError.APP_NOT_FOUND without any instance.
         */
        public @interface ClickAction {
            public static final String CONTINUE = "continue";
            public static final String OPEN_DETAIL_PAGE = "open_detail_page";
            public static final String PAUSE = "pause";

            public @interface LaunchError {
                public static final String APP_INNER_PAGE_NOT_FOUND = "app_inner_page_not_found";
                public static final String APP_NOT_FOUND = "app_not_found";
            }
        }

        public @interface ClickArea {
            public static final String BODY = "body";
            public static final String BUTTON = "button";
        }

        /**
         * PAUSE has the same text as ClickAction.PAUSE, and FINISH the same as
         * SeedlingCountdownStatus.FINISH. Equal strings from different groups cannot be told apart
         * once they are placed in a report.
         */
        public @interface DownloadStatus2 {
            public static final String CANCEL = "cancel";
            public static final String DOWNLOADING = "downloading";
            public static final String DOWNLOAD_FAIL = "download_fail";
            public static final String DOWNLOAD_FINISH = "download_finish";
            public static final String DOWN_LOADING_EXCEPTION = "down_loading_exception";
            public static final String FINISH = "finish";
            public static final String INSTALLING = "installing";
            public static final String INSTALL_FINISH = "install_finish";
            public static final String PAUSE = "pause";
        }

        /**
         * The exposure modes are the strings "1" and "2", not ints.
         */
        public @interface ExposeMode {
            public static final String ONE = "1";
            public static final String TWO = "2";
        }

        public @interface ExposeSlot {
            public static final String CAPSULE = "capsule";
            public static final String CARD = "card";
        }

        /**
         * Countdown outcomes from start to end, including interruption, expiry and validation
         * failures. SUCCESS and FINISH share their text with other groups.
         */
        public @interface SeedlingCountdownStatus {
            public static final String CHECK_STATUS_FAILED = "check_status_failed";
            public static final String COUNTING_DOWN = "counting_down";
            public static final String COUNTING_FAILED = "counting_failed";
            public static final String COUNTING_INTERRUPT = "counting_interrupt";
            public static final String END_SEEDLING = "end_seedling";
            public static final String FINISH = "finish";
            public static final String HAS_SAME_PKG_TIMER_TASK = "has_same_pkg_timer_task";
            public static final String INTERRUPT_SEEDLING = "interrupt_seedling";
            public static final String SEEDLING_COUNTDOWN_END = "seedling_countdown_end";
            public static final String SEEDLING_COUNTDOWN_FAIL = "seedling_countdown_fail";
            public static final String SEEDLING_COUNTDOWN_START = "seedling_countdown_start";
            public static final String SUCCESS = "success";
            public static final String TIMES_UP = "times_up";
            public static final String TIME_EXCEED = "time_exceed";
            public static final String TIME_EXPIRE = "time_expire";
            public static final String URL_ILLEGAL = "url_illegal";
        }
    }

    /**
     * Keys for support status reports. The nested SupportFlag holds "1" and "0" as strings.
     */
    public @interface SupportStatusKeys {
        public static final String APP_SUPPORT_STATUS = "app_support_status";
        public static final String CHANNELS_STATUS = "channels_status";
        public static final String PACKAGE_NAME = "package_name";
        public static final String RESULT = "result";
        public static final String SERVICE_SUPPORT_STATUS = "service_support_status";

        public @interface SupportFlag {
            public static final String ONE = "1";
            public static final String ZERO = "0";
        }
    }

    /**
     * Keys for tracking reports. TRACK_IDS and GROUP_TRACK_ID are distinct from
     * DownloadReportKeys.TRACK_ID, whose text is the singular "track_id".
     */
    public @interface TrackReportKeys {
        public static final String CLICK_BUTTON_TYPE = "click_button_type";
        public static final String CLICK_RESULT = "click_result";
        public static final String CLICK_ZONE = "click_zone";
        public static final String COUNTDOWN_DURATION = "countdown_duration";
        public static final String END_TYPE = "end_type";
        public static final String EXPOSE_TYPE = "expose_type";
        public static final String FAILED_TYPE = "failed_type";
        public static final String GROUP_TRACK_ID = "group_track_id";
        public static final String INVOKE_PACKAGE_NAME = "invoke_package_name";
        public static final String IS_REMINDER = "is_reminder";
        public static final String LAUNCH_ACTIVITY_NAME = "launch_activity_name";
        public static final String LAUNCH_DURATION = "launch_duration";
        public static final String LAUNCH_PACKAGE_NAME = "launch_package_name";
        public static final String SCENE = "scene";
        public static final String SCOPE_STATUS = "scope_status";
        public static final String SERVICE_ID = "service_id";
        public static final String TARGET_PACKAGE_NAME = "target_package_name";
        public static final String TASK_STATUS = "task_status";
        public static final String TRACK_IDS = "track_ids";
        public static final String TYPE = "type";
    }
}
