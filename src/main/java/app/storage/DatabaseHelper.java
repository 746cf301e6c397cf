/*
 * Opens a named SQLite database at version 1 and, on first creation, makes one caller-named table
 * with an autoincrement _id column and key and content text columns. A downgrade drops that table
 * with all its rows and recreates it empty, while an upgrade leaves it alone.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.download.DownloadLogger;

import androidx.annotation.NonNull;

/**
 * 数据库帮助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public final String tableName;

    /**
     * 构造方法
     *
     * @param context   上下文
     * @param dbName    数据库名
     * @param tableName 表名
     */
    public DatabaseHelper(@NonNull Context context, @NonNull String dbName,
        @NonNull String tableName) {
        // A null cursor factory makes queries use the default cursors.
        super(context, dbName, null, DATABASE_VERSION);
        this.tableName = tableName;
    }

    /**
     * Errors are logged and rethrown, so a failed first create is not marked done and runs again
     * on the next open.
     */
    public final void createTable(SQLiteDatabase db) {
        try {
            // 数据库表:三个字段，_id;key;content
            final String sql = "CREATE TABLE " + tableName
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT ," + "key TEXT," + "content TEXT" + ");";
            // tableName is pasted into the SQL unquoted, so it must be a valid identifier; a table
            // that already exists makes this statement throw.
            db.execSQL(sql);
            if (DatabaseStorage.DEBUG) {
                DownloadLogger.debugInfo(DatabaseStorage.TAG,
                    "create table success, db: " + db.getPath() + " ,table: " + tableName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (DatabaseStorage.DEBUG) {
                DownloadLogger.error(DatabaseStorage.TAG,
                    "create table failed, db: " + db.getPath() + " ,table: " + tableName);
            }
            throw e;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Left empty, so raising DATABASE_VERSION keeps the existing table and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int old_version, int new_version) {
        // Failures are only printed, so the open still goes ahead even if the table could not be
        // rebuilt.
        try {
            final String dropSql = "DROP TABLE " + tableName;
            db.execSQL(dropSql);
            createTable(db);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
