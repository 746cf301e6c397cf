/*
 * Holds shared constants: package and component name parts, string keys, numeric codes and time
 * spans, with no behavior of its own. Several keys share a value, such as the many "id" and
 * "deleted" keys, so they are interchangeable at run time even though their names differ.
 * MESSAGE_KEY also equals MESSAGE_EXTRA_KEY, and both match the "message" extra that
 * AlarmScheduler puts into its intents.
 */
package app.util;

public class McsConstants {
    public static final String MCS_PACKAGE = "com.heytap.mcs";
    public static final String SPEECH_ASSIST_PACKAGE = "com.heytap.speechassist";
    /**
     * These suffixes start with "." so they can be appended directly to a package name; for
     * example, MCS_PACKAGE + SERVICE_CLASS_SUFFIX gives that package followed by
     * .service.MCSService.
     */
    public static final String SERVICE_CLASS_SUFFIX = ".service.MCSService";
    public static final String RECEIVER_ACTION_SUFFIX = ".action.MCS_MSG_RECEIVER";
    public static final String PROTECT_SERVICE_SUFFIX = ".service.ProtectService";
    /**
     * The leading colon follows Android's form for a process name that is private to its app.
     */
    public static final String MCS_PROCESS_SUFFIX = ":mcs";

    public static final String MRS_ID_KEY = "id";
    public static final String MRS_GLOBAL_ID_KEY = "globalId";
    public static final String MRS_PHASE_KEY = "phase";
    public static final String MRS_RETRY_TIMES_KEY = "retryTimes";

    public static final String LOG_ID_KEY = "id";
    public static final String LOG_GLOBAL_ID_KEY = "globalId";
    public static final String MSG_REQUEST_CODE_KEY = "requestCode";

    public static final String MSG_STATUS_KEY = "msgStatus";
    public static final String MSG_DELETED_KEY = "deleted";

    /**
     * PHASE_ZERO to PHASE_SIX run from 0 to 6 with no gaps.
     */
    public static final int PHASE_ZERO = 0;

    public static final int PHASE_ONE = 1;
    public static final int PHASE_TWO = 2;
    public static final int PHASE_THREE = 3;
    public static final int PHASE_FOUR = 4;
    public static final int PHASE_FIVE = 5;
    public static final int PHASE_SIX = 6;

    public static final int DELIVERY_NONE = 0;
    public static final int DELIVERY_ACTIVE = 1;

    /**
     * The BOOL_* and FLAG_* pairs both use 0 for false or off and 1 for true or on.
     */
    public static final int BOOL_FALSE = 0;
    public static final int BOOL_TRUE = 1;
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;

    public static final String ALARM_ID_KEY = "id";
    public static final String ALARM_REQUEST_CODE_KEY = "requestCode";
    public static final String ALARM_SET_TIME_KEY = "setTime";
    public static final String ALARM_DATE_KEY = "date";
    public static final String ALARM_START_KEY = "start";
    public static final String ALARM_DELETED_KEY = "deleted";

    public static final String RECORD_ID_KEY = "id";
    public static final String RECORD_START_KEY = "start";
    public static final String RECORD_EXPIRED_KEY = "expired";
    public static final String RECORD_REQUEST_CODE_KEY = "requestCode";
    public static final String RECORD_SET_TIME_KEY = "setTime";

    /**
     * Zero-based positions from 0 to 9; each constant's value equals its numeric suffix.
     */
    public static final int COLUMN_INDEX_0 = 0;
    public static final int COLUMN_INDEX_1 = 1;
    public static final int COLUMN_INDEX_2 = 2;
    public static final int COLUMN_INDEX_3 = 3;
    public static final int COLUMN_INDEX_4 = 4;
    public static final int COLUMN_INDEX_5 = 5;
    public static final int COLUMN_INDEX_6 = 6;
    public static final int COLUMN_INDEX_7 = 7;
    public static final int COLUMN_INDEX_8 = 8;
    public static final int COLUMN_INDEX_9 = 9;

    public static final String APP_ID_KEY = "id";
    public static final String APP_TYPE_KEY = "type";
    public static final String APP_PKG_NAME_KEY = "pkgName";
    public static final String APP_ACTIVATED_KEY = "hasActivated";
    public static final String APP_VERSION_CODE_KEY = "appVersionCode";
    public static final String APP_VERSION_NAME_KEY = "appVersionName";
    public static final String APP_SDK_VERSION_KEY = "sdkVersion";

    public static final String APP_DELETED_KEY = "deleted";
    public static final String APP_IS_HOST_KEY = "isHostApp";

    public static final String EXP_ID_KEY = "expId";
    public static final String EXP_COUNT_KEY = "expCount";
    public static final String EXP_BODY_KEY = "expBody";
    public static final String EXP_DES_KEY = "expDes";
    public static final String EXP_START_KEY = "start";
    public static final String EXP_DELETED_KEY = "deleted";
    public static final String EXP_EXPIRED_KEY = "expired";
    public static final String EXP_LOG_ID_KEY = "id";

    public static final String DISPATCH_FORCE_KEY = "msg_dispatch_is_force";

    public static final String STATISTICS_INDEX_KEY = "statisticsIndex";
    public static final String DATE_INDEX_KEY = "dateIndex";
    public static final String PKG_NAME_INDEX_KEY = "pkgNameIndex";
    public static final String REQUEST_CODE_INDEX_KEY = "requestCodeIndex";
    public static final String GLOBAL_ID_INDEX_KEY = "globalIdIndex";
    public static final String STATISTICS_START_HOUR_KEY = "startHour";
    public static final String STATISTICS_END_HOUR_KEY = "endHour";

    public static final String OP_TYPE_KEY = "opType";
    /**
     * OP_START, OP_STOP and OP_RETRY take 0 to 2, and the numbered op types continue from 3 to 6,
     * so the values have no gaps.
     */
    public static final int OP_START = 0;
    public static final int OP_STOP = 1;
    public static final int OP_RETRY = 2;
    public static final int OP_TYPE_THREE = 3;
    public static final int OP_TYPE_FOUR = 4;
    public static final int OP_TYPE_FIVE = 5;
    public static final int OP_TYPE_SIX = 6;

    public static final String MESSAGE_KEY = "message";
    public static final String MESSAGE_EXTRA_KEY = "message";
    public static final String STATISTICS_KEY = "statistics";
    public static final String IS_REBOOT_KEY = "isReboot";
    public static final String APP_INFO_KEY = "appInfo";
    public static final String ALARM_KEY = "alarm";
    public static final String HOLIDAY_KEY = "holiday";
    public static final String HOLIDAY_ENTITY_KEY = "holidayEntity";

    public static final String HOLIDAY_ID_KEY = "id";
    public static final String HOLIDAY_GLOBAL_ID_KEY = "globalId";
    public static final String START_HOUR_KEY = "startHour";
    public static final String START_MIN_KEY = "startMin";
    public static final String END_HOUR_KEY = "endHour";
    public static final String END_MIN_KEY = "endMin";
    public static final String HOLIDAY_DELETED_KEY = "deleted";
    public static final String EXP_LOG_KEY = "expLog";

    public static final String GLOBAL_IDS_KEY = "globalIds";
    public static final String DISPLAY_PERIOD_KEY = "displayPeriod";

    public static final String MESSAGE_ENTITY_KEY = "messageEntity";
    public static final String DELAY_TIME_KEY = "delayTime";
    public static final String MSG_ID_EXTRA_KEY = "msgId";
    public static final String FORCED_DELIVERY_KEY = "forcedDelivery";
    public static final String SERVICE_OP_TYPE_KEY = "MCSServiceOpType";

    public static final String TITLE_KEY = "title";
    public static final String CONTENT_KEY = "content";
    public static final String PAST_TIME_KEY = "pastTime";
    public static final String REQ_CODE_KEY = "reqCode";

    public static final String MCS_SDK_VERSION_PROP = "MCS_SDK_VERSION";

    public static final String REMOTE_PKG_NAME_KEY = "remotePkgName";

    /**
     * Most spans are in milliseconds: 900000 is 15 x 60000, 1800000 is 30 minutes, 18000000 is 5 x
     * 3600000 and 86400000 is 24 x 3600000.
     */
    public static final long ONE_MINUTE_MS = 60000L;
    public static final long FIFTEEN_MINUTES_MS = 900000L;
    public static final long HALF_HOUR_MS = 1800000L;
    public static final long ONE_HOUR_MS = 3600000L;
    public static final long FIVE_HOURS_MS = 18000000L;
    public static final long ONE_DAY_MS = 86400000L;
    /**
     * This is an int, not a long. 15 x 86400000 = 1296000000 fits under Integer.MAX_VALUE
     * (2147483647), but int arithmetic on it, such as doubling, overflows unless the value is
     * widened to long first.
     */
    public static final int FIFTEEN_DAYS_MS = 1296000000;
    /**
     * This span is in seconds, not milliseconds: 2 x 86400 = 172800, so multiply it by 1000 before
     * comparing it with the millisecond spans.
     */
    public static final long TWO_DAYS_SECONDS = 172800L;
    /**
     * Long.MAX_VALUE; adding any positive amount to it wraps to a negative number, so it works
     * only in comparisons, not in sums.
     */
    public static final long NEVER_MS = Long.MAX_VALUE;
    /**
     * Same value as AlarmScheduler.WINDOW_10S_MS, but typed as a long.
     */
    public static final long WINDOW_10S_MS = 10000L;

    public static final String RULE_KEY = "rule";
    public static final String RULE_PKG_NAME_KEY = "pkgName";
    public static final String RULE_CANCEL_DISTRIBUTION = "inside_rule_cancel_message_distribution";
    public static final String RULE_LAUNCH_BROWSER = "inside_rule_launch_browser";
    public static final String RULE_LAUNCH_THIRD_APP = "inside_rule_launch_third_app";

    public static final int MAX_RETRY_NINE = 9;
    public static final int MAX_RETRY_TWELVE = 12;

    public static final int LOG_LEVEL_NONE = 0;
    public static final int LOG_LEVEL_ONE = 1;

    public static final int MAX_BATCH_SIZE = 1500;
    public static final int MIN_BATCH_SIZE = 500;

    public static final String ARROW_SEPARATOR = "->";

    /**
     * Annotation types serve here only as holders, and their fields are implicitly public static
     * final. DEFAULT_COUNT 10 lies between MIN_COUNT 5 and MAX_COUNT 20.
     */
    public static @interface LimitConfig {
        public static final int DEFAULT_COUNT = 10;
        public static final int MAX_COUNT = 20;
        public static final int MIN_COUNT = 5;
    }

    /**
     * ERR_OK is 0 and every other code is negative, from -1 to -4, so success is the only
     * non-negative value; the negative codes are declared out of order.
     */
    public static @interface ErrorCode2 {
        public static final int ERR_OK = 0;
        public static final int ERR_TIMEOUT = -2;
        public static final int ERR_UNKNOWN = -1;
        public static final int ERR_INVALID = -4;
        public static final int ERR_IO = -3;
    }
}
