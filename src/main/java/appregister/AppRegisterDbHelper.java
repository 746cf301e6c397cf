/*
 * Manages the SQLite database holding app registration rows and a second table of user id and
 * package pairs, reached through one lazily built shared helper. Construction at once opens a
 * writable handle, which makes the framework run onCreate, onUpgrade or onDowngrade. Each of these
 * acts on every name in TABLES, through createTable, upgradeTable, or drop then recreate. The open
 * handle is cached in mDatabase and reused by getDatabase and clearTableData. Upgrades keep data
 * by renaming each table, recreating it and copying matching columns back inside one transaction.
 */
package appregister;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import app.context.AppContextHolder;
import app.eventdb.OpenParamsFactory;
import app.eventdb.SqliteCompat;
import app.log3.Logger2;
import app.storage2.SqlUtils;
import app.storage2.StorageContextUtils;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Locale;

public class AppRegisterDbHelper extends SQLiteOpenHelper {

    public static final int INVALID_VALUE = -1;

    public static final String TAG = "AppRegisterDBHelper";

    public static final String DB_NAME = "com_heytap_welsaria_app_service";

    public static final int DB_VERSION = 1;

    public static final int DB_VERSION_ALT = 11;

    public static final String COLUMN_ID = "_id";

    public SQLiteDatabase mDatabase;

    /**
     * Volatile so the double-checked lazy init in getInstance publishes a fully constructed helper
     * to other threads.
     */
    public static volatile AppRegisterDbHelper sInstance;

    /**
     * Creation, upgrade, drop and clear all walk this array in this order, so a new table must be
     * added here and handled in createTable.
     */
    public static final String[] TABLES = {
            AppRegisterConstants.TABLE_APP_REGISTER,
            AppRegisterConstants.TABLE_APP_REGISTER_UPDATE
    };

    /**
     * Built against the storage context from unwrapContext rather than the raw application
     * context; the second null check under the class lock stops two threads from each creating a
     * helper.
     */
    public static AppRegisterDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (AppRegisterDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new AppRegisterDbHelper(
                            unwrapContext(AppContextHolder.getContext()));
                }
            }
        }
        return sInstance;
    }

    public AppRegisterDbHelper(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Opening here means the first getInstance call does the schema create or migrate work on
        // the calling thread.
        openDatabase();
    }

    public static Context unwrapContext(Context context) {
        return StorageContextUtils.getStorageContext(context);
    }

    /**
     * The userId column default is written as a literal from AppContextHolder.getUserId() when the
     * table is created, so later rows default to that creating user. An unknown name is only
     * logged and creates nothing.
     */
    public final void createTable(SQLiteDatabase db, String tableName) {
        Logger2.debugWithTag(TAG, "createTable() happened : " + tableName);
        switch (tableName) {
            case AppRegisterConstants.TABLE_APP_REGISTER:
                db.execSQL("CREATE TABLE " + AppRegisterConstants.TABLE_APP_REGISTER + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "appPackage" + " TEXT,"
                        + "appKey" + " TEXT," + "appSecret" + " TEXT," + "token" + " TEXT,"
                        + "appSign" + " TEXT,"
                        + "userId" + " INTEGER DEFAULT " + AppContextHolder.getUserId() + ","
                        + "extra" + " TEXT" + ");");
                break;
            case AppRegisterConstants.TABLE_APP_REGISTER_UPDATE:
                db.execSQL("CREATE TABLE " + AppRegisterConstants.TABLE_APP_REGISTER_UPDATE + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId" + " INTEGER DEFAULT " + AppContextHolder.getUserId() + ","
                        + "appPackage" + " TEXT" + ");");
                break;
            default:
                Logger2.errorWithTagPlain(TAG, ("table name is invalid:" + tableName));
                break;
        }
    }

    public final void createAllTables(SQLiteDatabase db) {
        for (String table : TABLES) {
            createTable(db, table);
        }
    }

    public final void dropAllTables(SQLiteDatabase db) {
        for (String table : TABLES) {
            SqlUtils.dropTable(db, table);
        }
    }

    /**
     * Only a null handle leads to openDatabase here, while openDatabase itself also reopens a
     * handle that is not open.
     */
    public SQLiteDatabase getDatabase() {
        if (mDatabase == null) {
            synchronized (AppRegisterDbHelper.class) {
                if (mDatabase == null) {
                    return openDatabase();
                }
            }
        }
        return mDatabase;
    }

    @SuppressWarnings("deprecation")
    public SQLiteDatabase openDatabase() {
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                // Open params must be set before getWritableDatabase for them to apply to this
                // open; on P and lower the framework defaults are used.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    SqliteCompat.init();
                    SQLiteDatabase.OpenParams.Builder builder =
                            OpenParamsFactory.createBuilder();
                    builder.addOpenFlags(SQLiteDatabase.CREATE_IF_NECESSARY);
                    builder.addOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    setOpenParams(builder.build());
                }
                // The first call creates or migrates the file through the lifecycle callbacks
                // below before returning.
                mDatabase = getWritableDatabase();
                mDatabase.setLocale(Locale.getDefault());
                mDatabase.enableWriteAheadLogging();
            }
        } catch (Exception e) {
            Logger2.errorWithTagPlain(TAG, "openDatabase--Exception:" + e.getMessage());
        }
        return mDatabase;
    }

    /**
     * Rebuilds one table to the current schema: for a table T, T is renamed to T_temp, T is
     * recreated, the rows are copied back, and T_temp is dropped.
     */
    public final void upgradeTable(SQLiteDatabase db, String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            Logger2.errorWithTagPlain(TAG,
                    "tableName should not be empty :" + tableName);
            return;
        }
        try {
            db.beginTransaction();
            String tableTempName = tableName + "_temp";
            if (SqlUtils.tableExists(db, tableName)) {
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableTempName);
            }
            createTable(db, tableName);
            if (SqlUtils.tableExists(db, tableTempName)) {
                // The column list comes from the old table and is used on both sides of the
                // INSERT, so the copy works only when every old column still exists in the new
                // schema. A failed copy is logged and the temp table is still dropped.
                String columns = SqlUtils.getColumnNames(db, tableTempName);
                if (!TextUtils.isEmpty(columns)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("INSERT INTO ").append(tableName).append(" (").append(columns)
                            .append(") SELECT ").append(columns).append(" FROM ")
                            .append(tableTempName);
                    try {
                        db.execSQL(sb.toString());
                    } catch (Exception e) {
                        Logger2.errorMessage(e.getMessage());
                    }
                    SqlUtils.dropTable(db, tableTempName);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            SqlUtils.dropTable(db, tableName + "_temp");
            SqlUtils.dropTable(db, tableName);
            createTable(db, tableName);
            db.setTransactionSuccessful();
            Logger2.errorMessage(e.getMessage());
        } finally {
            try {
                // Commits or rolls back depending on whether setTransactionSuccessful ran; an
                // error here is only logged.
                db.endTransaction();
            } catch (Exception e) {
                Logger2.debugWithTag(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Uses the cached handle directly, so it relies on the constructor's open having succeeded.
     */
    public void clearTableData() {
        for (String table : TABLES) {
            SqlUtils.clearTable(mDatabase, table);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.debugWithTag(TAG,
                "onUpgrade-oldVersion:" + oldVersion + ",newVersion:" + newVersion + ",tables:"
                        + Arrays.toString(TABLES));
        for (String table : TABLES) {
            upgradeTable(db, table);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.debugWithTag(TAG, "onDowngrade-oldVersion:" + oldVersion + ",newVersion:" + newVersion
                + ",tables:" + Arrays.toString(TABLES));
        dropAllTables(db);
        createAllTables(db);
    }
}
