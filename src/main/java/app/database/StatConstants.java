/*
 * Shared string and integer constants for a statistics database: its file name and schema version,
 * table and column names, keys for query arguments and result bundles, and a few status, result
 * and switch values. Nested annotation types group related keys; LogFields and Status carry
 * StringDef and IntDef so lint can check annotated values against their listed constants. Nothing
 * here holds state or runs logic, but code reads and writes by these texts, so a renamed table or
 * column constant no longer matches data already stored under the old name.
 */
package app.database;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

public class StatConstants {


    /**
     * A plain holder for one key, with no typedef annotation attached.
     */
    public @interface ChangedValue {
        String CHANGED_VALUE = "changedValue";
    }

    public static final String INACTIVE_CONNECT = "inactive_connect";
    /**
     * ENABLED and STATE_ON share the value 1, so an equality check cannot tell them apart.
     */
    public static final int ENABLED = 1;
    public static final int STATE_ON = 1;
    /**
     * Negative so it cannot clash with the flag values of 1 above.
     */
    public static final int INVALID_VALUE = -1;

    public static final String AUTHORITY = "com.heytap.mcs.data.share";

    /**
     * These keys have the same text as the platform ContentResolver query argument keys, so
     * Bundles filled with either set of names match.
     */
    public static final String QUERY_ARG_SQL_SELECTION = "android:query-arg-sql-selection";
    public static final String QUERY_ARG_SQL_SELECTION_ARGS = "android:query-arg-sql-selection-args";
    public static final String QUERY_ARG_SQL_SORT_ORDER = "android:query-arg-sql-sort-order";

    public static final String QUERY_ARG_SORT_COLUMNS = "android:query-arg-sort-columns";
    public static final String QUERY_ARG_SORT_DIRECTION = "android:query-arg-sort-direction";
    public static final String QUERY_ARG_SORT_COLLATION = "android:query-arg-sort-collation";
    public static final String QUERY_ARG_LIMIT = "android:query-arg-limit";

    public static final String CONDITION_NAME = "conditionName";
    public static final String CONDITION_VALUES = "conditionValues";

    public static final String CALL_RESULT = "callResult";
    public static final String TIMED_TASK_STATUS_UPDATE = "timed_task_status_update";

    public static final String TIMED_DISPLAY_SPT_NOTIFICATION_LIMITED =
            "timed_display_spt_notification_limited";
    public static final String TIMED_DISPLAY_APP_MESSAGE_LIMITED =
            "timed_display_app_message_limited";

    /**
     * File name and schema version of the statistics database.
     */
    public static final String DB_NAME = "stat.db";
    public static final int DB_VERSION = 12;

    public static final String ID_COLUMN = "_id";

    public static final String TABLE_MCS_STAT_LOG = "table_mcs_stat_log";
    public static final String MESSAGE_ID = "message_id";
    public static final String TASK_ID = "task_id";
    public static final String EVENT_NAME = "event_name";
    public static final String EVENT_TIME = "event_time";
    public static final String TIME_ZONE = "time_zone";
    public static final String REGION_CODE = "region_code";
    public static final String IMEI = "imei";
    /**
     * DEVICE_ID and DEVICE_ID_KEY differ only in letter case; map and Bundle keys treat them as
     * different strings, while SQLite column names ignore case.
     */
    public static final String DEVICE_ID = "deviceId";
    public static final String LOG_MAP = "log_map";
    public static final String COMPONENT_ID = "component_id";
    public static final String LOG_TAG = "log_tag";
    public static final String NEED_ENCRYPT = "needEncrypt";
    public static final String MESSAGE_TYPE = "message_type";

    public static final String CLIENT_ID = "clientID";

    public static final String DEVICE_ID_KEY = "deviceID";

    public static final String PACKAGE_NAME = "packageName";

    public static final String COMMON_LOG_TYPE = "common_log_type";

    public static final String SWITCH_STATUS = "switchStatus";
    public static final String APP_PUSH_SETTING_STATUS = "appPushSettingStatus";
    public static final String APP_PUSH_TIME = "appPushTime";

    public static final String REGISTER_ID = "registerId";
    public static final String USER_ID = "userId";


    public static final String TABLE_COMMON_LOG = "table_common_log";
    public static final String COMMON_LOG_EVENT_TIME = "common_log_event_time";
    public static final String COMMON_LOG_BODY = "common_log_body";

    public static final String EVENT_TABLE_MISSED_INSERT = "event_table_missed_insert";
    public static final String EVENT_TABLE_CONTENT = "event_table_content";

    public static final String APP_PACKAGE_NAME = "app_package_name";
    public static final String APP_ID = "app_id";
    /**
     * NONE_NAME and NONE_LABEL hold the same text, so comparing a value against either gives the
     * same answer.
     */
    public static final String NONE_NAME = "NONE";
    public static final String NONE_LABEL = "NONE";



    public static final int DEFAULT_CODE = 0;
    /**
     * Distinct from DEFAULT_CODE and from INVALID_VALUE, so a caller can tell a failure from a
     * default or unset result.
     */
    public static final int FAILURE_CODE = -1280;
    public static final String SELECT_CLAUSE = "selectClause";
    public static final String SELECT_ARGS = "selectArgs";

    /**
     * Lint accepts only these five texts where a value carries this annotation.
     */
    @StringDef({LogFields.FIELD_LOG_MAP, LogFields.FIELD_EVENT_ID,
            LogFields.FIELD_EVENT_TIME, LogFields.FIELD_ID, LogFields.FIELD_LOG_TAP})
    public @interface LogFields {
        String FIELD_LOG_MAP = "logMap";
        String FIELD_EVENT_ID = "eventId";
        String FIELD_EVENT_TIME = "eventTime";
        String FIELD_ID = "id";
        String FIELD_LOG_TAP = "logTap";
    }

    /**
     * Three distinct ints from 0 to 2; lint checks annotated ints against exactly these.
     */
    @IntDef({Status.STATUS_ACTIVE, Status.STATUS_DONE, Status.STATUS_IDLE})
    public @interface Status {
        int STATUS_IDLE = 0; //闲置
        int STATUS_ACTIVE = 1; //打开
        int STATUS_DONE = 2; //完成
    }

    public static final String BIZ_DEVICE_CONTEXT_INFO = "biz_device_context_info";
    public static final String DELETE_REVOKE_MESSAGE_LIST = "delete_revoke_message_list";
    public static final String DELETE_SPT_NOTIFICATION_MESSAGE_LIST =
            "delete_spt_notification_message_list";
    public static final String DELETE_SPT_DATA_MESSAGE_LIST = "delete_spt_data_message_list";
    public static final String DELETE_APP_MESSAGE_LIST = "delete_app_message_list";
    public static final String UPDATE_APP_PUSH_SETTING = "update_app_push_setting";
    public static final String UPDATE_APP_NOTIFICATION_SWITCHER = "update_app_notification_switcher";
    public static final String DEVICE_UNIQUE_ID = "device_unique_id";
    public static final String APP_CONFIG_COUNT = "app_config_count";
    public static final String APP_REGISTER_COUNT = "app_register_count";
}
