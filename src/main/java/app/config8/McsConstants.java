/*
 * Central table of constants: string keys for key-value settings stores, the defaults
 * ConnectConfig falls back to when a key is absent, time spans built by multiplication, and small
 * numeric or string codes grouped in nested interfaces and one annotation type. Members declared
 * static final with literal or constant-expression initializers are compile-time constants that
 * javac copies into each class using them, so changing one means rebuilding those classes. The
 * defaults ConnectConfig reads are ordinary static fields read at run time, except
 * smsPushInitLimitDefault, and any code can reassign them. The file holds no logic; what matters
 * is that each key string stays stable.
 */
package app.config8;

/**
 * Every member is static, so it is reached by class name, as ConnectConfig does with
 * McsConstants.connectFactorKey.
 */
public class McsConstants {
    
    /**
     * Each key constant is only a store key name. A store lookup matches the string value, not the
     * Java name, so renaming a field leaves stored data reachable, while editing its string makes
     * lookups miss previously saved entries and return their defaults.
     */
    public final static String lastQueryMainSwitchStatisticTime = "last_query_main_switch_statistic_time";
    public final static String lastQueryAllSwitchStatisticTime = "last_query_all_switch_statistic_time";
    public final static String lastQueryFocusAppAllSwitchStatisticTime = "last_query_focus_app_all_switch_statistic_time";
    
    public final static String dnsPushIpAddressListKey = "dns_push_ip_address_list";
    public final static String dnsPullIpAddressListKey = "dns_pull_ip_address_list";
    public final static String connectStartKey = "connect_start";
    public final static String connectEndKey = "connect_end";
    public final static String rebootKey = "reboot";
    public final static String debugModeKey = "debug_mode";
    public final static String envModeKey = "env_mode";
    public final static String connectionTimeoutKey = "connection_timeout";
    public final static String reconnectionNumberKey = "reconnection_number";

    public final static String mcsPushIpKey = "mcs_push_ip";

    public final static String mcsModeKey = "mcs_mode";
    /**
     * Unlike its neighbours this key is not final, so javac does not inline it, and any code can
     * reassign it at run time; every later lookup through it then uses the new string.
     */
    public static String appVersionCodeKey = "app_version_code";
    public final static String lastCheckUpdateCloudConfigTime = "last_check_update_cloud_config_time";
    public final static String lastFirstLaunchAppConfigTime = "last_first_launch_app_config_time";
    public final static String lastAppLaunchWhiteConfigTime = "last_app_launch_white_config_time";
    public final static String lastSuppressCategoryChannelConfigTime = "last_suppress_category_channel_config_time";

    public final static String lastCallkitWhitelistConfigTime = "last_callkit_whitelist_config_time";
    public final static String lastDeviceEventConfigTime = "last_device_event_config_time";
    public final static String lastDtCityConfigTime = "last_dt_city_config_time";
    public final static String lastLiquidConfigTime = "last_liquid_config_time";
    public final static String lastSystemPermissionConfigTime = "last_system_permission_config_time";
    public final static String lastNotificationLaunchAppMonitorConfigTime = "last_notification_launch_app_monitor_config_time";

    public final static String lastShowMessageDisplayStyleTopTimeKey = "last_show_message_display_style_top_time";
    public final static String lastShowMessageDisplayStyleCircularTopTime = "last_show_message_display_style_circular_top_time";
    public final static String lastShowMessageDisplayStyleLandscapeTopTimeKey = "last_show_message_display_style_landscape_top_time";
    public final static String lastShowMessageDisplayStyleCircularRankingListTopTime = "last_show_message_display_style_circular_ranking_list_top_time";
    public final static String lastScreenOnPushShowTime = "last_screen_on_push_show_time";
    public final static String cloudConfigEnvKey = "cloud_config_env";
    public final static String lastRemoveActiveNotificationTimeKey = "last_remove_active_notification_time";
    /**
     * Ends with an underscore, so appending a suffix such as 42 yields the key
     * cloud_config_code_version_42, giving one store entry per suffix.
     */
    public final static String cloudConfigCodeVersionPrefix = "cloud_config_code_version_";
    /**
     * Same string as NotificationStatKeys.versionKey; on one store both names address the same
     * entry.
     */
    public final static String versionKey = "version";
    /**
     * These beat keys, the connect keys below, and connectionTimeoutKey, reconnectionNumberKey,
     * statusMcsKey, the two queue keys, mcsStatisticConfigKey, instantMessageStatUploadKey and the
     * two sms keys are what ConnectConfig.loadConfig reads, one per field.
     */
    public final static String beatTimeStepKey = "beat_time_step";
    public final static String beatTimeStepSuccessKey = "beat_time_step_success";
    public final static String beatTimeMinKey = "beat_time_min";
    public final static String beatTimeWifiKey = "beat_time_wifi";
    public final static String beatTimeDataKey = "beat_time_data";
    public final static String beatTimeDataCuKey = "beat_time_data_cu";
    public final static String beatTimeDataCtKey = "beat_time_data_ct";
    public final static String beatTimeDataCmKey = "beat_time_data_cm";

    public final static String beatTimeMaxWifiKey = "beat_time_max_wifi";
    public final static String beatTimeMaxCuKey = "beat_time_max_cu";
    public final static String beatTimeMaxCmKey = "beat_time_max_cm";
    public final static String beatTimeMaxDataKey = "beat_time_max_data";
    public final static String beatTimeMaxCtKey = "beat_time_max_ct";

    public final static String connectTimeWifiKey = "connect_time_wifi";
    public final static String connectTimeDataCuKey = "connect_time_data_cu";
    public final static String connectTimeDataCmKey = "connect_time_data_cm";
    public final static String connectTimeDataCtKey = "connect_time_data_ct";
    public final static String connectFactorKey = "connect_factor";

    public final static String connectScreenFactorKey = "connect_screen_factor";
    public final static String connectTimeDataKey = "connect_time_data";
    public final static String lastLaunchTimeKey = "last_launch_time";

    public final static String deviceUpdateParamsKey = "device_update_params";
    public final static String messageContentListKey = "message_content_list";
    public final static String taskIdListKey = "task_id_list";
    public final static String globalIdListKey = "global_id_list";
    public final static String hasClearNearmePlatformRegId = "has_clear_nearme_platform_regId";
    public final static String statusMcsKey = "status_mcs";

    public final static String keyIntervalConnectTime = "key_interval_connect_time";

    public final static String catChannelConfigVersionKey = "cat_channel_config_version";
    public final static String catChannelConfigAppsKey = "cat_channel_config_apps";
    public final static String catChannelConfigChannelsKey = "cat_channel_config_channels";
    public final static String catChannelConfigMinOsKey = "cat_channel_config_minOS";
    public final static String catChannelConfigMaxOsKey = "cat_channel_config_maxOS";

    public final static String firstLaunchAppConfigVersionKey = "first_launch_app_config_version";
    public final static String firstLaunchAppConfigListKey = "first_launch_app_config_list";
    public final static String appLaunchWhiteConfigVersionKey = "app_launch_white_config_version";
    public final static String appLaunchWhiteConfigListKey = "app_launch_white_config_list";
    public final static String appExitWhiteConfigListKey = "app_exit_white_config_list";

    public final static String defaultAppNotificationSwitchKey = "default_app_notification_switch";

    public final static String messageIdListKey = "message_id_list";

    public final static String maxMessageIdKey = "max_message_id";
    public final static String lastDeviceIdKey = "last_device_id";
    /**
     * A dotted package name, not a store key like the strings around it.
     */
    public final static String nearmeInstantPlatformPackage = "com.nearme.instant.platform";
    public final static String heartBeatTimeoutSecondsKey = "heart_beat_timeout_seconds";
    /**
     * The Java names of this key and the next are shorter than their camelCase strings; lookups
     * use the full string.
     */
    public final static String thresholdHeartBeatCountKey = "thresholdHeartBeatCountOfHighQuantityConnectCondition";
    public final static String maxImmediateConnectCountKey = "maxImmediateConnectCountInBadConnectSituation";
    public final static String configDateStamp = "20190826";
    public final static String maxSptDataMessageInQueueKey = "max_spt_data_message_in_queue";
    public final static String maxSptNotiMessageInQueueKey = "max_spt_noti_message_in_queue";
    public final static String currentCircleTimeOfRestartConnectImmediateKey = "currentCircleTimeOfRestartConnectImmediate";
    public final static String mcsStatisticConfigKey = "mcs_statistic_config";
    public final static String instantMessageStatUploadKey = "instant_message_stat_upload";
    public final static String keyC2sRequestResend = "key_c2s_request_resend";
    public final static String keyC2sRequestResendTime = "key_c2s_request_resend_time";
    public final static String smsPushStateKey = "sms_push_state";
    public final static String smsPushInitLimitKey = "sms_push_init_limit";

    /**
     * presetOne and presetOneAlt are two names for the value 1. Changing one leaves the other, so
     * code using each would then see different values.
     */
    public final static int presetOne = 1;
    public final static int presetOneAlt = 1;
    /**
     * unsetInt and unsetFlag both hold -1, as do UnsetValues.unsetValue and
     * defaultMcsStatisticConfig, and ConnectConfig writes -1 as a literal for smsPushState.
     */
    public final static int unsetInt = -1;
    /**
     * Starts with a dot, so it forms a dotted class name only when a prefix is put in front of it.
     */
    public final static String mcsServiceClassSuffix = ".service.MCSService";
    /**
     * Final, so javac inlines it into ConnectConfig.loadConfig. ConnectConfig's field initializer
     * repeats the value as a literal 6 instead of using this constant.
     */
    public final static int smsPushInitLimitDefault = 6;
    public final static int unsetFlag = -1;
    /**
     * Three dot-separated zeros in a single string.
     */
    public final static String defaultVersionString = "0.0.0";
    /**
     * Not final, unlike configDateStamp above, so it can be reassigned at run time.
     */
    public static String previousConfigDate = "20190125";
    /**
     * Typed int, so products with it are computed in int. For example, oneMinuteMillis * 36000 is
     * 2,160,000,000, which exceeds Integer.MAX_VALUE (2,147,483,647) and wraps to -2,134,967,296.
     * oneMinuteLong holds the same 60000 as a long, which avoids that.
     */
    public final static int oneMinuteMillis = 60 * 1000;
    public final static long oneSecondMillis = 1000;
    public final static long fiveSecondMillis = 5000;
    public final static long oneMinuteLong = 60 * 1000;
    public final static String emptyString = "";
    /**
     * The cast applies to the first factor only, which is enough: Java widens each following
     * multiplication to long, so 60 * 60 * 1000 gives 3,600,000 as a long. The same pattern gives
     * twoHourMillis 7,200,000, halfHourMillis 1,800,000, fifteenMinuteMillis 900,000,
     * fourMinuteMillis 240,000 and fiveMinuteMillis 300,000.
     */
    public final static long oneHourMillis = (long) 60 * 60 * 1000;
    public final static long twoHourMillis = (long) 120 * 60 * 1000;
    public final static long halfHourMillis = (long) 30 * 60 * 1000;
    public final static long fifteenMinuteMillis = (long) 15 * 60 * 1000;
    public final static long fourMinuteMillis = (long) 4 * 60 * 1000;
    public final static long fiveMinuteMillis = (long) 5 * 60 * 1000;
    /**
     * 24 * 3600 * 1000 is 86,400,000, and halfDayMillis is 43,200,000. Both would fit in an int,
     * but as longs, later products such as oneDayMillis * 30 (2,592,000,000) also stay long.
     */
    public final static long oneDayMillis = (long) 24 * 3600 * 1000;
    public final static long halfDayMillis = (long) 12 * 3600 * 1000;
    /**
     * fiveCount is a long and threeCount an int, so they mix differently with int arithmetic.
     */
    public final static long fiveCount = 5;
    public final static int threeCount = 3;

    /**
     * These two are not final and can be reassigned; presetLevelZeroAlt further down is a final 0.
     */
    public static int presetLevelZero = 0;
    public static int presetLevelTwo = 2;

    /**
     * Numerically equal to fiveMinuteMillis, but a non-final long that can be reassigned.
     */
    public static long defaultConnectTimeFive = 300000;
    /**
     * Most defaults from here to defaultInstantMessageStatUpload are plain static fields, and
     * ConnectConfig reads them at use time. Reassigning one, for example defaultBeatTimeWifi =
     * 300000L, changes both new ConnectConfig objects and loadConfig fallbacks from then on.
     */
    public static float defaultScaleOne = 1.0F;
    public static float defaultScreenFactor = 1.0F;
    /**
     * Every connect and beat time default here, and defaultBeatTimeMin, is 285000.
     */
    public static long defaultConnectTimeWifi = 285000L;
    public static long defaultConnectTimeDataCm = 285000L;
    public static long defaultConnectTimeDataCu = 285000L;
    public static long defaultConnectTimeDataCt = 285000L;
    public static long defaultConnectTimeData = 285000L;
    public static long defaultBeatTimeWifi = 285000L;
    public static long defaultBeatTimeData = 285000L;
    public static long defaultBeatTimeDataCm = 285000L;
    public static long defaultBeatTimeDataCu = 285000L;
    public static long defaultBeatTimeDataCt = 285000L;
    public static long defaultBeatTimeMin = 285000L;
    /**
     * The step default of 60000 equals oneMinuteLong numerically, and the success step of 30000 is
     * half of it.
     */
    public static long defaultBeatTimeStep = 60000L;
    public static long defaultBeatTimeStepSuccess = 30000L;
    /**
     * Data, Wifi and Ct maxima of 1800000 equal halfHourMillis numerically. The Cu and Cm maxima
     * of 600000 are ten times oneMinuteMillis.
     */
    public static long defaultBeatTimeMaxData = 1800000L;
    public static long defaultBeatTimeMaxWifi = 1800000L;
    public static long defaultBeatTimeMaxCt = 1800000L;
    public static long defaultBeatTimeMaxCu = 600000L;
    public static long defaultBeatTimeMaxCm = 600000L;
    /**
     * Declared as a boxed Long, so despite final it is not a compile-time constant and is set when
     * McsConstants initializes. Using == against another Long holding 285000 compares references
     * and can be false, so compare with equals or unbox first.
     */
    public final static Long defaultBeatTime = 285000L;
    public static long defaultConnectTime = 285000L;
    public static int defaultConnectionTimeout = 10000;
    public static int defaultStatusMcs = 1;
    public static int defaultReconnectionNumber = 3;
    /**
     * These defaults reach ConnectConfig as maxSptDataMessageInQueue and maxSptNotiMessageInQueue.
     * The default names differ from the key and field names, so search for all of them when
     * tracing one setting.
     */
    public static int defaultMaxSptDataQueue = 50;
    public static int defaultMaxSptNotiQueue = 200;
    public static int defaultMcsStatisticConfig = -1;
    public static boolean defaultInstantMessageStatUpload = true;

    /**
     * zeroLong is a boxed Long like defaultBeatTime, while zeroInt, zeroFloat and defaultFalseFlag
     * are primitives inlined by javac.
     */
    public final static Long zeroLong = 0L;
    public final static int zeroInt = 0;
    public final static float zeroFloat = 0.0F;
    public final static boolean defaultFalseFlag = false;

    public final static int presetLevelZeroAlt = 0;

    /**
     * Fields declared in an interface are implicitly public static final, so every member of these
     * nested interfaces is a constant. A class implementing one can use the names unqualified.
     */
    public interface NotificationStatKeys{

        String versionKey = "version";
        String notificationAppSwitchStatisticFrequencyKey = "notification_app_switch_statistic_frequency";
        String notificationAllSwitchStatisticFrequencyKey = "notification_all_switch_statistic_frequency";
        String appsKey = "apps";
        String focusAppsKey = "focus_apps";
        String focusSystemAppsKey = "focus_system_apps";
        String keyQueryFocusAppCount = "key_query_focus_app_count";
        /**
         * The two 7-day values are separate names for one number; changing one does not change the
         * other.
         */
        int defaultStatisticDays = 7;
        int defaultStatisticDaysAlt = 7;
        int defaultStatisticDaysLong = 14;
        int defaultStatisticCount = 1;
    }

    /**
     * Store keys are mixed with numeric and boolean values whose names do not say which key they
     * belong to, for example defaultSixCount sits beside keyDownloadNotificationListingTime.
     * Adjacency in this file links nothing.
     */
    public interface AppPreferenceKeys{

        String alertOnlyOnceSwitchKey = "alertOnlyOnceSwitch";
        boolean alertOnlyOnceSwitchDefault = false;
        String bigPictureAspectRatioKey = "bigPictureAspectRatio";
        /**
         * Two integers in one comma-separated string; splitting on the comma gives 980 and 369, a
         * ratio of about 2.66.
         */
        String bigPictureAspectRatioDefault = "980,369";
        String loopNotificationLimitKey = "loop_notification_limit";
        String keyLoopRankingInternalTime = "key_loop_ranking_internal_time";
        String keyUpdateRankingMaterialInternalTime = "key_update_ranking_material_internal_time";
        String keyCategoryConfigSuppressInternalTime = "key_category_config_suppress_internal_time";
        String keyDownloadNotificationListingTime = "key_download_notification_listing_time";
        int defaultSixCount = 6;
        String keyC2sBroadcastRequestDailyQuota = "key_c2s_broadcast_request_daily_quota";
        int defaultTwentyCount = 20;
        int defaultTenCount = 10;
        /**
         * A boolean value rather than a key string, though its neighbours are mostly keys.
         */
        boolean keepNumberDeviceSwitch = false;
        int defaultOneCount = 1;
        String defaultKeepNumberDeviceKey = "default_keep_number_device";
        int defaultEightCount = 8;
        String iconKeepNumberDeviceKey = "icon_keep_number_device";
        int defaultTwelveCount = 12;
        String unfoldKeepNumberDeviceKey = "unfold_keep_number_device";
        int defaultDensity160 = 160;
        String backgroundKeepNumberDeviceKey = "background_keep_number_device";
        String mcsCustomViewKeepNumberDeviceKey = "mcs_custom_view_keep_number_device";
        String oldPermissionDialogEnableKey = "old_permisson_dialog_enable";
        boolean oldPermissionDialogEnableDefault = true;
        String backgroundKeepNumberDeviceGapKey = "background_keep_number_device_gap";
        String notificationGroupKeepNumberKey = "notification_group_keep_number";
        int defaultPixels720 = 720;
        int defaultTwentyFourCount = 24;
        boolean keepNumberSwitchDefault = false;
        String keyRequestFrequencyOfNotificationWhiteListKey = "key_request_frequency_of_notification_white_list";
        String keyWhenShowNotificationCheckWhiteListPermissionKey = "key_when_show_notification_check_white_list_permission";
        int defaultFiftyCount = 50;
        int defaultTwoHundredCount = 200;
        boolean mcsAssistantEnabledDefault = false;
        String mcsAssistantDelayTimeKey = "mcs_assistant_delay_time";
        String keyIsAssistantEnabledKey = "key_is_assistant_enabled";
        String keyShowTopMessageDisplayStyleGap = "KEY_SHOW_TOP_MESSAGE_DISPLAY_STYLE_GAP";
        int defaultOne = 1;
        int defaultOneEighty = 180;
        int defaultOneAlt = 1;
        int defaultOneValue = 1;
        int defaultTwo = 2;
        int defaultSixHundred = 600;
        int defaultThree = 3;
        int defaultOneFlag = 1;
        int defaultSixty = 60;
        long defaultLongZero = 0L;
        boolean defaultBooleanFalse = false;
        long defaultLongTwoThousand = 2000L;
        int defaultZeroInt = 0;
        String useTopTimeGapExperimentKey = "useTopTimeGapExperiment";
        int defaultZeroIntAlt = 0;
        boolean useTopTimeGapExperimentDefault = false;
        int defaultOneIntAlt = 1;
        String useTopCircularTimeGapExperimentKey = "useTopCircularTimeGapExperiment";
        int defaultSixtyAlt = 60;
        boolean useTopCircularTimeGapExperimentDefault = false;
        /**
         * 600000 matches defaultBeatTimeMaxCu and defaultBeatTimeMaxCm numerically.
         */
        int defaultSixHundredThousand = 600000;
        String useScreenOnTimeGapExperimentKey = "useScreenOnTimeGapExperiment";
        int defaultTwentyFourHours = 24;
        boolean useScreenOnTimeGapExperimentDefault = false;
        int defaultTwentyFourHoursAlt = 24;
        /**
         * The value 1 as a String, distinct from the int defaults around it; comparing it with an
         * int needs parsing first.
         */
        String defaultOneString = "1";
        String badgeCountRangeKey = "badgeCountRange";
        /**
         * Same string as LogPermissionKeys.permissionWindowStyleKey, so both names address one
         * store entry.
         */
        String permissionWindowStyleAltKey = "permission_window_style";
        int defaultZero = 0;
        String loopTopInternalTimeKey = "loop_top_internal_time";
        String topNotificationBarExpandJudgeMessageLimitKey = "topNotificationBarExpandJudgeMessageLimit";
        String useRankExperimentKey = "useRankExperiment";
        int defaultOneHundred = 100;
        String topRankKey = "topRank";
        boolean defaultTrue = true;
        String reRankKey = "reRank";
        String deepThinkerFenceLimitKey = "deepThinkerFenceLimit";
        int defaultThreeAlt = 3;
        String deepThinkerSwitchKey = "deepThinkerSwitch";
        int defaultEightHundredSixtyFourThousand = 864000;
        String multiAppDownMaterialPreloadLimitKey = "multiAppDownMaterialPreloadLimit";
        String gapKey = "gap";
        String newOlaEnableKey = "new_ola_enable";
        String limitKey = "limit";
        String messageExposureReportSwitchKey = "messageExposureReportSwitch";
        String keyScreenOnPushShowGap = "key_screen_on_push_show_gap";
        String useOlaAbExperimentKey = "useOlaABExperiment";
        String keyScreenOnMessageShowLimit = "key_screen_on_message_show_limit";
        boolean defaultBooleanFalseAlt = false;
        String keyLoopRangingNotificationLimit = "key_loop_ranging_notification_limit";
    }

    /**
     * Most keys here are upper-case KEY_ strings followed by their default. The two
     * frequencyConnect keys use camelCase strings identical to their Java names.
     */
    public interface ConnectKeys{

        String apiMaxCountKey = "KEY_API_MAX_COUNT";
        int connectStatisticTwo = 2;
        int connectStatisticOne = 1;
        String statisticModeKey = "KEY_STATISTIC_MODE";
        String delayShowScreenOffSizeKey = "KEY_DELAY_SHOW_SCREEN_OFF_SIZE";
        int connectStatisticTen = 10;
        boolean defaultFalseConnect = false;
        boolean defaultFalseConnectAlt = false;
        String notificationMessageClassifySwitchKey = "KEY_NOTIFICATION_MESSAGE_CLASSIFY_SWITCH";
        String modemHeartBeatSwitchKey = "KEY_MODEM_HEART_BEAT_SWITCH";
        boolean defaultFalseModem = false;
        String connectStatusStatisticKey = "KEY_CONNECT_STATUS_STATISTIC";
        boolean defaultFalseConnector = false;
        String connectorImmediateReconnectKey = "KEY_CONNECTOR_IMMEDIATE_RECONNECT";
        boolean defaultTrueConnector = true;
        String connectorStatusRecorderCountKey = "KEY_CONNECTOR_STATUS_RECORDER_COUNT";
        int connectorStatusRecorderDefault = 200;
        String networkStatusChangeIntervalTimeKey = "KEY_NETWORK_STATUS_CHANGE_INTERVAL_TIME";
        int networkStatusChangeIntervalDefault = 1000;
        String frequencyConnectThresholdCountKey = "frequencyConnectThresholdCount";
        int frequencyConnectThresholdCountDefault = 3;
        String frequencyConnectInterConnectTimeKey = "frequencyConnectInterConnectTime";
        /**
         * 180000 is three times oneMinuteMillis numerically.
         */
        int frequencyConnectInterConnectTimeDefault = 180000;
    }

    /**
     * Six consecutive codes from 1 to 6, each named by its value.
     */
    public interface ProtocolTypes{

        int protocolOne = 1;
        int protocolTwo = 2;
        int protocolThree = 3;
        int protocolFour = 4;
        int protocolFive = 5;
        int protocolSix = 6;
    }

    /**
     * A single negative code, -15.
     */
    public interface ErrorCodes{

        int negativeFifteen = -15;
    }

    /**
     * These codes are Strings, so compare them with equals: a value built at run time, such as new
     * String("1"), is not == to flagOneValue.
     */
    public interface FlagValues{

        String flagTwo = "2";
        String flagOneValue = "1";
        String flagZeroValue = "0";
    }

    /**
     * The codes are not contiguous: 1, 4, 10, 11 and 12.
     */
    public interface StatusCodes{

        int statusFour = 4;
        int statusOne = 1;
        int statusTen = 10;
        int statusEleven = 11;
        int statusTwelve = 12;
    }

    public interface VersionKeys{

        String appVersionKey = "app_version";
        String mcsVersionKey = "mcs_version";
    }

    public interface UnsetValues{

        int unsetValue = -1;
    }

    public interface ModeValue{

        int defaultThreeMode = 3;
    }

    public interface AgentKeys{

        String obusAgentKey = "obusAgent";
        String allAgentKey = "allAgent";
        int defaultZeroAgent = 0;
    }

    public interface TvKeys{

        String tvPowerModeKey = "tv_power_mode";
    }

    public @interface RangeValues {

        int rangeZero = 0;
        int rangeOne = 1;
        int rangeTwo = 2;
        int rangeThree = 3;
        int rangeFour = 4;
        int rangeFive = 5;
        int rangeSix = 6;
        int rangeSeven = 7;
        int rangeEight = 8;
        int rangeNine = 9;
        int rangeTen = 10;
        int rangeEleven = 11;
        int rangeTwelve = 12;
        int rangeThirteen = 13;
        int rangeFourteen = 14;
    }

    /**
     * Dotted feature-name strings rather than settings store keys.
     */
    public interface CarrierDeviceKeys{

        String ustUnifyDeviceFeature = "oplus.software.carrier.ust_unify_device";
        String ustUskuDeviceFeature = "oplus.software.carrier.ust_usku_device";
    }

    /**
     * Upper-case strings, each named after its value with the extra prefix; defaultTwoExtra is the
     * only number in the group.
     */
    public interface ExtraKeys{
        String extraIsMcsKey = "EXTRA_IS_MCS";
        String extraMessageIdKey = "EXTRA_MESSAGE_ID";
        String extraPostTimeKey = "EXTRA_POST_TIME";
        String extraNotifyIdKey = "EXTRA_NOTIFY_ID";
        String extraImportantLevelKey = "EXTRA_IMPORTANT_LEVEL";
        String extraAutoDeleteKey = "EXTRA_AUTO_DELETE";

        String sortArrayKey = "SORT_ARRAY";
        int defaultTwoExtra = 2;
    }

    /**
     * Key strings only, with no defaults declared beside them.
     */
    public interface AssistantKeys{

        String keyIsAssistantDefaultEffect = "key_is_assistant_default_effect";
        String keyIsAssistantDefaultTtlEffect = "key_is_assistant_default_ttl_effect";
        String keyDefaultAssistantTtlConfig = "key_default_assistant_ttl_config";
        String keyDefaultAssistantTtlIgnoreConfig = "key_default_assistant_ttl_ignore_config";
        String keyDefaultAssistantQuotaIgnoreConfig = "key_default_assistant_quota_ignore_config";
        String keyDefaultAssistantQuotaConfig = "key_default_assistant_quota_config";
        String exemptAppsVersionKey = "exempt_apps_version";
        String mcsNotInterceptPkgKey = "mcs_not_intercept_pkg";
    }

    public interface CallkitKeys{

        String callkitWhitelistAppsKey = "callkit_whitelist_apps";
    }

    /**
     * Besides hlog and permission window keys, this group holds top message, screen-on, badge,
     * heart and time slot keys. hlogEnableDefault and hlogEnableSwitchDefault are two separate
     * false values.
     */
    public interface LogPermissionKeys{

        boolean hlogEnableDefault = false;
        String hlogEnableSwitchKey = "hlog_enable_switch";
        boolean hlogEnableSwitchDefault = false;

        String permissionWindowRejectBtnColorKey = "permission_window_reject_btn_color";
        String permissionWindowRejectBtnTextKey = "permission_window_reject_btn_text";
        String obusHlogEnableSwitchKey = "obus_hlog_enable_switch";
        boolean obusHlogEnableDefault = false;
        String topMessageTimeGapKey = "top_message_time_gap";
        String topMessageLimitKey = "top_message_limit";
        String topMessageDelayMsKey = "top_message_delay_ms";
        String circularTopMessageTimeGapKey = "circular_top_message_time_gap";
        String screenOnMessageTimeGapKey = "screen_on_message_time_gap";
        String olaAbExperimentConfigTraceIdKey = "ola_ab_experiment_config_trace_id";
        String permissionWindowStyleKey = "permission_window_style";
        String badgeCovertRequestSwitchKey = "badge_covert_request_switch";
        String badgeCovertRequestLimitKey = "badge_covert_request_limit";
        String accelerateHeartEnableKey = "accelerate_heart_enable";
        String accelerateHeartIntervalKey = "accelerate_heart_interval";
        /**
         * Declared before its boolean companion accelerateHeartEnableDefault; the two defaults
         * follow their keys in reverse order.
         */
        int accelerateHeartIntervalDefault = 120;
        boolean accelerateHeartEnableDefault = false;

        /**
         * Each time slot key follows the pattern key_<event>_time_slot, one per event kind.
         */
        String keyUnlockTimeSlot = "key_unlock_time_slot";

        String keyChargingTimeSlot = "key_charging_time_slot";
        String keyAppLaunchTimeSlot = "key_app_launch_time_slot";
        String keyAppExitTimeSlot = "key_app_exit_time_slot";

        String keyPoiTimeSlot = "key_poi_time_slot";
        String keyBadgeCovertTimeSlot = "key_badge_covert_time_slot";

        String keyPullNotificationBarTimeSlot = "key_pull_notification_bar_time_slot";
        String keyLandscapePullNotificationBarTimeSlot = "key_landscape_pull_notification_bar_time_slot";

        /**
         * The local message clear group pairs a switch defaulting to false with a frequency
         * defaulting to 20 and a time slot key with no default.
         */
        String keyLocalMsgClearSwitch = "key_local_msg_clear_switch";
        boolean keyLocalMsgClearSwitchDefault = false;
        String keyLocalMsgClearTimeSlot = "key_local_msg_clear_time_slot";
        String keyLocalMsgClearFrequency = "key_local_msg_clear_frequency";
        int keyLocalMsgClearFrequencyDefault = 20;
    }

    /**
     * Grouped per event: a switch key with a boolean default, a daily frequency key with an int
     * default, and a gap key ending in _min with its default. For example, unlock uses false, 50
     * and 30.
     */
    public interface DeviceEventKeys{

        int defaultEventLimit = 30;
        String unlockEventSwitchKey = "unlock_event_switch";
        boolean unlockEventSwitchDefault = false;
        String chargingEventSwitchKey = "charging_event_switch";
        boolean chargingEventSwitchDefault = false;
        String appLaunchEventSwitchKey = "app_launch_event_switch";
        boolean appLaunchEventSwitchDefault = false;
        String pullNotificationBarEventSwitchKey = "pull_notification_bar_event_switch";
        boolean pullNotificationBarEventSwitchDefault = false;
        String landscapePullNotificationBarEventSwitchKey = "landscape_pull_notification_bar_event_switch";
        boolean landscapePullNotificationBarEventSwitchDefault = false;
        String appLaunchWhiteNumberLimitKey = "app_launch_white_number_limit";
        int appLaunchWhiteNumberLimitDefault = 40;
        String totalNumLimitKey = "total_num_limit";
        int totalNumLimitDefault = 800;
        /**
         * A different string from deviceEventConfigVersionKey below, so the two versions are
         * stored as separate entries.
         */
        String deviceEventConfigVersion2Key = "device_event_config_version_2";
        String appExitEventSwitchKey = "app_exit_event_switch";
        boolean appExitEventSwitchDefault = false;
        String appExitWhiteNumberLimitKey = "app_exit_white_number_limit";
        int appExitWhiteNumberLimitDefault = 100;
        String appColdLaunchSwitchKey = "app_cold_launch_switch";
        boolean appColdLaunchSwitchDefault = true;
        String appHotLaunchSwitchKey = "app_hot_launch_switch";
        boolean appHotLaunchSwitchDefault = true;

        /**
         * Two plain int codes, 1 and 2, kept apart from the switch keys, whose defaults are
         * booleans.
         */
        int eventSwitchOnValue = 1;
        int eventSwitchTwoValue = 2;
        String deviceEventConfigVersionKey = "device_event_config_version";
        String dayUnlockFrequencyKey = "day_unlock_frequency";
        int dayUnlockFrequencyDefault = 50;
        String unlockFrequencyGapMinKey = "unlock_frequency_gap_min";
        int unlockFrequencyGapMinDefault = 30;

        String dayChargingFrequencyKey = "day_charging_frequency";
        int dayChargingFrequencyDefault = 10;
        String chargingFrequencyGapMinKey = "charging_frequency_gap_min";
        int chargingFrequencyGapMinDefault = 120;

        String dayAppLaunchFrequencyKey = "day_app_launch_frequency";
        int dayAppLaunchFrequencyDefault = 20;
        String appLaunchFrequencyGapMinKey = "app_launch_frequency_gap_min";
        int appLaunchFrequencyGapMinDefault = 60;

        String dayAppExitFrequencyKey = "day_app_exit_frequency";
        int dayAppExitFrequencyDefault = 20;
        String appExitFrequencyGapMinKey = "app_exit_frequency_gap_min";
        int appExitFrequencyGapMinDefault = 1;

        String dayPullNotificationBarFrequencyKey = "day_pull_notification_bar_frequency";
        int dayPullNotificationBarFrequencyDefault = 70;
        String pullNotificationBarFrequencyGapMinKey = "pull_notification_bar_frequency_gap_min";
        int pullNotificationBarFrequencyGapMinDefault = 1;

        String dayLandscapeFrequencyKey = "day_landscape_pull_notification_bar_frequency";
        int dayLandscapeFrequencyDefault = 70;
        String landscapeFrequencyGapMinKey = "landscape_pull_notification_bar_frequency_gap_min";
        int landscapeFrequencyGapMinDefault = 1;

        /**
         * The only key in this group with no default beside it; its string ends in _second.
         */
        String eventUnifiedReportGapKey = "event_unified_report_gap_second";
    }
}
