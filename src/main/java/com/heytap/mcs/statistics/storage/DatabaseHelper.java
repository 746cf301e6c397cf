/*
 * Owns the SQLite file for statistics and hands DBHandler its writable connection. On first use,
 * getSQLiteDatabase creates the singleton helper, and its constructor opens the database at once.
 * Opening creates both tables on first run. It drops and recreates them whenever the stored
 * version differs from DB_VERSION in either direction.
 */
package com.heytap.mcs.statistics.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import app.storage2.StorageContextUtils;

/**
 * Process-wide singleton for stat.db in the storage area from StorageContextUtils. It keeps one writable
 * connection and reopens it when it finds it closed.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final byte[] sGetInstanceLock = new byte[0];
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built helper
     * to other threads.
     */
    private static volatile DatabaseHelper sDatabaseHelper;
    /**
     * Cached connection, replaced by getDatabase when it is missing or closed.
     */
    private SQLiteDatabase sSQLiteDatabase;

    /**
     * Only the first caller's Context is used, and the storage context derived from it is what
     * opens the file.
     */
    private DatabaseHelper(Context context) {
        super(StorageContextUtils.getStorageContext(context), DBConstants.DB_NAME, null, DBConstants.DB_VERSION);
        // On API levels above 28 the file opens with CREATE_IF_NECESSARY and
        // NO_LOCALIZED_COLLATORS. These params are set before the getWritableDatabase call below,
        // because they cannot be set once the database is open.
        if (Build.VERSION.SDK_INT > 28) {
            SQLiteDatabase.OpenParams.Builder builder = new SQLiteDatabase.OpenParams.Builder();
            builder.addOpenFlags(SQLiteDatabase.CREATE_IF_NECESSARY);
            builder.addOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            setOpenParams(builder.build());
        }
        // Opening here runs onCreate, onUpgrade or onDowngrade as needed, so schema work happens
        // during construction.
        sSQLiteDatabase = initDatabase();
    }

    /**
     * Drops both tables if present and recreates them empty, discarding all stored logs.
     */
    private void deleteTables(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DBConstants.TABLE_COMMON_LOG);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DBConstants.TABLE_MCS_STAT_LOG);
        onCreate(sqLiteDatabase);
    }

    private SQLiteDatabase getDatabase() {
        // Reopens through getWritableDatabase when the cached connection was closed elsewhere.
        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = initDatabase();
        }
        return sSQLiteDatabase;
    }

    /**
     * Double-checked locking on the class. The unsynchronized read serves later calls, and the
     * second check stops two threads that both saw null from building two helpers.
     */
    private static DatabaseHelper getInstance(Context context) {
        if (sDatabaseHelper == null) {
            synchronized (DatabaseHelper.class) {
                if (sDatabaseHelper == null) {
                    sDatabaseHelper = new DatabaseHelper(context);
                }
            }
        }

        return sDatabaseHelper;
    }

    static SQLiteDatabase getSQLiteDatabase(Context context) {
        return getInstance(context).getDatabase();
    }

    /**
     * Both tables use an autoincrementing _id, which DBHandler orders by and deletes by. The event
     * time columns are INTEGER, so range comparisons on them are numeric.
     */
    private void initCreateTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE " + DBConstants.TABLE_COMMON_LOG + " ("
                + DBConstants.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DBConstants.COMMON_LOG_TYPE + " Text,"
                + DBConstants.COMMON_LOG_EVENT_TIME + " INTEGER,"
                + DBConstants.COMMON_LOG_BODY + " Text);");
        sqLiteDatabase.execSQL("CREATE TABLE " + DBConstants.TABLE_MCS_STAT_LOG + " ("
                + DBConstants.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DBConstants.COL_APP_PKG + " Text,"
                + DBConstants.COL_APP_ID + " Text,"
                + DBConstants.COL_MESSAGE_ID + " Text,"
                + DBConstants.COL_MESSAGE_TYPE + " Text,"
                + DBConstants.COL_TASK_ID + " Text,"
                + DBConstants.COL_COMPONENT_ID + " Text,"
                + DBConstants.COL_EVENT_NAME + " Text,"
                + DBConstants.COL_EVENT_TIME + " INTEGER,"
                + DBConstants.COL_TIMEZONE + " Text,"
                + DBConstants.COL_REGION_CODE + " Text,"
                + DBConstants.COL_IMEI + " Text,"
                + DBConstants.COL_DEVICE_ID + " Text,"
                + DBConstants.COL_LOG_MAP + " Text,"
                + DBConstants.COL_LOG_TAG + " Text,"
                + DBConstants.COL_INACTIVE_CONNECT + " Text);");
    }

    private SQLiteDatabase initDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        initCreateTable(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        deleteTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        deleteTables(sqLiteDatabase);
    }
}
