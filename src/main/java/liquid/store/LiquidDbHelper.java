/*
 * Owns the SQLite database that holds the liquid task status table. A holder class builds one
 * helper lazily, and the helper opens the database in its constructor. On first open it creates
 * the table. On downgrade it wipes the table and creates it again, and on upgrade it rebuilds each
 * table and copies the old rows back. The constructor and getDatabase both use the shared database
 * field, and the lock guards only the lazy open in getDatabase.
 */
package liquid.store;

import app.util.StorageUtil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;

import app.launch.ExceptionLog;
import app.log.McsLog;
import app.eventdb.OpenParamsFactory;
import app.eventdb.SqliteCompat;
import app.database.DbCommonUtil;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Locale;

public class LiquidDbHelper extends SQLiteOpenHelper {
    public static final String TAG = "LiquidCloudDBHelper";
    public static final String DATABASE_NAME = "liquid_database";
    public static final int DATABASE_VERSION = 1;

    /**
     * Every table listed here is created, dropped and upgraded by the loops below, so a new table
     * needs both an entry here and a case in createTable.
     */
    public static final String[] TABLES = new String[]{LiquidTaskColumns.TABLE_NAME};
    public static final int TARGET_VERSION = 11;
    /**
     * Monitor for the double-checked open in getDatabase; openDatabase itself takes no lock, so
     * the constructor's call runs without it.
     */
    public final Object lock = new Object();
    public final Context context;
    /**
     * Stays null until an open succeeds, and stays null if openDatabase caught an exception, so
     * the next getDatabase call tries again.
     */
    public SQLiteDatabase database;

    public LiquidDbHelper(@Nullable Context context) {
        // The helper's files and the context field both resolve through the storage context, and
        // the schema version passed to the helper is 1.
        super(StorageUtil.getStorageContext(context), DATABASE_NAME, null, 1);
        this.context = StorageUtil.getStorageContext(context);
        // Opening here means onCreate, onUpgrade or onDowngrade runs while the instance is still
        // being built.
        openDatabase();
    }

    public static LiquidDbHelper getInstance() {
        return Holder.getInstance();
    }

    /**
     * The nested class is initialised on the first getInstance call, so the helper and its
     * database are created then, once, under the class loader's initialisation lock.
     */
    public static class Holder {
        public static final LiquidDbHelper INSTANCE = new LiquidDbHelper(BaseApplication.getAppContext());

        public static LiquidDbHelper getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Unknown names fall to the default branch and create nothing. The statement is a plain CREATE
     * TABLE without IF NOT EXISTS, so the table must be absent first, as upgradeTable ensures by
     * renaming it away.
     */
    public final void createTable(SQLiteDatabase database, String tableName) {
        switch (tableName) {
            case LiquidTaskColumns.TABLE_NAME:
                database.execSQL("CREATE TABLE liquid_task_status" +
                        " (id INTEGER PRIMARY KEY AUTOINCREMENT" +
                        ",traceId TEXT" +
                        ",serviceCardInstanceId TEXT" +
                        ",status TEXT" +
                        ",packageName TEXT" +
                        ",loadingType INTEGER" +
                        ",targetName TEXT" +
                        ",token TEXT" +
                        ",desc TEXT" +
                        ",action TEXT" +
                        ",managerAction TEXT" +
                        ",bizType INTEGER" +
                        ",createTime LONG" +
                        ",updateTime LONG" +
                        ",extInfo TEXT" +
                        ");");
                break;
            default:
                break;
        }
    }

    public final void createAllTables(SQLiteDatabase database) {
        for (String tableName : TABLES) {
            createTable(database, tableName);
        }
    }

    public final void dropAllTables(SQLiteDatabase database) {
        for (String tableName : TABLES) {
            DbCommonUtil.dropTable(database, tableName);
        }
    }

    /**
     * The unlocked check returns a ready database without locking, and the second check inside the
     * lock stops two threads from opening at once. A field that is set but closed is returned as
     * is, because only null leads to a reopen here.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null) {
            synchronized (lock) {
                if (database == null) {
                    return openDatabase();
                }
            }
        }
        return database;
    }

    /**
     * Reopens only when no database is held or it was closed. Any failure is logged, and the
     * current field value is returned, which may be null or closed.
     */
    public SQLiteDatabase openDatabase() {
        try {
            if (database == null || !database.isOpen()) {
                // Custom open params are set only above API level 28, and they must be in place
                // before getWritableDatabase, because the helper rejects setOpenParams once the
                // database is open.
                if (Build.VERSION.SDK_INT > 28) {
                    SqliteCompat.init();
                    SQLiteDatabase.OpenParams.Builder openParamsBuilder = OpenParamsFactory.createBuilder();
                    openParamsBuilder.addOpenFlags(0x10000000);
                    openParamsBuilder.addOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    setOpenParams(openParamsBuilder.build());
                }
                // The helper calls onCreate, onUpgrade or onDowngrade here when the stored version
                // differs from 1.
                database = getWritableDatabase();

                database.setLocale(Locale.getDefault());
                // Write-ahead logging lets readers run alongside a writer; it is enabled after
                // each fresh open.
                database.enableWriteAheadLogging();
            }
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("openDatabase--Exception:"));
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createAllTables(database);
    }

    /**
     * Any downgrade discards all rows, because the tables are dropped and created again empty.
     */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("DBHelper-onDowngrade-oldVersion:" + oldVersion + ",newVersion:" + newVersion + ",tables:" + Arrays.toString(TABLES));
        }
        dropAllTables(database);
        createAllTables(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored, so every table is rebuilt the same way whatever
        // the version jump.
        for (String tableName : TABLES) {
            upgradeTable(database, tableName);
        }
    }

    /**
     * The live table is renamed to name_temp and the new layout is created. Its rows are then
     * copied back by column name, and the temp table is dropped. For example, liquid_task_status
     * becomes liquid_task_status_temp, a fresh liquid_task_status is created, and an INSERT ...
     * SELECT over the temp table's column list restores the rows.
     */
    public final void upgradeTable(SQLiteDatabase database, String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            McsLog.errorWithLineTag("tableName should not be empty :" + tableName);
            return;
        }
        try {
            try {
                database.beginTransaction();
                // Rename the old table, recreate it and copy the shared columns back
                String tempTableName = tableName + "_temp";
                // On a first install there is nothing to rename, so the table is just created and
                // the copy step is skipped.
                if (DbCommonUtil.tableExists(database, tableName)) {

                    database.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTableName);
                }
                createTable(database, tableName);
                if (DbCommonUtil.tableExists(database, tempTableName)) {
                    String columns = DbCommonUtil.getColumnNames(database, tempTableName);
                    if (!TextUtils.isEmpty(columns)) {
                        try {
                            // The old table's column names are used on both sides, so this
                            // succeeds only if every old column still exists in the new layout. On
                            // failure the error is logged, the rows are not restored, and the temp
                            // table is still dropped.
                            database.execSQL("INSERT INTO " + tableName + " (" + columns + ") SELECT " + columns + " FROM " + tempTableName);
                        } catch (Exception e) {
                            McsLog.errorWithLineTag(e.getMessage());
                        }
                        DbCommonUtil.dropTable(database, tempTableName);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                DbCommonUtil.dropTable(database, tableName + "_temp");
                DbCommonUtil.dropTable(database, tableName);
                createTable(database, tableName);
                McsLog.errorWithLineTag(e.getMessage());

            }
        } finally {
            try {
                // Ends the transaction begun above, which commits only if setTransactionSuccessful
                // ran; errors from ending it are logged, not thrown.
                database.endTransaction();
            } catch (Exception endException) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, endException.getLocalizedMessage());
                }
            }
        }
    }
}
