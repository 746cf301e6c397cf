/*
 * Owns the SQLite database that holds the three tables listed in TABLE_NAMES, and creates,
 * rebuilds or migrates their schemas. One shared instance, built on the first getInstance call
 * through InstanceHolder, opens the database in its constructor, which makes SQLiteOpenHelper run
 * onCreate, onUpgrade or onDowngrade at that moment. Every schema change goes through createTable,
 * which holds each table's column layout, and upgradeTable, which recreates a table and copies its
 * old rows across. DbUtils reaches the open handle through getSafeDatabase, which reopens only
 * when the cached handle is null.
 */
package app.db3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import app.card.StringFormatter;

import com.heytap.mcs.BaseApplication;

import com.heytap.mcs.addition.notifi.NotifiPermissionManager;

import androidx.annotation.WorkerThread;

import java.util.Arrays;
import java.util.Locale;

import app.notification.StringLogHelper;

import app.log.McsLog;

import app.database.DbCommonUtil;

import app.eventdb.OpenParamsFactory;

import app.eventdb.SqliteCompat;

public class MessageDbHelper extends SQLiteOpenHelper {
    /**
     * 表名称为消息的 deal 状态相关信息存储
     */
    public static final String TABLE_RESEND = "c2s_request_resend";   //重传表

    /**
     * 定时撤回表
     */
    public static final String TABLE_OVERDUE = "notification_overdue"; //定时撤回表

    public static final String TABLE_WHITE_LIST = "table_notification_white_list";

    /**
     * 日志 tag
     */
    public static final String TAG = "d";

    /**
     * 消息处理数据库的名称
     */
    public static final String DB_NAME = "com_heytap_mcs_message_deal"; //$NON-NLS-1$

    /**
     * 包触发升级的数据库版本
     */
    public static final int DATABASE_VERSION = 11;

    /**
     * 数据库升级的版本
     */
    public static final int VERSION_9 = 9;

    /**
     * 数据库重传表升级的版本
     */
    public static final int VERSION_7 = 7;

    /**
     * Schema versions below which onUpgrade rebuilds the overdue table (10) and the white-list
     * table (11).
     */
    public static final int VERSION_10 = 10;
    public static final int VERSION_11 = 11;

    /**
     * Every table created here uses this as an INTEGER PRIMARY KEY AUTOINCREMENT column.
     */
    public static final String ID_COLUMN = "_id";  //数据库主键

    /**
     * 数据库表列表
     */
    public final String[] TABLE_NAMES = new String[]{
            TABLE_OVERDUE,
            TABLE_RESEND,
            TABLE_WHITE_LIST
    };

    /**
     * Cached handle set by openDatabase. It stays null if the first open threw before
     * getWritableDatabase returned.
     */
    public SQLiteDatabase database;
    public final Object LOCK = new Object(); //打开数据库时使用的锁

    /**
     * @param context 上下文
     */
    public MessageDbHelper(@WorkerThread final Context context) {
        // SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file to choose
        // between onCreate, onUpgrade and onDowngrade.
        super(context, DB_NAME, null, DATABASE_VERSION);
        // Opening here means schema creation or migration runs inside the constructor, on
        // whichever thread first calls getInstance.
        database = openDatabase();
    }

    public static MessageDbHelper getInstance() {
        // InstanceHolder is only initialized on the first call, so the helper is built, and the
        // database opened, on first use and only once.
        return InstanceHolder.INSTANCE;
    }

    /**
     * 单例
     */
    public static class InstanceHolder {
        /**
         * Uses the application context, so the shared helper does not hold on to any shorter-lived
         * context.
         */
        public static MessageDbHelper INSTANCE = new MessageDbHelper(BaseApplication.getAppContext());
    }

    /**
     * 重置通知白名单表
     */
    public void resetWhiteListTable() {
        // Drops and recreates the table on the cached database field, not through getSafeDatabase,
        // and discards every stored row.
        DbCommonUtil.dropTable(database, TABLE_WHITE_LIST);
        createTable(database, TABLE_WHITE_LIST);
    }

    /**
     * 数据库创建表
     *
     * @param db        数据库操作类
     * @param tableName 表名
     */
    private void createTable(SQLiteDatabase db, String tableName) {
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("createTable() : happened :", tableName, TAG);
        }
        StringBuilder sql = new StringBuilder();
        // Switches on the TABLE_NAMES constants. Any other name falls to default and creates
        // nothing, so a new table needs both an entry in TABLE_NAMES and a case here.
        switch (tableName) {
            case TABLE_WHITE_LIST:
                // UNIQUE ON CONFLICT REPLACE on appPackage makes a second insert for the same
                // package delete the existing row and keep the new one, so there is at most one
                // row per non-null package.
                sql.append("CREATE TABLE ")
                        .append(TABLE_WHITE_LIST)
                        .append(" (")
                        .append(ID_COLUMN)
                        .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                        .append("appPackage")
                        .append(" Text UNIQUE ON CONFLICT REPLACE,")
                        .append("permission")
                        .append(" TEXT,")
                        .append("sound")
                        .append(" TEXT,")
                        .append("vibrate")
                        .append(" TEXT,")
                        .append("banner")
                        .append(" TEXT,")
                        .append("lock")
                        .append(" TEXT,")
                        .append("badge")
                        .append(" TEXT,")
                        .append("badgeSupport")
                        .append(" TEXT,")
                        .append("promote")
                        .append(" TEXT,")
                        .append("permissionStatus")
                        .append(" TEXT,")
                        .append("soundStatus")
                        .append(" TEXT,")
                        .append("vibrateStatus")
                        .append(" TEXT,")
                        .append("bannerStatus")
                        .append(" TEXT,")
                        .append("lockStatus")
                        .append(" TEXT,")
                        .append("badgeStatus")
                        .append(" TEXT,")
                        .append("badgeSupportStatus")
                        .append(" TEXT,")
                        .append("PromoteStatus")
                        .append(" TEXT,")
                        .append("channel")
                        .append(" BLOB,")
                        .append("createTime")
                        .append(" Long,")
                        .append("version")
                        .append(" Text,")
                        .append("data_extra")
                        .append(" Text")
                        .append(");");
                db.execSQL(sql.toString());
                break;
            case TABLE_RESEND:
                sql.append("CREATE TABLE ")
                        .append(TABLE_RESEND)
                        .append(" (")
                        .append(ID_COLUMN)
                        .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                        .append("messageId")
                        .append(" TEXT,")
                        .append("cachedTime")
                        .append(" LONG,")
                        .append("url")
                        .append(" TEXT,")
                        .append("eventType")
                        .append(" INTEGER")
                        .append(");");
                db.execSQL(sql.toString());
                break;
            // userId defaults to -1 when an insert leaves it out.
            case TABLE_OVERDUE:
                sql.append("CREATE TABLE ")
                        .append(TABLE_OVERDUE)
                        .append(" (")
                        .append(ID_COLUMN)
                        .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                        .append("appPackage")
                        .append(" TEXT,")
                        .append("globalID")
                        .append(" TEXT ,")
                        .append("taskID")
                        .append(" TEXT,")
                        .append("notifyID")
                        .append(" INTEGER,")
                        .append("is_notification_with_icon")
                        .append(" INTEGER,")
                        .append("notificationGroup")
                        .append(" TEXT,")
                        .append("miniProgramPkg")
                        .append(" TEXT,")
                        .append("firstPostNotifyTime")
                        .append(" LONG,")
                        .append("notificationGroupKeepNumber")
                        .append(" INTEGER,")
                        .append("userId")
                        .append(" INTEGER DEFAULT -1,")
                        .append("message_source")
                        .append(" TEXT,")
                        .append("showOverdueTime")
                        .append(" LONG")
                        .append(");");
                db.execSQL(sql.toString());

                break;
            default:
                break;
        }
    }

    /**
     * 创建所有的表
     *
     * @param db 数据库操作类
     */
    private void createAllTables(SQLiteDatabase db) {
        // Tables are created in TABLE_NAMES order, and empty names are skipped.
        for (String tableName : TABLE_NAMES) {
            if (TextUtils.isEmpty(tableName)) {
                continue;
            }
            createTable(db, tableName);
        }
    }

    /**
     * 删除所有的表
     *
     * @param db 数据库操作类
     */
    private void dropAllTables(SQLiteDatabase db) {
        for (String tableName : TABLE_NAMES) {
            // Used by onDowngrade before every table is recreated.
            DbCommonUtil.dropTable(db, tableName);
        }
    }

    public SQLiteDatabase getSafeDatabase() {
        // Only a null field triggers opening. The fast path returns the cached handle without
        // taking LOCK, and the second check under LOCK stops two threads from opening at the same
        // time.
        if (database == null) {
            synchronized (LOCK) {
                if (database != null) {
                    return database;
                }
                // openDatabase stores the handle in the field as well as returning it, so later
                // calls take the fast path.
                return openDatabase();
            }
        } else {
            return database;
        }
    }

    /**
     * 打开database
     *
     * @return database
     */
    public SQLiteDatabase openDatabase() {
        try {
            // A missing or closed handle is opened again; an open one is returned as it is.
            if (database == null || !database.isOpen()) {
                // Open params are applied only on versions above P. They must be set before
                // getWritableDatabase, because the helper refuses new params once the database is
                // open.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    SqliteCompat.init();
                    SQLiteDatabase.OpenParams.Builder builder = OpenParamsFactory.createBuilder();
                    builder.addOpenFlags(SQLiteDatabase.CREATE_IF_NECESSARY);
                    builder.addOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    SQLiteDatabase.OpenParams params = builder.build();
                    setOpenParams(params);
                }
                // If the stored version differs, this is where onCreate, onUpgrade or onDowngrade
                // runs.
                database = getWritableDatabase();
                database.setLocale(Locale.getDefault());
                // Write-ahead logging lets readers proceed while a write is in progress.
                database.enableWriteAheadLogging();
            }
        } catch (Exception ex) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "Error Happened in open message deal database .");
            }
        }
        // After an exception this returns the field as it stands, which is null if
        // getWritableDatabase has never succeeded.
        return database;
    }

    /**
     * 更新表
     *
     * @param db        SQLiteDatabase实例
     * @param tableName 表名
     */
    private void upgradeTable(SQLiteDatabase db, String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            McsLog.errorTagged(TAG, "tableName should not be empty :" + tableName);
            return;
        }
        try {
            // When called from onUpgrade, this transaction nests inside the one SQLiteOpenHelper
            // already opened for the upgrade.
            db.beginTransaction();
            String tempTableName = tableName + "_temp";
            // The existing table is renamed rather than dropped so its rows survive the recreate.
            // If it does not exist, only the new table is created.
            if (DbCommonUtil.tableExists(db, tableName)) {
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTableName);//NON-NLS
            }
            createTable(db, tableName);
            if (DbCommonUtil.tableExists(db, tempTableName)) {
                // Column names are read from the temp table, so every old column must still exist
                // in the new layout. Columns added by the new layout come out null or at their
                // default. Example: an overdue table without showOverdueTime copies all its
                // columns, and each row gets a null showOverdueTime.
                String columns = DbCommonUtil.getColumnNames(db, tempTableName);
                if (!TextUtils.isEmpty(columns)) {
                    try {
                        db.execSQL("INSERT INTO " + tableName + " (" + columns + ")" +//NON-NLS
                                " SELECT " + columns + " FROM " + tempTableName);//NON-NLS
                    } catch (Exception e) {
                        McsLog.errorWithLineTag(e.getMessage());
                    }
                    DbCommonUtil.dropTable(db, tempTableName);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // On any other failure, both the temp and the new table are dropped and an empty table
            // is recreated. The transaction is still marked successful, so this empty schema is
            // committed.
            DbCommonUtil.dropTable(db, tableName + "_temp");
            DbCommonUtil.dropTable(db, tableName);
            createTable(db, tableName);
            db.setTransactionSuccessful();
            McsLog.errorWithLineTag(e.getMessage());
        } finally {
            try {
                // A failure while ending the transaction is only logged, so it does not escape to
                // SQLiteOpenHelper.
                db.endTransaction();
            } catch (Exception ex) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, ex.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no stored version yet, and creates every table in
        // TABLE_NAMES.
        createAllTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug(StringFormatter
                    .format("AppServiceDBHelper-onDowngrade-oldVersion:",
                            oldVersion, ",newVersion:", newVersion, ",tables:")
                    .append(Arrays.toString(TABLE_NAMES)).toString()
            );
        }
        // Any downgrade discards all data: every table is dropped and recreated with the current
        // layout.
        dropAllTables(db);
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug(StringFormatter
                    .format("AppServiceDBHelper-onUpgrade-oldVersion:",
                            oldVersion, ",newVersion:", newVersion, ",tables:")
                    .append(Arrays.toString(TABLE_NAMES)).toString()
            );
        }
        // From version 5 or earlier, the white-list table is dropped and the permission manager is
        // told to mark dismissed. The rebuild that follows then creates that table empty.
        if (oldVersion <= 5 && newVersion >= 6) {
            DbCommonUtil.dropTable(db, TABLE_WHITE_LIST);
            NotifiPermissionManager.getInstance().markDismissed();
        }

        // Below version 9, every table is rebuilt and the method returns early, so the checks
        // below run only when oldVersion is 9 or higher. Example: 9 to 11 rebuilds the overdue and
        // white-list tables, and 10 to 11 rebuilds only the white-list table.
        if (oldVersion < VERSION_9) {
            for (String tableName : TABLE_NAMES) {
                upgradeTable(db, tableName);
            }
            McsLog.debug("onUpgrade: upgrade all table ");
            return;
        }

        if (oldVersion < VERSION_7) {
            // 只升级重传表
            upgradeTable(db, TABLE_RESEND);
            McsLog.debug("onUpgrade: upgrade table " + TABLE_RESEND);
        }

        if (oldVersion < VERSION_10) {
            // 只升级定时撤回表
            upgradeTable(db, TABLE_OVERDUE);
            McsLog.debug("onUpgrade: upgrade table " + TABLE_OVERDUE);
        }

        if (oldVersion < VERSION_11) {
            // 通知权限表
            upgradeTable(db, TABLE_WHITE_LIST);
            McsLog.debug("onUpgrade: upgrade table " + TABLE_WHITE_LIST);
        }

    }
}
