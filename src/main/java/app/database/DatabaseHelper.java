package app.database;

import app.eventdb.OpenParamsFactory;
import app.eventdb.SqliteCompat;
import app.launch.ExceptionLog;
import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;
import app.util.StorageUtil;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.cipher.AESUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * SQLiteOpenHelper for DATABASE_NAME that opens the database in its constructor. Use getInstance()
 * for the shared instance rather than building new helpers.
 */
public class DatabaseHelper
        extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade rebuild every table in ALL_TABLES. Lowering it makes
     * onDowngrade drop every table and recreate it empty.
     */
    public static final int DATABASE_VERSION = 46;
    public static final String DATABASE_NAME = "com_heytap_mcs";
    public final Object lock = new Object();
    public SQLiteDatabase database;
    public final Context context;
    public static final int TABLE_COUNT = 11;
    public static final String COLUMN_ID = "_id";
    public static final String TABLE_APP_REGISTER = "app_register";
    public static final String TABLE_APP_MESSAGE = "app_message";
    public static final String TABLE_SPT_DATA_MESSAGE = "spt_data_message";
    public static final String TABLE_SPT_NOTIFICATION_MESSAGE = "spt_notification_message";
    public static final String TABLE_APP_REGISTER_UPDATE = "app_register_update";
    public static final String TABLE_REVOKE_MESSAGE = "revoke_message";
    public static final String TABLE_SMS_MESSAGE = "sms_message";
    public static final String TABLE_APP_DATA_COLLECT = "app_data_collect";
    public static final String TABLE_HASH_TASK_LIST = "hash_task_list";
    public static final String TABLE_APP_CONFIG = "app_config";
    public static final String TABLE_MONITOR_DATA = "monitor_data";
    public static final String TABLE_TIMED_TASK_STATUS = "timed_task_status";

    /**
     * Order in which tables are created, dropped and rebuilt. A table added to createTable must
     * also be listed here, or onCreate and onUpgrade never create it.
     */
    public static final String[] ALL_TABLES = {TABLE_APP_MESSAGE, TABLE_SPT_DATA_MESSAGE, TABLE_SPT_NOTIFICATION_MESSAGE,
            TABLE_APP_REGISTER, TABLE_APP_REGISTER_UPDATE, TABLE_REVOKE_MESSAGE, TABLE_APP_DATA_COLLECT, TABLE_HASH_TASK_LIST,
            TABLE_APP_CONFIG, TABLE_MONITOR_DATA, TABLE_SMS_MESSAGE, TABLE_TIMED_TASK_STATUS
    };

    public static final String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * Only upgrades from a version below 8 run reencryptColumns.
     */
    public static final int VERSION_ENCRYPT_COLUMNS = 8;
    public static final String[] ENCRYPTED_TABLES = {"app_message", "spt_data_message", "spt_notification_message", "app_register"};
    /**
     * Row i lists the columns of ENCRYPTED_TABLES[i]. The loop in reencryptColumns is bounded by
     * ENCRYPTED_TABLES.length, so the two arrays must stay aligned.
     */
    public static final String[][] ENCRYPTED_COLUMNS = {
            {"appPackage", "content", "rule", "title"},
            {"appPackage", "content", "description", "appID"},
            {"appPackage", "title", "content", "appID", "actionUrl", "actionActivity", "actionParams", "logo", "regionCode", "miniProgramPkg"},
            {"appKey", "appSecret", "registerID"}
    };
    /**
     * Index-aligned with DbFileUtil.getMigrationUris: URI i is copied to the file
     * DATABASE_FILES[i].
     */
    public static final String[] DATABASE_FILES = {"com_heytap_mcs", "com_heytap_mcs-shm", "com_heytap_mcs-wal"};

    public interface Callback2 {
        void onComplete();
    }

    /**
     * The factory argument is ignored.
     */
    public DatabaseHelper(Context context, EventBuilderFactory factory) {
        this(context);
    }

    /**
     * The super call and the context field both use the storage context, so getDatabasePath and
     * the helper resolve to the same directory. Construction opens the database and may run the
     * legacy migration on the calling thread.
     */
    public DatabaseHelper(Context appContext) {
        super(StorageUtil.getStorageContext(appContext), DATABASE_NAME, null, DATABASE_VERSION);
        context = StorageUtil.getStorageContext(appContext);
        openDatabase();
    }

    /**
     * The instance is built on first access to DatabaseHolder.
     */
    public static DatabaseHelper getInstance() {
        return DatabaseHolder.getInstance();
    }

    /**
     * Issues plain CREATE TABLE, so calling it for a table that already exists throws. Unknown
     * names are only logged. Columns with DEFAULT (for example userId = -1) take that value for
     * rows copied in by rebuildTable from older schemas that lack them.
     */
    public final void createTable(SQLiteDatabase db, String tableName) {
        McsLog.debugTagged(TAG, "createTable() happened : " + tableName);
        // Case labels are literal strings and must match the TABLE_ constants.
        switch (tableName) {
            case "app_message":
                db.execSQL("CREATE TABLE " + TABLE_APP_MESSAGE + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "messageID INTEGER," +
                        "taskID INTEGER," +
                        "appPackage TEXT," +
                        "title TEXT," +
                        "content TEXT," +
                        "rule TEXT," +
                        "startDate LONG," +
                        "endDate LONG," +
                        "balanceTime INTEGER," +
                        "timeRanges TEXT," +
                        "forcedDelivery INTEGER," +
                        "distinctBycontent INTEGER," +
                        "notifyID INTEGER," +
                        "showTtl LONG," +
                        "post INTEGER," +
                        "isMessageTimedDisplay INTEGER," +
                        "hasCancelledTimedDisplay INTEGER," +
                        "userId INTEGER DEFAULT -1," +
                        "message_source TEXT," +
                        "channelType INTEGER" +
                        ");");
                break;
            case "spt_data_message":
                db.execSQL("CREATE TABLE " + TABLE_SPT_DATA_MESSAGE + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "messageID INTEGER," +
                        "taskID INTEGER," +
                        "appPackage TEXT," +
                        "content TEXT," +
                        "description TEXT," +
                        "appID TEXT," +
                        "globalID TEXT," +
                        "forcedDelivery INTEGER," +
                        "distinctBycontent INTEGER," +
                        "priority TEXT," +
                        "offlineTtl LONG," +
                        "createTime TEXT," +
                        "offline INTEGER," +
                        "timeZone TEXT," +
                        "regionCode TEXT," +
                        "language TEXT," +
                        "miniProgramPkg TEXT," +
                        "notifyID INTEGER," +
                        "channelType INTEGER," +
                        "messageType INTEGER," +
                        "message_source TEXT," +
                        "userId INTEGER DEFAULT -1," +
                        "keepAliveTtl INTEGER," +
                        "notificationCondition TEXT" +
                        ");");
                break;
            case "spt_notification_message":
                db.execSQL("CREATE TABLE " + TABLE_SPT_NOTIFICATION_MESSAGE + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "messageID INTEGER," +
                        "taskID INTEGER," +
                        "appPackage TEXT," +
                        "appID TEXT," +
                        "title TEXT," +
                        "content TEXT," +
                        "priority TEXT," +
                        "actionType INTEGER," +
                        "actionActivity TEXT," +
                        "actionUrl TEXT," +
                        "actionParams TEXT," +
                        "showType INTEGER," +
                        "startTime LONG," +
                        "endTime LONG," +
                        "timeZone TEXT," +
                        "logo TEXT," +
                        "vibrate INTEGER," +
                        "lights INTEGER," +
                        "sound INTEGER," +
                        "regionCode TEXT," +
                        "language TEXT," +
                        "forcedDelivery INTEGER," +
                        "distinctBycontent INTEGER," +
                        "offline INTEGER," +
                        "offlineTtl LONG," +
                        "post INTEGER," +
                        "globalID TEXT," +
                        "miniProgramPkg TEXT," +
                        "subTitle TEXT," +
                        "showAtLockScreen INTEGER," +
                        "showAtTopScreen INTEGER," +
                        "showAtDisturb INTEGER," +
                        "createTime LONG," +
                        "channel TEXT," +
                        "style INTEGER," +
                        "pictureUrl TEXT," +
                        "sortPriority TEXT," +
                        "badgeCounter INTEGER," +
                        "highPriorityCount INTEGER," +
                        "highPriorityStartTime LONG," +
                        "highPriorityEndTime LONG," +
                        "notifyID INTEGER," +
                        "showTtl LONG," +
                        "channelType INTEGER," +
                        "isMessageTimedDisplay INTEGER," +
                        "hasCancelledTimedDisplay INTEGER," +
                        "autoDeleteMessage INTEGER," +
                        "postTime LONG," +
                        "badgeOptionType TEXT," +
                        "importantLevel INTEGER," +
                        "app_notification_verify INTEGER," +
                        "display_number INTEGER," +
                        "arriveTime LONG," +
                        "LussDelayTime INTEGER," +
                        "buttons TEXT," +
                        "useSecondaryAction INTEGER," +
                        "secondaryClickActionType INTEGER," +
                        "secondaryClickActionActivity TEXT," +
                        "secondaryClickActionUrl TEXT," +
                        "secondaryActionParameters TEXT," +
                        "mediumPictureUrl TEXT," +
                        "multiPictureUrl TEXT," +
                        "mUrl TEXT," +
                        "messageNotificationOption TEXT," +
                        "keep_number INTEGER," +
                        "notificationGroup TEXT," +
                        "deviceID TEXT," +
                        "messageDisplayStyle INTEGER," +
                        "expireTime LONG," +
                        "bizAppPackageName TEXT," +
                        "excellent_recommend_type INTEGER," +
                        "excellent_recommend_app_display_name TEXT," +
                        "userId INTEGER DEFAULT -1," +
                        "notificationGroupKeepNumber INTEGER," +
                        "isCommercial INTEGER," +
                        "lightUpScreenShow INTEGER," +
                        "extension BLOB," +
                        "state BLOB," +
                        "score DOUBLE," +
                        "target_type INTEGER," +
                        "target_package TEXT," +
                        "csc_biz_macro_map BLOB," +
                        "message_source TEXT," +
                        "regId TEXT," +
                        "need_verify_regId INTEGER," +
                        "message_status INTEGER DEFAULT-1," +
                        "is_first_launch_app INTEGER DEFAULT 0," +
                        "showing_time LONG DEFAULT 0 " +
                        ");");
                break;
            case "app_register":
                db.execSQL("CREATE TABLE " + TABLE_APP_REGISTER + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "appPackage TEXT," +
                        "appKey TEXT," +
                        "appSecret TEXT," +
                        "registerID TEXT," +
                        "status INTEGER," +
                        "notificationType INTEGER," +
                        "pushTime TEXT," +
                        "extra TEXT," +
                        "miniProgramPackage TEXT," +
                        "userStartAppStatus INTEGER," +
                        "message_source TEXT," +
                        "notificationStatus TEXT" +
                        ");");
                break;
            case "app_register_update":
                db.execSQL("CREATE TABLE " + TABLE_APP_REGISTER_UPDATE + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "appPackage TEXT" +
                        ");");
                break;
            case "revoke_message":
                db.execSQL("CREATE TABLE " + TABLE_REVOKE_MESSAGE + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "appPackage TEXT," +
                        "messageID TEXT," +
                        "notifyID INTEGER," +
                        "appID TEXT," +
                        "createTime LONG," +
                        "post INTEGER," +
                        "messageType TEXT," +
                        "userId INTEGER DEFAULT -1," +
                        "message_source TEXT," +
                        "channelType INTEGER" +
                        ");");
                break;
            case "app_data_collect":
                db.execSQL("CREATE TABLE " + TABLE_APP_DATA_COLLECT + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "appPackage TEXT," +
                        "type INTEGER," +
                        "count INTEGER," +
                        "date INTEGER" +
                        ");");
                break;
            case "hash_task_list":
                db.execSQL("CREATE TABLE " + TABLE_HASH_TASK_LIST + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "type INTEGER," +
                        "time LONG," +
                        "status INTEGER" +
                        ");");
                break;
            case "app_config":
                db.execSQL("CREATE TABLE " + TABLE_APP_CONFIG + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "appPackage TEXT," +
                        "appConfig TEXT" +
                        ");");
                break;
            case "monitor_data":
                db.execSQL("CREATE TABLE " + TABLE_MONITOR_DATA + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "event_id TEXT," +
                        "total_count INTEGER," +
                        "upload_period LONG," +
                        "client_times TEXT " +
                        ");");
                break;
            case "sms_message":
                db.execSQL("CREATE TABLE " + TABLE_SMS_MESSAGE + " ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "messageID INTEGER," +
                        "taskID TEXT," +
                        "appPackage TEXT," +
                        "content TEXT," +
                        "description TEXT," +
                        "appID TEXT," +
                        "globalID TEXT," +
                        "forcedDelivery INTEGER," +
                        "distinctBycontent INTEGER," +
                        "priority TEXT," +
                        "offlineTtl LONG," +
                        "createTime TEXT," +
                        "offline INTEGER," +
                        "timeZone TEXT," +
                        "regionCode TEXT," +
                        "language TEXT," +
                        "miniProgramPkg TEXT," +
                        "notifyID INTEGER," +
                        "channelType INTEGER," +
                        "messageType INTEGER," +
                        "expireTime LONG," +
                        "userId INTEGER DEFAULT -1," +
                        "isInstant INT ,"+
                        "message_source TEXT," +
                        "notificationCondition TEXT" +
                        ");");
                break;
            // Unlike the other tables this one has no _id column, so _id-based updates do not
            // apply to it.
            case "timed_task_status":
                db.execSQL("CREATE TABLE " + TABLE_TIMED_TASK_STATUS + "(" +
                        "changedValue LONG " +
                        ");");
                break;
            default:
                McsLog.errorWithLineTag("table name is invalid:" + tableName);
                break;
        }
    }

    /**
     * Creates the tables in ALL_TABLES order and throws at the first one that already exists.
     */
    public final void createAllTables(SQLiteDatabase db) {
        String[] tables = ALL_TABLES;
        for (String table : tables) {
            createTable(db, table);
        }
    }

    /**
     * An empty name is ignored. Errors are logged and swallowed, so callers cannot tell whether
     * the table was dropped.
     */
    public final void dropTable(SQLiteDatabase db, String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (Exception e) {
            McsLog.errorTaggedThrowable("deleteTable", e);
        }
    }

    /**
     * Drops through DbCommonUtil.dropTable, not this class's dropTable.
     */
    public final void dropAllTables(SQLiteDatabase db) {
        String[] tables = ALL_TABLES;
        for (String table : tables) {
            DbCommonUtil.dropTable(db, table);
        }
    }

    /**
     * The lock is taken only when the field is null, and the field is re-read inside the lock
     * before opening. The result is null if openDatabase failed, because it swallows its
     * exceptions.
     */
    public SQLiteDatabase getDatabase() {
        SQLiteDatabase current = database;
        if (current == null) {
            synchronized (lock) {
                current = database;
                if (current == null) {
                    return openDatabase();
                }
            }
        }
        return current;
    }

    /**
     * Decrypts with the key from AESUtil.deriveInsecureKey() and encrypts again through
     * AESUtil.encrypt. Any exception propagates to reencryptColumns.
     */
    public final String reencrypt(String input) throws Exception {
        return AESUtil.encrypt(AESUtil.decrypt(AESUtil.deriveInsecureKey(), input));
    }

    // Copies the legacy database files and recreates every table except app_register.
    public final void migrateLegacyData() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "migrateIfNeeded");
        }
        // A null URI is skipped. Entry i is written to DATABASE_FILES[i].
        Uri[] migrationUris = DbFileUtil.getMigrationUris(context);
        boolean hasUri = false;
        for (int i = 0; i < migrationUris.length; i++) {
            Uri uri = migrationUris[i];
            if (uri != null) {
                try {
                    InputStream inputStream = context.getContentResolver().openInputStream(uri);
                    File dbFile = context.getDatabasePath(DATABASE_FILES[i]);
                    // Copy errors are only logged. hasUri is still set, so the table reset below
                    // runs even after a failed copy.
                    DbFileUtil.copyStreamToFile(inputStream, dbFile);
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "copyFile:" + dbFile.getPath());
                    }
                } catch (Exception e) {
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, e.getLocalizedMessage());
                    }
                }
                hasUri = true;
            }
        }
        // The copied file is opened directly, bypassing this helper. Every table except
        // app_register is dropped and recreated empty, so only app_register rows survive the
        // migration.
        if (hasUri) {
            DbFileUtil.prepareDatabase(context);
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DATABASE_NAME), null);
            if (db != null) {
                for (String table : ALL_TABLES) {
                    if (!table.equals(TABLE_APP_REGISTER)) {
                        DbCommonUtil.dropTable(db, table);
                        createTable(db, table);
                    }
                }
                db.close();
            }
        }
        // Runs whether or not anything was copied.
        OplusNotifyHelper.refreshNotifications(context);
    }

    /**
     * Migration runs only while the database file does not exist yet. It must therefore run before
     * getWritableDatabase creates the file.
     */
    public final void ensureDatabaseFile() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "migrateIfNeeded");
        }
        File databaseFile = context.getDatabasePath(DATABASE_NAME);
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "db file exist:" + databaseFile.exists());
        }
        if (!databaseFile.exists()) {
            Thread migrationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    migrateLegacyData();
                }
            });
            migrationThread.start();
            try {
                // join() blocks the caller until migration finishes. An interrupt ends the wait
                // early, and opening continues while the thread may still be copying.
                migrationThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Runs only for a database that does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
    }

    /**
     * All stored data is discarded on a downgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("DBHelper-onDowngrade-oldVersion:" + oldVersion + ",newVersion:" + newVersion + ",tables:" + Arrays.toString(ALL_TABLES));
        }
        dropAllTables(db);
        createAllTables(db);
    }

    /**
     * Every table is rebuilt whatever the versions, so schema changes only need edits to
     * createTable. Removing or renaming a column there makes the copy-back fail, and that table's
     * rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("DBHelper-onUpgrade-oldVersion:" + oldVersion + ",newVersion:" + newVersion + ",tables:" + Arrays.toString(ALL_TABLES));
        }
        String[] tables = ALL_TABLES;
        for (String table : tables) {
            rebuildTable(db, table);
        }
        // Re-encryption runs after the rebuild, so it sees the current schema.
        if (oldVersion < VERSION_ENCRYPT_COLUMNS) {
            reencryptColumns(db);
        }
    }

    /**
     * Reopens only when the field is null or closed. Exceptions are logged and the previous field
     * value, possibly null, is returned.
     */
    public SQLiteDatabase openDatabase() {
        try {
            SQLiteDatabase current = database;
            if (current == null || !current.isOpen()) {
                ensureDatabaseFile();
                // Open params exist only from API 28. They take effect only if set before
                // getWritableDatabase opens the file.
                if (Build.VERSION.SDK_INT > 28) {
                    SqliteCompat.init();
                    SQLiteDatabase.OpenParams.Builder builder = OpenParamsFactory.createBuilder();
                    builder.addOpenFlags(SQLiteDatabase.CREATE_IF_NECESSARY);
                    builder.addOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    this.setOpenParams(builder.build());
                }
                SQLiteDatabase writableDatabase = getWritableDatabase();
                database = writableDatabase;
                writableDatabase.setLocale(Locale.getDefault());
                SQLiteDatabase openedDatabase = database;
                openedDatabase.enableWriteAheadLogging();
            }
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("openDatabase--Exception:"));
        }
        return database;
    }

    /**
     * Decrypts and re-encrypts the listed columns of every row in place, matching rows by _id. Any
     * exception in a table drops and recreates it, losing its rows, including rows already
     * updated.
     */
    @SuppressLint({"Range"})
    public final void reencryptColumns(SQLiteDatabase db) {
        for (int i = 0; i < ENCRYPTED_TABLES.length; i++) {
            Cursor cursor = null;
            String table = ENCRYPTED_TABLES[i];
            try {
                cursor = db.query(table, null, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    ContentValues valuesHolder = new ContentValues();
                    for (String column : ENCRYPTED_COLUMNS[i]) {
                        int columnIndex = cursor.getColumnIndex(column);
                        String value = reencrypt(cursor.getString(columnIndex));
                        valuesHolder.put(column, value);
                    }
                    int idIndex = cursor.getColumnIndex("_id");
                    int rowId = cursor.getInt(idIndex);
                    db.update(table, valuesHolder, "_id = ? ", new String[]{String.valueOf(rowId)});
                }
            } catch (Exception e) {
                DbCommonUtil.dropTable(db, table);
                createTable(db, table);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    // Recreates the table with the current schema and copies back the columns of the old one.
    public final void rebuildTable(SQLiteDatabase db, String tableName) {
        // An empty name is only logged, and nothing is rebuilt.
        if (TextUtils.isEmpty(tableName)) {
            McsLog.errorWithLineTag("tableName should not be empty :" + tableName);
        } else {
            boolean recreated = false;
            try {
                db.beginTransaction();

                String tempTableName = tableName + "_temp";
                // The rename happens only if the table exists, so tables new to this version are
                // simply created.
                if (DbCommonUtil.tableExists(db, tableName)) {
                    db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTableName);
                }
                // Must come after the rename, because createTable fails on an existing table.
                createTable(db, tableName);
                if (DbCommonUtil.tableExists(db, tempTableName)) {
                    // Only the old table's columns are copied. New columns get their declared
                    // default or NULL.
                    String columns = DbCommonUtil.getColumnNames(db, tempTableName);
                    if (!TextUtils.isEmpty(columns)) {
                        try {
                            db.execSQL("INSERT INTO " + tableName + " (" + columns + ") SELECT " + columns + " FROM " + tempTableName);
                        } catch (Exception insertError) {
                            McsLog.errorWithLineTag(insertError.getMessage());
                        }

                        DbCommonUtil.dropTable(db, tempTableName);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                DbCommonUtil.dropTable(db, tableName + "_temp");
                DbCommonUtil.dropTable(db, tableName);
                createTable(db, tableName);
                db.setTransactionSuccessful();
                McsLog.errorWithLineTag(e.getMessage());
                recreated = true;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    if (recreated ? McsLog.logEnabled : McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    /**
     * Renames every listed table before createAllTables, which creates all of ALL_TABLES. Any
     * listed-in-ALL_TABLES table that exists but is missing from tables makes the create throw.
     * Null or empty input returns before any transaction starts.
     */
    @Deprecated
    public final void rebuildTables(SQLiteDatabase db, String[] tables) {
        try {
            if (tables == null || tables.length == 0) {
                return;
            }
            db.beginTransaction();
            for (String table : tables) {
                if (DbCommonUtil.tableExists(db, table)) {
                    String temp = table + "_temp";
                    db.execSQL("ALTER TABLE " + table + " RENAME TO " + temp);
                }
            }
            createAllTables(db);
            for (String table : tables) {
                String temp = table + "_temp";
                if (DbCommonUtil.tableExists(db, temp)) {
                    String columns = DbCommonUtil.getColumnNames(db, temp);
                    if (!TextUtils.isEmpty(columns)) {
                        try {
                            db.execSQL("INSERT INTO " + table + " (" + columns + ") SELECT " + columns + " FROM " + temp);
                        } catch (Exception insertError) {
                        }
                        db.execSQL("DROP TABLE IF EXISTS " + temp);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            dropAllTables(db);
            createAllTables(db);
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * The JVM initializes INSTANCE once, on first access to this class. That thread constructs the
     * helper and opens the database.
     */
    public static class DatabaseHolder {
        public static final DatabaseHelper INSTANCE = new DatabaseHelper(BaseApplication.getAppContext());

        public static DatabaseHelper getInstance() {
            return INSTANCE;
        }
    }
}
