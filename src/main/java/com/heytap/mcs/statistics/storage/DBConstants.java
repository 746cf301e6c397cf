/*
 * Holds the table, column and file names shared by the SQLite schema in DatabaseHelper and the
 * queries in DBHandler. The COMMON_LOG_* columns belong to table_common_log and the other COL_*
 * columns to table_mcs_stat_log, with _id present in both.
 */
package com.heytap.mcs.statistics.storage;

public class DBConstants {
    public static final String COL_APP_PKG = "app_package_name";
    public static final String COL_APP_ID = "app_id";
    public static final String COL_COMPONENT_ID = "component_id";
    public static final String COL_DEVICE_ID = "deviceId";
    public static final String COL_EVENT_NAME = "event_name";
    public static final String COL_EVENT_TIME = "event_time";
    public static final String COL_ID = "_id";
    public static final String COL_IMEI = "imei";
    public static final String COL_INACTIVE_CONNECT = "inactive_connect";
    public static final String COL_LOG_MAP = "log_map";
    public static final String COL_LOG_TAG = "log_tag";
    public static final String COL_MESSAGE_ID = "message_id";
    public static final String COL_MESSAGE_TYPE = "message_type";
    public static final String COL_REGION_CODE = "region_code";
    public static final String COL_TASK_ID = "task_id";
    public static final String COL_TIMEZONE = "time_zone";
    public static final String COMMON_LOG_BODY = "common_log_body";
    public static final String COMMON_LOG_EVENT_TIME = "common_log_event_time";
    public static final String COMMON_LOG_TYPE = "common_log_type";
    public static final String DB_NAME = "stat.db";
    /**
     * Raising or lowering this makes DatabaseHelper drop and recreate both tables, losing every
     * stored row.
     */
    public static final int DB_VERSION = 12;
    public static final String TABLE_COMMON_LOG = "table_common_log";
    public static final String TABLE_MCS_STAT_LOG = "table_mcs_stat_log";

    /**
     * The operators carry surrounding spaces so they can be concatenated between two conditions of
     * a where clause without extra padding.
     */
    public @interface SQLLogicOperator {
        public static final String AND = " and ";
        public static final String OR = " or ";
    }
}
