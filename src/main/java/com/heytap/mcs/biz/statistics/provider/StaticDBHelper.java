/*
 * Keeps one shared SQLite database, stat_processor.db, whose single table
 * event_table_missed_insert holds rows of log tag, event id, event time and log map text. The
 * nested holder creates the only instance, with the application context, the first time
 * getInstance runs, and the constructor opens the database immediately. getDataBase hands out the
 * open handle and reopens it if it was closed or the first open failed. Any version change, up or
 * down, drops and recreates the table, so stored rows are lost.
 */
package com.heytap.mcs.biz.statistics.provider;

import app.context.AppContextHolder;
import app.eventdb.OpenParamsFactory;
import app.eventdb.SqliteCompat;
import app.log.McsLog;
import app.util.StorageUtil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.util.Locale;

/**
 * 事件打点数据库
 */
public class StaticDBHelper extends SQLiteOpenHelper {

    public static final int DB_VERSION = 1;
    private static final int SDK_INT_11 = 11;
    private final Object dbLock = new Object();
    private SQLiteDatabase mDatabase;

    private StaticDBHelper(Context context) {
        super(StorageUtil.getStorageContext(context), "stat_processor.db", null, DB_VERSION);
        initDatabase();
    }

    /**
     * Recreating through onCreate leaves an empty table after any version change.
     */
    private void deleteTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS event_table_missed_insert");
        onCreate(db);
    }

    public static StaticDBHelper getInstance() {
        return DatabaseInstanceHolder.get();
    }

    private void initCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE event_table_missed_insert(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "logTap TEXT,"
                + "eventId TEXT,"
                + "eventTime LONG,"
                + "logMap TEXT);");
    }

    /**
     * Opens the database only when there is no open handle, otherwise returns the cached one. On
     * failure it logs and returns the current field, which is null if no open has ever succeeded,
     * so callers of getDataBase must allow null.
     */
    private synchronized SQLiteDatabase initDatabase() {
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                // On API levels above 28, the open params are set before getWritableDatabase
                // because they cannot be changed once the database is open.
                if (Build.VERSION.SDK_INT > 28) {
                    SqliteCompat.init();
                    SQLiteDatabase.OpenParams.Builder builder = OpenParamsFactory.createBuilder();
                    builder.addOpenFlags(SQLiteDatabase.CREATE_IF_NECESSARY)
                            .addOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    setOpenParams(builder.build());
                }

                mDatabase = getWritableDatabase();

                mDatabase.setLocale(Locale.getDefault());

                mDatabase.enableWriteAheadLogging();
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorWithLineTag("openDatabase--Exception:" + e.getMessage());
            }
        }
        return mDatabase;
    }

    public SQLiteDatabase getDataBase() {
        synchronized (dbLock) {
            if (mDatabase == null || !mDatabase.isOpen()) {
                return initDatabase();
            }
            return mDatabase;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        initCreateTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        deleteTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        deleteTables(db);
    }

    public static class DatabaseInstanceHolder {
        // 数据库实例
        private static final StaticDBHelper mInstance = new StaticDBHelper(AppContextHolder.getContext());

        private DatabaseInstanceHolder() {
        }

        public static StaticDBHelper get() {
            return mInstance;
        }
    }
}
