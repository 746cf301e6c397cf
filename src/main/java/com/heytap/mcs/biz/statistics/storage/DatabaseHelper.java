/*
 * Keeps one SQLite database, stat.db, holding a common log table and a message state log table,
 * and gives callers a writable handle to it. Callers go through getSQLiteDatabase, which builds a
 * single helper per process under double-checked locking and then reopens the shared handle if it
 * has been closed. The constructor binds the helper to the context from StorageUtil, sets open
 * flags on newer Android releases, and opens the database at once. Any version change, up or down,
 * drops both tables and recreates them empty.
 */
package com.heytap.mcs.biz.statistics.storage;

import app.util.StorageUtil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import app.eventdb.OpenParamsFactory;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_COMMON_LOG_NAME = "table_common_log";
    public static final String COMMON_LOG_COLUMN_ID = "_id";
    public static final String COMMON_LOG_COLUMN_TYPE = "common_log_type";
    public static final String COMMON_LOG_COLUMN_BODY = "common_log_body";
    public static final String COMMON_LOG_COLUMN_EVENT_TIME = "common_log_event_time";

    public static final String TABLE_MSC_LOG_NAME = "table_mcs_stat_log";
    public static final String MCS_STATE_LOG_COLUMN_ID = "_id";
    public static final String MCS_STATE_LOG_COLUMN_APP_PACKAGE = "app_package_name";
    public static final String MCS_STATE_LOG_COLUMN_APP_ID = "app_id";
    public static final String MCS_STATE_LOG_COLUMN_MESSAGE_ID = "message_id";
    public static final String MCS_STATE_LOG_COLUMN_MESSAGE_TYPE = "message_type";
    public static final String MCS_STATE_LOG_COLUMN_MESSAGE_COMPONENT_ID = "component_id";
    public static final String MCS_STATE_LOG_COLUMN_EVENT_NAME = "event_name";
    public static final String MCS_STATE_LOG_COLUMN_EVENT_TIME = "event_time";
    public static final String MCS_STATE_LOG_TAG = "log_tag";
    public static final String MCS_STATE_LOG_COLUMN_DEVICE_ID = "deviceId";
    public static final String MCS_STATE_LOG_COLUMN_MAP = "log_map";
    public static final String MCS_STATE_LOG_COLUMN_TIME_ZONE = "time_zone";
    public static final String MCS_STATE_LOG_COLUMN_REGION_CODE = "region_code";
    public static final String MCS_STATE_LOG_COLUMN_IMEI = "imei";
    public static final String MCS_STATE_LOG_COLUMN_INTER_CALL = "inactive_connect";
    public static final String MCS_STATE_LOG_COLUMN_TASK_ID = "task_id";

    private static final String DATABASE_NAME = "stat.db";
    /**
     * Changing this value makes the next open run onUpgrade or onDowngrade, and both discard every
     * stored row.
     */
    private static int DATABASE_VERSION = 12;

    /**
     * Volatile so that the unlocked null check in getInstance sees a fully built helper.
     */
    private static volatile DatabaseHelper sDatabaseHelper;

    /**
     * Shared writable handle that every caller reuses; getDatabase replaces it once it is null or
     * closed.
     */
    private SQLiteDatabase sSQLiteDatabase;

    /**
     * Both tables use AUTOINCREMENT ids, so ids of deleted rows are not handed out again; only the
     * event time columns are INTEGER, and all the others are Text.
     */
    private void initCreateTable(SQLiteDatabase i_database) {

        i_database.execSQL("CREATE TABLE " + TABLE_COMMON_LOG_NAME + " ("
                + COMMON_LOG_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COMMON_LOG_COLUMN_TYPE + " Text,"
                + COMMON_LOG_COLUMN_EVENT_TIME + " INTEGER,"
                + COMMON_LOG_COLUMN_BODY + " Text" + ");");


        i_database.execSQL("CREATE TABLE " + TABLE_MSC_LOG_NAME + " ("
                + MCS_STATE_LOG_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MCS_STATE_LOG_COLUMN_APP_PACKAGE + " Text,"
                + MCS_STATE_LOG_COLUMN_APP_ID + " Text,"
                + MCS_STATE_LOG_COLUMN_MESSAGE_ID + " Text,"
                + MCS_STATE_LOG_COLUMN_MESSAGE_TYPE + " Text,"
                + MCS_STATE_LOG_COLUMN_TASK_ID + " Text,"
                + MCS_STATE_LOG_COLUMN_MESSAGE_COMPONENT_ID + " Text,"
                + MCS_STATE_LOG_COLUMN_EVENT_NAME + " Text,"
                + MCS_STATE_LOG_COLUMN_EVENT_TIME + " INTEGER,"
                + MCS_STATE_LOG_COLUMN_TIME_ZONE + " Text,"
                + MCS_STATE_LOG_COLUMN_REGION_CODE + " Text,"
                + MCS_STATE_LOG_COLUMN_IMEI + " Text,"
                + MCS_STATE_LOG_COLUMN_DEVICE_ID + " Text,"
                + MCS_STATE_LOG_COLUMN_MAP + " Text,"
                + MCS_STATE_LOG_TAG + " Text,"
                + MCS_STATE_LOG_COLUMN_INTER_CALL + " Text" + ");");
    }

    /**
     * IF EXISTS lets this run whether or not a table is present, and onCreate then rebuilds the
     * current schema.
     */
    private void deleteTables(SQLiteDatabase i_database) {

        i_database.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMON_LOG_NAME);
        i_database.execSQL("DROP TABLE IF EXISTS " + TABLE_MSC_LOG_NAME);
        onCreate(i_database);
    }

    private DatabaseHelper(Context i_context) {

        // The database file is placed through the context StorageUtil returns, not the caller's
        // context.
        super(StorageUtil.getStorageContext(i_context), DATABASE_NAME, null, DATABASE_VERSION);

        // Only from the release after P onward; older versions open with default flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
        {
            SQLiteDatabase.OpenParams.Builder builder = OpenParamsFactory.createBuilder();
            builder.addOpenFlags(SQLiteDatabase.CREATE_IF_NECESSARY);
            builder.addOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // This must happen before the first open, which is why it comes before initDatabase
            // below.
            setOpenParams(builder.build());
        }

        // Opening here runs onCreate, onUpgrade or onDowngrade right away, while getInstance still
        // holds its lock.
        sSQLiteDatabase = initDatabase();
    }

    private static DatabaseHelper getInstance(Context i_context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (sDatabaseHelper == null) {
            synchronized (DatabaseHelper.class) {
                if (sDatabaseHelper == null) {
                    sDatabaseHelper = new DatabaseHelper(i_context);
                }
            }
        }
        return sDatabaseHelper;
    }

    public static SQLiteDatabase getSQLiteDatabase(Context i_context) {
        return getInstance(i_context).getDatabase();
    }

    private SQLiteDatabase getDatabase() {

        // The shared handle can be closed elsewhere, so it is reopened instead of being returned
        // closed.
        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {

            sSQLiteDatabase = initDatabase();
        }
        return sSQLiteDatabase;
    }

    private SQLiteDatabase initDatabase() {

        // Returns the already open database if there is one, and can throw if the file cannot be
        // opened for writing.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase i_database) {

        initCreateTable(i_database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase i_database, int i_oldVersion, int i_newVersion) {

        // With no migration path, a downgrade drops both tables and starts them empty.
        deleteTables(i_database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase i_database, int i_oldVersion, int i_newVersion) {

        // Upgrades also drop and recreate both tables rather than migrate, so logs not yet read
        // are lost.
        deleteTables(i_database);
    }


}
