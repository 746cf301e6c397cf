/*
 * Deletes statistic rows that have already been uploaded, matching them by _id inside a single
 * transaction, and closes cursors without letting close errors escape. The deletion takes its
 * database from DatabaseHelper's shared writable connection and holds a class-wide lock, so
 * deletions never run at the same time.
 */
package com.heytap.mcs.biz.statistics.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.log.McsLog;

import com.heytap.mcs.biz.statistics.data.McsStatBean;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

public class DBHandler {

    private static final String TAG = "DBHandler";
    private static final int MAXIMUM_COMMON_LOG_IN_HTTP_PACKAGE = 20;
    /**
     * Class-wide monitor that lets only one thread run a deletion at a time.
     */
    private static final Object mLockObject = new Object();
    static AtomicLong mAddLogCount = new AtomicLong(0);
    static AtomicLong mAddDBActionCount = new AtomicLong(0);


    /**
     * An empty list begins and ends a transaction with nothing deleted. Failures are logged and
     * never thrown to the caller.
     */
    private static void clearUploadedInfoOfTable(Context i_context, String i_tableName, LinkedList<McsStatBean> i_upLoadedContent) {

        synchronized (mLockObject) {

            SQLiteDatabase dataBase = null;
            try {

                dataBase = DatabaseHelper.getSQLiteDatabase(i_context);
                dataBase.beginTransaction();

                for (int index = 0; index < i_upLoadedContent.size(); index++) {

                    // Each bean's database id is bound as the _id parameter, one DELETE per bean.
                    dataBase.delete(i_tableName, "_id = ?", new String[]{String.valueOf(i_upLoadedContent.get(index).getDbId())});
                }

                // This is reached only if every delete succeeded. If one throws, this step is
                // skipped and endTransaction rolls back all the deletes together.
                dataBase.setTransactionSuccessful();
            } catch (Exception e) {
                McsLog.errorTaggedThrowable("com.heytap.mcs.biz.statistics", e);
            } finally {
                if (dataBase != null) {
                    try {
                        // Ends the transaction, committing or rolling back. A failure here is only
                        // logged, so the lock is still released.
                        dataBase.endTransaction();
                    } catch (Exception exception) {
                        if (McsLog.isLogEnabled()) {
                            McsLog.debug(exception.getLocalizedMessage());
                        }
                    }
                }
            }
        }

    }

    /**
     * Null and already-closed cursors are skipped, and any exception from close is swallowed.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ignored) {
            // do nothing
        }
    }

}
