/*
 * Stores statistics events in table_mcs_stat_log and reads, deletes and expires them through the
 * shared connection from DatabaseHelper. Events are inserted in batches, read back newest first
 * for upload, then deleted by _id. Each operation runs in its own transaction, which a finally
 * block ends. The query, delete and expiry methods also serialize on mLockObject. Errors are
 * logged and turned into a false result or an empty or partial list rather than thrown.
 */
package com.heytap.mcs.statistics.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.heytap.mcs.log.Logger;
import com.heytap.mcs.statistics.data.McsStatBean;
import com.heytap.mcs.utils.TimeUtil;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;

public class DBHandler {
    private static final long DEADLINE_OF_CONMON_LOG = 604800000;
    private static final long DEADLINE_OF_MCS_LOG = 604800000;
    /**
     * Cap on the number of beans readMcsStatLog returns in one call.
     */
    private static final int MAXIMUM_COMMON_LOG_IN_HTTP_PACKAGE = 20;
    /**
     * Guards the query, delete and expiry transactions so only one of them uses the connection at
     * a time.
     */
    private static final Object mLockObject = new Object();
    /**
     * Running totals used only in log output: the number of beans offered for insertion, and the
     * sum of the values returned by insert.
     */
    static AtomicLong mAddLogCount = new AtomicLong(0);
    static AtomicLong mAddDBActionCount = new AtomicLong(0);

    private static final String TAG = "DBHandler";

    /**
     * Inserts all beans in one transaction, so a thrown exception rolls back the whole batch and
     * returns false. A null queue counts as size 0 in the log, then fails at the loop and also
     * returns false. An empty queue commits nothing and returns true.
     */
    public static boolean addMcsStatLogBatch(Context context, Queue<McsStatBean> statBeanQueue) {
        boolean result = false;

        int mcsStatLogSize = statBeanQueue == null ? 0 : statBeanQueue.size();
        Logger.v("MCS-statistics", "addMcsStatLog start" + mAddLogCount.addAndGet(mcsStatLogSize));
        SQLiteDatabase sqLiteDatabase = null;
        long insertCount = 0;
        try {
            sqLiteDatabase = DatabaseHelper.getSQLiteDatabase(context);
            sqLiteDatabase.beginTransaction();
            for (McsStatBean mcsStatBean : statBeanQueue) {
                // insert returns the new row id, or -1 without throwing when the row is rejected,
                // so a rejected row does not stop the commit.
                insertCount = sqLiteDatabase.insert(DBConstants.TABLE_MCS_STAT_LOG, null, McsStatBean.bean2CursorValue(context, mcsStatBean));
                Logger.d(TAG,"addMcsStatLogBatch : insertCount:"+insertCount);
                Logger.d(TAG, "after Insert log data : " + mAddDBActionCount.addAndGet(insertCount));
            }
            // Reached only when every insert call returned. Without it, endTransaction would roll
            // the batch back.
            sqLiteDatabase.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            Logger.e("com.heytap.mcs.statistics", e);
        } finally {
            if (sqLiteDatabase != null) {
                try {
                    // Commits or rolls back. If ending the transaction itself fails, the result is
                    // reported as false even after a successful loop.
                    sqLiteDatabase.endTransaction();
                } catch (Exception e) {
                    Logger.i(e.getLocalizedMessage());
                    result = false;
                }
            }
            Logger.d("MCS-statistics", "addMcsStatLog finish result :" + result);
        }

        return result;

    }

    /**
     * Removes the rows whose _id matches a bean in the list, typically beans that were just
     * uploaded.
     */
    public static void clearUploadedInfoOfMcsStatLog(Context context, LinkedList<McsStatBean> beanList) {
        Logger.d("com.heytap.mcs.statistics", "clear uploaded info of McsStatLog. start");
        clearUploadedInfoOfTable(context, DBConstants.TABLE_MCS_STAT_LOG, beanList);
        Logger.d("com.heytap.mcs.statistics", "clear uploaded info of McsStatLog. end");
    }

    /**
     * Deletes one row per bean by its database id inside a single transaction, so either every
     * deletion is kept or, if any one throws, none are. A bean whose id has no row deletes
     * nothing, and a repeated id is harmless.
     */
    private static void clearUploadedInfoOfTable(Context context, String tableName, LinkedList<McsStatBean> beanList) {
        SQLiteDatabase sqLiteDatabase = null;
        synchronized (mLockObject) {
            try {
                sqLiteDatabase = DatabaseHelper.getSQLiteDatabase(context);
                sqLiteDatabase.beginTransaction();
                for (int i = 0; i < beanList.size(); i++) {
                    sqLiteDatabase.delete(tableName,
                            DBConstants.COL_ID + " = ?",
                            new String[]{String.valueOf(beanList.get(i).getDbId())});
                }
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.e("com.heytap.mcs.statistics", e);
            } finally {
                if (sqLiteDatabase != null) {
                    try {
                        sqLiteDatabase.endTransaction();
                    } catch (Exception e) {
                        Logger.i(e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns false for an empty table or field name. Otherwise it runs a raw delete of every row
     * whose field is below deadLine. For table_mcs_stat_log, event_time and 1000, the statement
     * is: delete from table_mcs_stat_log where event_time< '1000';
     */
    public static boolean deleteExpireData(Context context, String tableName, String field, long deadLine) {
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        if (TextUtils.isEmpty(field)) {
            return false;
        }
        StringBuilder sql = new StringBuilder("delete from ");
        sql.append(tableName);
        sql.append(" where ");
        sql.append(field);
        // deadLine is written as a quoted literal. Against an INTEGER column, SQLite converts such
        // text to a number before comparing.
        sql.append("< '");
        sql.append(deadLine);
        sql.append("';");

        synchronized (mLockObject) {
            SQLiteDatabase sqLiteDatabase = null;
            boolean result = false;
            try {
                sqLiteDatabase = DatabaseHelper.getSQLiteDatabase(context);
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL(sql.toString());
                sqLiteDatabase.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                Logger.i(e.getLocalizedMessage());
                // Returning here still runs the finally block, which ends the transaction without
                // committing it.
                return false;
            } finally {
                if (sqLiteDatabase != null) {
                    try {
                        sqLiteDatabase.endTransaction();
                    } catch (Exception e) {
                        Logger.i(e.getLocalizedMessage());
                        result = false;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Returns up to limit rows whose event_time is later than duration days before now, newest
     * first. Never null. No match or an early failure gives
     * an empty list, and a failure partway returns the beans read so far.
     */
    public static LinkedList<McsStatBean> queryLatestUploadData(Context context, int limit, int duration) {
        Logger.v("MCS-statistics", "queryLatestUploadData");
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        LinkedList<McsStatBean> beanList = new LinkedList<>();
        // Keeps rows whose event_time is greater than the cutoff from
        // TimeUtil.getTimeBeforeDays(duration), written as a quoted literal.
        String selection = DBConstants.COL_EVENT_TIME + "> " + "' " + TimeUtil.getTimeBeforeDays(duration) + "' ";
        synchronized (mLockObject) {
            try {
                sqLiteDatabase = DatabaseHelper.getSQLiteDatabase(context);
                sqLiteDatabase.beginTransaction();
                // The query asks for at most limit rows ordered by event_time descending, and the
                // loop below also stops after limit beans.
                cursor = sqLiteDatabase.query(DBConstants.TABLE_MCS_STAT_LOG, null, selection
                        , null, null, null, DBConstants.COL_EVENT_TIME + " desc", "" + limit);
                if (cursor != null && cursor.moveToFirst()) {
                    beanList = new LinkedList<>();
                    int count = 0;
                    do {
                        McsStatBean bean = McsStatBean.switchCursor2Bean(context, cursor);
                        beanList.add(bean);
                        count++;
                        Logger.v("MCS-statistics", "queryLatestUploadData " + cursor.getInt(cursor.getColumnIndex(DBConstants.COL_ID)));
                    } while (cursor.moveToNext() && count < limit);
                }
                // Marking this read transaction successful only affects how endTransaction
                // finishes; no rows are changed here.
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.e("MCS-statistics", e);
            } finally {
                closeCursor(cursor);
                if (sqLiteDatabase != null) {
                    try {
                        sqLiteDatabase.endTransaction();
                    } catch (Exception e) {
                        Logger.i(e.getMessage());
                    }
                }
            }
        }
        Logger.v("MCS-statistics", "queryLatestUploadData finish .beanList size =" + beanList.size());
        return beanList;
    }

    /**
     * Returns up to 20 stored beans, highest _id first, regardless of age. With rows _id 1 to 50
     * stored, ids 50 down to 31 are returned. An empty table or an early failure gives an empty
     * list, and a failure partway gives the beans read so far.
     */
    public static LinkedList<McsStatBean> readMcsStatLog(Context context) {
        Logger.v("MCS-statistics", "readMcsStatLog");
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        LinkedList<McsStatBean> beanList = new LinkedList<>();

        synchronized (mLockObject) {
            try {
                sqLiteDatabase = DatabaseHelper.getSQLiteDatabase(context);
                sqLiteDatabase.beginTransaction();
                // No limit is passed to this query. The MAXIMUM_COMMON_LOG_IN_HTTP_PACKAGE cap is
                // applied by the loop condition instead.
                cursor = sqLiteDatabase.query(DBConstants.TABLE_MCS_STAT_LOG, null, null, null, null, null, DBConstants.COL_ID + " desc");
                if (cursor != null && cursor.moveToFirst()) {
                    beanList = new LinkedList<>();
                    int count = 0;
                    do {
                        McsStatBean bean = McsStatBean.switchCursor2Bean(context, cursor);
                        beanList.add(bean);
                        count++;
                        Logger.v("MCS-statistics", "readMcsStatLog " + cursor.getInt(cursor.getColumnIndex(DBConstants.COL_ID)));
                    } while (cursor.moveToNext() && count < MAXIMUM_COMMON_LOG_IN_HTTP_PACKAGE);
                }
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.e("MCS-statistics", e);
            } finally {
                // The cursor is closed before the transaction ends. closeCursor swallows its own
                // errors, so endTransaction still runs.
                closeCursor(cursor);
                if (sqLiteDatabase != null) {
                    try {
                        sqLiteDatabase.endTransaction();
                    } catch (Exception e) {
                        Logger.d(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }
        Logger.v("MCS-statistics", "readMcsStatLog finish .beanList size =" + beanList.size());
        return beanList;
    }
}
