/*
 * Keeps one SQLite database with three message tables and shares one helper through a holder
 * class. The constructor opens the database straight away, so SQLiteOpenHelper's create or upgrade
 * callback may run while the shared instance is being built. A new database gets every table in
 * TABLE_NAMES from a fixed schema. On any version increase, each table is renamed aside,
 * recreated, and refilled from the columns it had before. Callers reach the open handle through
 * getDatabase, which opens it under a lock while the field is still null.
 */
package app.db;

import android.annotation.SuppressLint;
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

import java.util.Arrays;
import java.util.Locale;

public class WelsaRiaDbHelper extends SQLiteOpenHelper {

    public static final String TAG = "DBHelper";

    public static final String DB_NAME = "com_heytap_welsaria";

    public static final String TABLE_NOTIFI_MSG = "welsaria_notifi_msg";
    public static final String TABLE_SPT_MSG = "welsaria_spt_msg";
    public static final String TABLE_TALDALOR_MSG = "taldalor_msg";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which rebuilds
     * every table; a lower stored version than this reaches onDowngrade instead.
     */
    public static final int DB_VERSION = 4;
    public static final int TABLE_VERSION = 11;

    public static final String ID_COLUMN = "_id";

    /**
     * Volatile so the unlocked null check in getDatabase sees a handle that another thread wrote.
     */
    public volatile SQLiteDatabase database;
    /**
     * Monitor held only inside getDatabase; openDatabase takes no lock of its own, including when
     * the constructor calls it.
     */
    public final Object lock = new Object();

    public static WelsaRiaDbHelper getInstance() {
        return WelsaRiaDbHelper.InstanceHolder.getInstance();
    }

    /**
     * Opening happens before the constructor returns, so onCreate or onUpgrade run during
     * construction; an open failure is only logged and leaves database null.
     */
    public WelsaRiaDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        openDatabase();
    }

    /**
     * Order in which tables are created and rebuilt. A name must also have a case in createTable,
     * and a table not listed here is neither created nor upgraded.
     */
    public static final String[] TABLE_NAMES = {
            TABLE_NOTIFI_MSG, TABLE_SPT_MSG, TABLE_TALDALOR_MSG,
    };

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the file's version is 0, inside its own
        // transaction, and afterwards stores DB_VERSION.
        createAllTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding replaces the base behaviour, which throws on a downgrade; here the tables
        // stay as they are and only a log line is written.
        Logger2.errorWithTagPlain(TAG, "DBHelper-onDowngrade-oldVersion:" + oldVersion
                + ",newVersion:" + newVersion + ", tables:" + Arrays.toString(TABLE_NAMES));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.debugWithTag(TAG, "DBHelper-onUpgrade-oldVersion:" + oldVersion
                + ",newVersion:" + newVersion + ",tables:" + Arrays.toString(TABLE_NAMES));
        // The version numbers are not consulted: an upgrade from 3 to 4 and one from 1 to 4 both
        // rebuild all tables the same way, each in a transaction nested inside the helper's
        // upgrade transaction.
        for (String tableName : TABLE_NAMES) {
            upgradeTable(db, tableName);
        }
    }

    public final void createAllTables(SQLiteDatabase db) {
        for (String tableName : TABLE_NAMES) {
            createTable(db, tableName);
        }
    }

    public SQLiteDatabase getDatabase() {
        // Double-checked opening: the unlocked read returns an existing handle without locking,
        // and the second read inside the lock keeps two threads that both saw null from opening
        // twice. Only null is tested, so a closed handle is returned as it is. The result is still
        // null when opening failed.
        if (database == null) {
            synchronized (lock) {
                return database == null ? openDatabase() : database;
            }
        }
        return database;
    }

    /**
     * 打开数据库
     */
    public final SQLiteDatabase openDatabase() {
        try {
            // An existing open handle is returned unchanged; a null or closed one is opened again.
            if (database == null || !database.isOpen()) {
                // Runs only on API level 29 and above. The parameters are set before
                // getWritableDatabase so they apply to this open.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    SqliteCompat.init();
                    SQLiteDatabase.OpenParams.Builder builder = OpenParamsFactory.createBuilder();
                    builder.addOpenFlags(SQLiteDatabase.CREATE_IF_NECESSARY);
                    // Asks SQLite not to set up the localized collator for this connection.
                    builder.addOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    setOpenParams(builder.build());
                }
                // Opens or creates the file and, depending on its stored version, runs onCreate,
                // onUpgrade or onDowngrade before returning.
                database = getWritableDatabase();
                // The field is assigned before these two calls, so if either throws, the catch
                // logs and the method still returns the opened handle.
                database.setLocale(Locale.getDefault());
                database.enableWriteAheadLogging();
            }
        } catch (Exception e) {
            // Failures are logged, not rethrown; the caller receives whatever database holds,
            // which is null if it was never opened.
            Logger2.errorMessage("openDatabase--Exception:" + e.getMessage());
        }
        return database;
    }

    /**
     * 创建指定表名的表
     */
    public final void createTable(SQLiteDatabase db, String tableName) {
        Logger2.infoWithTag(TAG, "createTable--tableName:" + tableName);
        // A String switch compares with equals, so a null name throws NullPointerException here.
        // Each case uses plain CREATE TABLE without IF NOT EXISTS, so the name must be free;
        // upgradeTable renames the old table first for this reason.
        switch (tableName) {
            case TABLE_NOTIFI_MSG:
                // By SQLite type affinity, LONG columns get NUMERIC affinity and DOUBLE gets REAL.
                // During an upgrade, columns the old table lacked receive the DEFAULT values
                // declared here (for example -1 for userId), or NULL where none is declared.
                // Adding a column here together with a DB_VERSION increase is enough for existing
                // rows to gain it.
                db.execSQL("CREATE TABLE "
                        + TABLE_NOTIFI_MSG
                        + " ("
                        + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "messageID INTEGER" + ","
                        + "taskID INTEGER" + ","
                        + "appPackage TEXT" + ","
                        + "appID TEXT" + ","
                        + "title TEXT" + ","
                        + "content TEXT" + ","
                        + "priority TEXT" + ","
                        + "actionType INTEGER" + ","
                        + "actionUri TEXT" + ","
                        + "actionActivity TEXT" + ","
                        + "actionUrl TEXT" + ","
                        + "actionParams TEXT" + ","
                        + "showType INTEGER" + ","
                        + "startTime LONG" + ","
                        + "endTime LONG" + ","
                        + "timeZone TEXT" + ","
                        + "logo TEXT" + ","
                        + "vibrate INTEGER" + ","
                        + "lights INTEGER" + ","
                        + "sound INTEGER" + ","
                        + "regionCode TEXT" + ","
                        + "language TEXT" + ","
                        + "forcedDelivery INTEGER" + ","
                        + "distinctBycontent INTEGER" + ","
                        + "offline INTEGER" + ","
                        + "offlineTtl LONG" + ","
                        + "post INTEGER" + ","
                        + "globalID TEXT" + ","
                        + "miniProgramPkg TEXT" + ","
                        + "subTitle TEXT" + ","
                        + "showAtLockScreen INTEGER" + ","
                        + "showAtTopScreen INTEGER" + ","
                        + "showAtDisturb INTEGER" + ","
                        + "createTime LONG" + ","
                        + "channel TEXT" + ","
                        + "style INTEGER" + ","
                        + "pictureUrl TEXT" + ","
                        + "sortPriority TEXT" + ","
                        + "badgeCounter INTEGER" + ","
                        + "highPriorityCount INTEGER" + ","
                        + "highPriorityStartTime LONG" + ","
                        + "highPriorityEndTime LONG" + ","
                        + "notifyID INTEGER" + ","
                        + "showTtl LONG" + ","
                        + "channelType INTEGER" + ","
                        + "isMessageTimedDisplay INTEGER" + ","
                        + "hasCancelledTimedDisplay INTEGER" + ","
                        + "autoDeleteMessage INTEGER" + ","
                        + "postTime LONG" + ","
                        + "badgeOptionType TEXT" + ","
                        + "importantLevel INTEGER" + ","
                        + "app_notification_verify INTEGER" + ","
                        + "display_number INTEGER" + ","
                        + "arriveTime LONG" + ","
                        + "LussDelayTime INTEGER" + ","
                        + "buttons TEXT" + ","
                        + "useSecondaryAction INTEGER" + ","
                        + "secondaryClickActionType INTEGER" + ","
                        + "secondaryClickActionActivity TEXT" + ","
                        + "secondaryClickActionUrl TEXT" + ","
                        + "secondaryActionParameters TEXT" + ","
                        + "mediumPictureUrl TEXT" + ","
                        + "multiPictureUrl TEXT" + ","
                        + "mUrl TEXT" + ","
                        + "messageNotificationOption TEXT" + ","
                        + "keep_number INTEGER" + ","
                        + "notificationGroup TEXT" + ","
                        + "deviceID TEXT" + ","
                        + "messageDisplayStyle INTEGER" + ","
                        + "expireTime LONG" + ","
                        + "bizAppPackageName TEXT" + ","
                        + "excellent_recommend_type INTEGER" + ","
                        + "excellent_recommend_app_display_name TEXT" + ","
                        + "userId INTEGER DEFAULT -1" + ","
                        + "notificationGroupKeepNumber INTEGER" + ","
                        + "isCommercial INTEGER" + ","
                        + "lightUpScreenShow INTEGER" + ","
                        + "extension BLOB" + ","
                        + "state BLOB" + ","
                        + "score DOUBLE" + ","
                        + "target_type INTEGER" + ","
                        + "target_package TEXT" + ","
                        + "call_type INTEGER" + ","
                        + "call_action INTEGER" + ","
                        + "click_action TEXT" + ","
                        + "accept_action TEXT" + ","
                        + "sequence LONG" + ","
                        + "profile_id TEXT" + ","
                        + "category TEXT" + ","
                        + "regId TEXT" + ","
                        + "messageType INTEGER" + ","
                        + "need_verify_regId INTEGER" + ","
                        + "csc_biz_macro_map BLOB" + ","
                        + "message_status INTEGER DEFAULT-1" + ","
                        + "is_first_launch_app INTEGER DEFAULT 0" + ","
                        + "showing_time LONG DEFAULT 0"
                        + " );");
                break;
            case TABLE_SPT_MSG:
                // Here createTime is declared TEXT, while the notification table declares it LONG.
                db.execSQL("CREATE TABLE "
                        + TABLE_SPT_MSG
                        + " ("
                        + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "messageID INTEGER" + ","
                        + "taskID INTEGER" + ","
                        + "appPackage TEXT" + ","
                        + "content TEXT" + ","
                        + "description TEXT" + ","
                        + "appID TEXT" + ","
                        + "globalID TEXT" + ","
                        + "forcedDelivery INTEGER" + ","
                        + "distinctBycontent INTEGER" + ","
                        + "priority TEXT" + ","
                        + "offlineTtl LONG" + ","
                        + "createTime TEXT" + ","
                        + "offline INTEGER" + ","
                        + "timeZone TEXT" + ","
                        + "regionCode TEXT" + ","
                        + "language TEXT" + ","
                        + "miniProgramPkg TEXT" + ","
                        + "notifyID INTEGER" + ","
                        + "channelType INTEGER" + ","
                        + "messageType INTEGER" + ","
                        + "userId INTEGER DEFAULT -1" + ","
                        + "showTtl LONG" + ","
                        + "sequence LONG" + ","
                        + "regId TEXT" + ","
                        + "need_verify_regId INTEGER" + ","
                        + "arriveTime LONG" + ","
                        + "notificationCondition TEXT"
                        + ");");
                break;
            case TABLE_TALDALOR_MSG:
                // Same columns as the spt table, except content is BLOB and taldalorType is added.
                db.execSQL("CREATE TABLE "
                        + TABLE_TALDALOR_MSG
                        + " ("
                        + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "messageID INTEGER" + ","
                        + "taskID INTEGER" + ","
                        + "appPackage TEXT" + ","
                        + "content BLOB" + ","
                        + "description TEXT" + ","
                        + "appID TEXT" + ","
                        + "globalID TEXT" + ","
                        + "forcedDelivery INTEGER" + ","
                        + "distinctBycontent INTEGER" + ","
                        + "priority TEXT" + ","
                        + "offlineTtl LONG" + ","
                        + "createTime TEXT" + ","
                        + "offline INTEGER" + ","
                        + "timeZone TEXT" + ","
                        + "regionCode TEXT" + ","
                        + "language TEXT" + ","
                        + "miniProgramPkg TEXT" + ","
                        + "notifyID INTEGER" + ","
                        + "channelType INTEGER" + ","
                        + "messageType INTEGER" + ","
                        + "taldalorType INTEGER" + ","
                        + "userId INTEGER DEFAULT -1" + ","
                        + "showTtl LONG" + ","
                        + "sequence LONG" + ","
                        + "regId TEXT" + ","
                        + "need_verify_regId INTEGER" + ","
                        + "arriveTime LONG" + ","
                        + "notificationCondition TEXT"
                        + ");");
                break;
            default:
                // An unknown name creates nothing.
                Logger2.errorWithTagPlain(TAG, "table name is invalid:" + tableName);
                break;
        }
    }

    /**
     * Both this method and storageContext make the same StorageContextUtils call, which is also
     * how InstanceHolder obtains the helper's context.
     */
    public static Context toProtectedContext(Context context) {
        return StorageContextUtils.getStorageContext(context);
    }

    public static Context storageContext(Context context) {
        return StorageContextUtils.getStorageContext(context);
    }

    /**
     * 指定表的版本升级
     */
    public final void upgradeTable(SQLiteDatabase db, String tableName) {
        // A null or empty name returns before any transaction starts, leaving the database
        // untouched.
        if (TextUtils.isEmpty(tableName)) {
            Logger2.errorMessage("tableName should not be empty :" + tableName);
            return;
        }
        // For taldalor_msg the backup is taldalor_msg_temp.
        String backupTempTableName = tableName + "_temp";
        try {
            db.beginTransaction();
            // The rename happens only when the table exists. A table newly added to TABLE_NAMES is
            // simply created: with no backup present, nothing is copied.
            if (SqlUtils.tableExists(db, tableName)) {
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + backupTempTableName);
            }
            createTable(db, tableName);
            if (SqlUtils.tableExists(db, backupTempTableName)) {
                // The column list comes from the backup, so only columns the old table had are
                // copied, by name rather than by position. If a listed column is missing from the
                // new schema, the INSERT throws. The inner catch logs it, and the rows are lost
                // when the backup is dropped, leaving the new table empty.
                String columnNamesSql = SqlUtils.getColumnNames(db, backupTempTableName);
                if (!TextUtils.isEmpty(columnNamesSql)) {
                    try {
                        db.execSQL("INSERT INTO " + tableName + " (" + columnNamesSql + ") SELECT " + columnNamesSql + " FROM " + backupTempTableName);
                    } catch (Exception e) {
                        Logger2.errorMessage(e.getMessage());
                    }
                    SqlUtils.dropTable(db, backupTempTableName);
                }
            }
            // Marks the nested transaction successful so endTransaction keeps the rename, create
            // and copy.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // On any other failure the table is reset: both tables are dropped and an empty one is
            // created with the current schema. The transaction is still marked successful so that
            // this reset is kept.
            SqlUtils.dropTable(db, backupTempTableName);
            SqlUtils.dropTable(db, tableName);
            createTable(db, tableName);
            db.setTransactionSuccessful();
            Logger2.errorMessage(e.getMessage());
        } finally {
            try {
                // Ending the transaction in its own try keeps a failure here from escaping into
                // onUpgrade's loop, so the remaining tables are still processed.
                db.endTransaction();
            } catch (Exception e) {
                Logger2.errorWithTagPlain(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * The JVM initializes this class, and so builds INSTANCE, once, on the first call to
     * getInstance that reaches it.
     */
    public static class InstanceHolder {

        /**
         * The helper keeps the storage context derived from the application context in this static
         * field.
         */
        @SuppressLint("StaticFieldLeak")
        public static final WelsaRiaDbHelper INSTANCE = new WelsaRiaDbHelper(
                StorageContextUtils.getStorageContext(AppContextHolder.getContext())
        );

        public static WelsaRiaDbHelper getInstance() {
            return INSTANCE;
        }
    }
}
