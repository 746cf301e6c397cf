/*
 * Refuses every database downgrade: onDowngrade always throws SQLiteDowngradeException with a
 * message naming the old and new versions, and it never touches the handle, which may be null.
 */
package database;

import app.sqlite.SqliteDatabaseHandle;

import com.heytap.baselib.database.utils.SQLiteDowngradeException;

import androidx.annotation.Nullable;

/**
 * 数据库降级处理类，处理逻辑为默认抛异常。
 */
public class DowngradeHandler {
    public DowngradeHandler() {
    }

    /**
     * The int argument is neither stored nor read.
     */
    public DowngradeHandler(int value) {
    }

    /**
     * 数据库降级处理
     * @param db            数据库句柄
     * @param oldVersion    老版本
     * @param newVersion    新版本
     */
    public void onDowngrade(@Nullable SqliteDatabaseHandle db, int oldVersion, int newVersion) {
        throw new SQLiteDowngradeException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }
}
