/*
 * Manages one SQLite database of five tables through SQLiteOpenHelper, shared as a lazily created
 * process-wide instance. Constructing the helper opens the database at once, and that is when the
 * framework runs onCreate, onUpgrade or onDowngrade. A new database gets every table in TABLES,
 * and an upgrade rebuilds each table with the current schema and copies the old rows across. A
 * downgrade drops and recreates every table, discarding all rows. The open handle is cached in a
 * field that getDatabase and openDatabase reuse.
 */
package app.db2;

import app.database.DbCommonUtil;
import app.eventdb.OpenParamsFactory;
import app.eventdb.SqliteCompat;
import app.log.McsLog;
import app.notification.StringLogHelper;
import app.context.AppContextHolder;
import app.util.StorageUtil;

import androidx.annotation.Nullable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;


import com.heytap.mcs.BaseApplication;

import java.util.Arrays;
import java.util.Locale;

public class AppServiceDbHelper extends SQLiteOpenHelper {

    public static final String TAG = "b";

    public static final String DB_NAME = "com_heytap_mcs_app_service";

    /**
     * The constructor passes the literal 4 rather than this constant, so both must change together
     * for onUpgrade to be triggered.
     */
    public static final int DB_VERSION = 4;

    public static final String COLUMN_ID = "_id";

    public static final int INVALID_VALUE = -1;

    /**
     * This order is the creation, upgrade and drop order. Each name needs a case in createTable,
     * or it is only logged and never created.
     */
    public static final String[] TABLES = {"app_register", "app_register_update", "app_config", "app_data_collect", "event_cache"};

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed helper.
     */
    public static volatile AppServiceDbHelper sInstance = null;

    public SQLiteDatabase database;

    /**
     * Opens the database during construction, so the schema callbacks run here. The context passes
     * through StorageUtil.getStorageContext before reaching the framework.
     */
    public AppServiceDbHelper(@Nullable Context context) {
        super(StorageUtil.getStorageContext(context), DB_NAME, (SQLiteDatabase.CursorFactory) null, 4);
        openDatabase();
    }

    public static AppServiceDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (AppServiceDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new AppServiceDbHelper(BaseApplication.getAppContext());
                }
            }
        }
        return sInstance;
    }

    public final void createTable(SQLiteDatabase db, String tableName) {
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("createTable() happened : ", tableName, TAG);
        }
        switch (tableName) {
            case "app_register":
                // The userId DEFAULT is whatever AppContextHolder.getUserId() returns when the
                // statement is built, and it is written into the schema as a literal. A table
                // recreated later by upgradeTable takes the user id current at that moment.
                db.execSQL("CREATE TABLE app_register (_id INTEGER PRIMARY KEY AUTOINCREMENT,appPackage TEXT,appKey TEXT,appSecret TEXT,registerID TEXT,userId INTEGER DEFAULT " + AppContextHolder.getUserId() + ",status INTEGER,notificationType INTEGER,pushTime TEXT,extra TEXT,miniProgramPackage TEXT,userStartAppStatus INTEGER,notificationStatus TEXT);");
                return;
            case "app_register_update":
                db.execSQL("CREATE TABLE app_register_update (_id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER DEFAULT " + AppContextHolder.getUserId() + ",appPackage TEXT);");
                return;
            case "event_cache":
                db.execSQL("CREATE TABLE event_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT,globalID Text,eventID Text,appPackage Text,taskID Text,property INTEGER,messageType INTEGER,channelType INTEGER,eventTime Long,statistics_extra Text,data_extra Text);");
                return;
            case "app_config":
                db.execSQL("CREATE TABLE app_config (_id INTEGER PRIMARY KEY AUTOINCREMENT,appPackage TEXT,userId INTEGER DEFAULT " + AppContextHolder.getUserId() + ",appConfig TEXT,appNotificationSwitch INTEGER DEFAULT 0);");
                return;
            case "app_data_collect":
                db.execSQL("CREATE TABLE app_data_collect (_id INTEGER PRIMARY KEY AUTOINCREMENT,appPackage TEXT,type INTEGER,count INTEGER,date INTEGER);");
                return;
            // For an unknown name, an error is logged and nothing is created; no exception is
            // thrown.
            default:
                McsLog.errorTagged(TAG, "table name is invalid:".concat(tableName));
                return;
        }
    }

    public final void createTables(SQLiteDatabase db) {
        for (String table : TABLES) {
            createTable(db, table);
        }
    }

    public final void dropTables(SQLiteDatabase db) {
        for (String dropTable : TABLES) {
            DbCommonUtil.dropTable(db, dropTable);
        }
    }

    public SQLiteDatabase getDatabase() {
        // The unlocked fast path returns any cached handle, open or not; only a null field takes
        // the class lock and opens. The result is null if opening fails and there is no earlier
        // handle.
        SQLiteDatabase db = this.database;
        if (db != null) {
            return db;
        }
        synchronized (AppServiceDbHelper.class) {
            db = this.database;
            if (db == null) {
                db = openDatabase();
            }
        }
        return db;
    }

    public SQLiteDatabase openDatabase() {
        SQLiteDatabase db;
        try {
            SQLiteDatabase current = this.database;
            // The cached handle is reused only while it is open; otherwise the database is
            // reopened and the field is replaced.
            if (current != null && current.isOpen()) {
                return this.database;
            }
            // On API levels above 28, the create-if-missing and no-localized-collators flags are
            // set before getWritableDatabase so that they apply to this open.
            if (Build.VERSION.SDK_INT > 28) {
                SqliteCompat.init();
                SQLiteDatabase.OpenParams.Builder addOpenFlags = OpenParamsFactory.createBuilder().addOpenFlags(SQLiteDatabase.CREATE_IF_NECESSARY);
                addOpenFlags.addOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                setOpenParams(addOpenFlags.build());
            }
            this.database = getWritableDatabase();
            this.database.setLocale(Locale.getDefault());
            this.database.enableWriteAheadLogging();
            db = this.database;
        } catch (Exception e) {
            // Any failure is logged, and the field's previous value is returned, which may be null
            // or a closed handle.
            com.heytap.mcs.addition.assistant.snapshot.ErrorLogger.logException(e, new StringBuilder("openDatabase--Exception:"), TAG);
            db = this.database;
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug(new StringBuilder("AppServiceDBHelper-onDowngrade-oldVersion:").append(oldVersion).append(",newVersion:").append(newVersion).append(",tables:")
                    .append(Arrays.toString(TABLES)).toString());
        }
        // Any downgrade discards all rows: every table is dropped and then recreated with the
        // current schema.
        dropTables(db);
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug(new StringBuilder("AppServiceDBHelper-onUpgrade-oldVersion:").append(oldVersion).append(",newVersion:").append(newVersion).append(",tables:")
                    .append(Arrays.toString(TABLES)).toString());
        }
        // The version numbers are only logged; every table is rebuilt the same way whatever the
        // old version was.
        for (String table : TABLES) {
            upgradeTable(db, table);
        }
    }

    /**
     * Recreates a table and copies the rows of the old one over; on failure the table is recreated empty.
     */
    public final void upgradeTable(SQLiteDatabase db, String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            McsLog.errorTagged(TAG, "tableName should not be empty :" + tableName);
            return;
        }
        try {
            db.beginTransaction();
            String tempTableName = tableName + "_temp";
            // A table that did not exist before the upgrade is simply created, with nothing to
            // copy.
            if (DbCommonUtil.tableExists(db, tableName)) {
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTableName);
            }
            createTable(db, tableName);
            if (DbCommonUtil.tableExists(db, tempTableName)) {
                // The column list comes from the old table, so rows copy only if every old column
                // still exists in the new schema, and new columns take their defaults. Example:
                // copying old (_id, appPackage) into new (_id, appPackage, userId) leaves userId
                // at its DEFAULT.
                String columnNames = DbCommonUtil.getColumnNames(db, tempTableName);
                if (!TextUtils.isEmpty(columnNames)) {
                    try {
                        db.execSQL("INSERT INTO " + tableName + " (" + columnNames + ") SELECT " + columnNames + " FROM " + tempTableName);
                    } catch (Exception e) {
                        McsLog.errorWithLineTag(e.getMessage());
                    }
                    DbCommonUtil.dropTable(db, tempTableName);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e3) {
            DbCommonUtil.dropTable(db, tableName + "_temp");
            DbCommonUtil.dropTable(db, tableName);
            createTable(db, tableName);
            // The fallback rebuild is also marked successful, so the empty table is committed
            // rather than rolled back.
            db.setTransactionSuccessful();
            McsLog.errorWithLineTag(e3.getMessage());
        } finally {
            try {
                // A failure here is only logged and does not reach the caller.
                db.endTransaction();
            } catch (Exception e2) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, e2.getLocalizedMessage());
                }
            }
        }
    }

}
