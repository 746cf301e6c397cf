/*
 * Owns the SQLite file app_event_db and its two tables. It creates them on first open and rebuilds
 * them on version changes. A single shared instance, built lazily with the application context,
 * opens the writable connection in its constructor, and that open is what makes the framework call
 * onCreate, onUpgrade or onDowngrade. Every path creates tables through createTable, so TABLES and
 * its switch must stay in step. Upgrades keep rows by copying them through a temporary table,
 * while downgrades drop and recreate every table empty.
 */
package app.eventdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import app.db2.AppServiceDbHelper;
import app.database.DbCommonUtil;
import app.log.McsLog;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;

import java.util.Arrays;
import java.util.Locale;

/**
 * Tables in TABLES must each have a matching case in createTable, or they are never created.
 */
public class AppEventDbHelper extends SQLiteOpenHelper {
    //database name
    public static final String DATABASE_NAME = "app_event_db";
    //The version No. of database structure is supported
    public static final int DATABASE_VERSION = 1;
    public static final String logTag = "f";

    public static final String ID_COLUMN = "_id";
    //Table name list
    public static final String[] TABLES = new String[]{
            "app_data_collect",
            "event_cache",
    };
    /**
     * Assigned once under the class lock; volatile so a thread passing the first unlocked null
     * check sees a fully built helper.
     */
    public volatile static AppEventDbHelper INSTANCE;
    //Instance of database
    public SQLiteDatabase mDatabase;

    public AppEventDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here means the first getInstance call already runs any create or upgrade work,
        // on whichever thread made that call.
        openDatabase();
    }

    public static AppEventDbHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (AppEventDbHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppEventDbHelper(BaseApplication.getAppContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (McsLog.isLogEnabled()) {
            McsLog.d("AppServiceDBHelper-onDowngrade-oldVersion:" + oldVersion + ",newVersion:" + newVersion + ",tables:" + Arrays.toString(TABLES));
        }
        // Rows are not carried over on a downgrade: every listed table is dropped and then
        // recreated empty.
        dropTables(db);
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (McsLog.isLogEnabled()) {
            McsLog.d("AppServiceDBHelper-onUpgrade-oldVersion:" + oldVersion + ",newVersion:" + newVersion + ",tables:" + Arrays.toString(TABLES));
        }
        // With DATABASE_VERSION at 1 this runs only once that constant is raised; each table is
        // migrated in its own transaction.
        for (String table : TABLES) {
            migrateTable(db, table);
        }
    }

    public final void createTables(SQLiteDatabase db) {
        for (String table : TABLES) {
            createTable(db, table);
        }
    }

    public final void dropTables(SQLiteDatabase db) {
        for (String table : TABLES) {
            // dropTable
            DbCommonUtil.dropTable(db, table);
        }
    }

    public SQLiteDatabase getDatabase() {
        // Returns the cached connection when present; otherwise tries openDatabase, which still
        // returns null if the first open threw.
        if (mDatabase == null) {
            synchronized (AppServiceDbHelper.class) {
                if (mDatabase == null) {
                    return openDatabase();
                }
            }
        }
        return mDatabase;
    }

    public SQLiteDatabase openDatabase() {
        try {
            // Also reopens a connection that was closed, not only one that was never created.
            if (mDatabase == null || !mDatabase.isOpen()) {
                // Open parameters are set only on API levels above 28; CREATE_IF_NECESSARY creates
                // the file when absent and NO_LOCALIZED_COLLATORS opens without localized collator
                // support.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    SqliteCompat.init();
                    SQLiteDatabase.OpenParams.Builder openParamsBuilder = OpenParamsFactory.createBuilder();
                    openParamsBuilder.addOpenFlags(SQLiteDatabase.CREATE_IF_NECESSARY);
                    openParamsBuilder.addOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    setOpenParams(openParamsBuilder.build());
                }
                // This call is what runs onCreate, onUpgrade or onDowngrade when the stored
                // version differs; if it throws, mDatabase keeps its previous value.
                mDatabase = getWritableDatabase();
                mDatabase.setLocale(Locale.getDefault());
                // Write-ahead logging lets reads run while a write transaction is open on another
                // connection.
                mDatabase.enableWriteAheadLogging();
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, so callers can get back a null or closed connection.
            ErrorLogger.logException(e, new StringBuilder("openDatabase--Exception:"), logTag);
        }
        return mDatabase;
    }

    public final void migrateTable(SQLiteDatabase db, String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            McsLog.e(logTag, "tableName should not be empty :" + tableName);
            return;
        }
        try {
            // For event_cache, the old table becomes event_cache_temp, a fresh event_cache is
            // built by createTable, rows are copied using the temp table's own column list, and
            // the temp table is dropped, all within one transaction.
            db.beginTransaction();
            //If the original table exists, first modify the table name to temporary form
            String tempTableName = tableName + "_temp";
            if (DbCommonUtil.tableExists(db, tableName)) {
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTableName);
            }
            //Create a new table with the table name of the original table (assuming the upgrade table is already a new table structure)
            createTable(db, tableName);
            //Construct column fields for the new table for insertion
            if (DbCommonUtil.tableExists(db, tempTableName)) {
                //Copy the content of the upgrade table to the corresponding new table
                String columnNames = DbCommonUtil.getColumnNames(db, tempTableName);
                // If no column names come back, nothing is copied and the temp table is left in
                // place.
                if (!TextUtils.isEmpty(columnNames)) {
                    try {
                        // The column list comes from the old table, so each old column must also
                        // exist in the new schema; if the copy throws, the error is only logged
                        // and the temp table is still dropped with its rows.
                        db.execSQL("INSERT INTO " + tableName + " (" + columnNames + ") " +
                                "SELECT " + columnNames + " FROM " + tempTableName);
                    } catch (Exception e) {
                        McsLog.e(e.getMessage());
                    }
                    //Delete the temporary table after migration
                    DbCommonUtil.dropTable(db, tempTableName);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            //In case of exception occurred, delete the temporary table, delete the new table, and recreate the new table structure
            //Delete the temporary table
            DbCommonUtil.dropTable(db, tableName + "_temp");
            //Delete the original table named after the upgrade table
            DbCommonUtil.dropTable(db, tableName);
            //Recreate an uncorrupted table framework
            createTable(db, tableName);
            // Marked successful so the rebuilt empty table is committed instead of rolled back
            // together with the failed steps.
            db.setTransactionSuccessful();
            McsLog.e(e.getMessage());
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.d(logTag, e.getLocalizedMessage());
                }
            }
        }
    }

    public final void createTable(SQLiteDatabase db, String tableName) {
        if (McsLog.isLogEnabled()) {
            McsLog.d(logTag, "createTable() happened : " + tableName);
        }
        // Unknown names only log an error; no table is created and no exception reaches the
        // caller.
        switch (tableName) {
            case "app_data_collect":
                db.execSQL("CREATE TABLE app_data_collect (_id INTEGER PRIMARY KEY AUTOINCREMENT,appPackage TEXT,type INTEGER,count INTEGER,date INTEGER);");
                break;
            case "event_cache":
                db.execSQL("CREATE TABLE event_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT,globalID Text,eventID Text,appPackage Text,taskID Text,property INTEGER,messageType INTEGER,channelType INTEGER,eventTime Long,statistics_extra Text,data_extra Text);");
                break;
            default:
                McsLog.e(logTag, "table name is invalid:" + tableName);
                break;
        }
    }
}
