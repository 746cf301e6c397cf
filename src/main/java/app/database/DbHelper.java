/*
 * Static helpers run queries, inserts, updates, deletes and counts against the SQLiteDatabase
 * returned by DatabaseHelper.getInstance(). Every method here that touches the database does so
 * inside synchronized (LOCK), so calls from different threads run one at a time. Most methods
 * first call logStackIfNeeded and check the table name. They turn exceptions into a sentinel
 * result (-1, false, 0 or a null cursor) instead of throwing. Query methods hand an open Cursor to
 * the caller, who must close it, for example with closeCursor; countRows reads and closes its own
 * cursor.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.log.McsLog;
import app.notification.StringLogHelper;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;

public class DbHelper {
    public static final String TAG = "k";
    public static final int INVALID = -1;
    /**
     * Shared monitor held around each database operation in this class, keeping one operation at a
     * time on the shared connection.
     */
    public static final Object LOCK = new Object();

    public static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance().getDatabase();
    }

    /**
     * Null or already closed cursors are skipped, and an exception from close is only logged, so
     * callers can invoke this from finally blocks without extra checks.
     */
    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("closeCursor--Exception");
            }
        }
    }

    /**
     * The db argument is not used; only the cursor is closed and the database stays open.
     */
    public static void closeDatabaseCursor(SQLiteDatabase db, Cursor cursor) {
        closeCursor(cursor);
    }

    /**
     * Passing -1 makes limitClause return an empty string, so the whole table is read.
     */
    public static Cursor queryAll(Context context, String tableName) {
        return queryInternal(context, tableName, null, null, true, -1);
    }

    /**
     * A limit of zero or less behaves like queryAll.
     */
    public static Cursor queryWithLimit(Context context, String tableName, int limit) {
        return queryInternal(context, tableName, null, null, true, limit);
    }

    /**
     * The selection goes to DbCommonUtil.buildEqualsWhere; if that yields null, the method returns
     * null without querying.
     */
    public static Cursor queryByValues(Context context, String tableName, ContentValues selection) {
        return queryInternal(context, tableName, null, selection, false, -1);
    }

    public static Cursor queryByColumns(Context context, String tableName, String[] columns,
                                        ContentValues selection) {
        return queryInternal(context, tableName, columns, selection, false, -1);
    }

    /**
     * Queries the table. If {@code selectAll} is true no where clause is used;
     * otherwise one is built from {@code selection}.
     */
    public static Cursor queryInternal(Context context, String tableName, String[] columns,
                                       ContentValues selection, boolean selectAll, int limit) {
        logStackIfNeeded();
        // An empty or null table name returns null before the lock is taken.
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        WhereClause where = null;
        // where stays null on the selectAll path, which is why the query below picks a null clause
        // and null args by the same flag instead of reading where.
        if (!selectAll) {
            where = DbCommonUtil.buildEqualsWhere(selection);
            if (where == null) {
                return null;
            }
        }
        Cursor cursor = null;
        // The Cursor is returned open; a query exception leaves it null, so callers must handle
        // null as well as close the result.
        synchronized (LOCK) {
            try {
                cursor = getDatabase().query(tableName, columns,
                        selectAll ? null : where.clause,
                        selectAll ? null : where.args,
                        null, null, null,
                        limitClause(limit));
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.errorWithLineTag("getRevokeMessageIdList--Exception :" + e.toString());
                }
            }
        }
        return cursor;
    }

    /**
     * Example: 20 gives "20"; 0 or -1 gives "", which SQLiteDatabase.query treats as no LIMIT.
     */
    public static String limitClause(int limit) {
        if (limit > 0) {
            return String.valueOf(limit);
        }
        return "";
    }

    // Intentionally does nothing.
    public static void onDatabaseReady(SQLiteDatabase db) {

    }

    /**
     * The statement run is whatever DbCommonUtil.buildUpdateSql builds from the table, key column,
     * key value and values, executed through execSQL.
     */
    public static boolean insertContent(Context context, String tableName, String keyColumn,
                                        String keyValue, ContentValues values) {
        logStackIfNeeded();
        // Missing values or an empty key column or key value returns true without writing, so
        // callers see success for a no-op.
        if (values == null || values.isEmpty() || TextUtils.isEmpty(keyColumn)
                || TextUtils.isEmpty(keyValue)) {
            return true;
        }
        boolean success = false;
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = getDatabase();
                String sql = DbCommonUtil.buildUpdateSql(tableName, keyColumn, keyValue, values);
                db.execSQL(sql);
                success = true;
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, e.getMessage());
                }
                success = false;
            }
        }
        return success;
    }

    public static int insertRowInTransaction(Context context, String tableName, ContentValues values) {
        logStackIfNeeded();
        if (TextUtils.isEmpty(tableName) || values == null || values.isEmpty()) {
            return -1;
        }

        long result = -1;
        SQLiteDatabase db = null;
        synchronized (LOCK) {
            try {
                db = getDatabase();
                // The insert runs in its own transaction; endTransaction in the finally block
                // commits only when setTransactionSuccessful was reached, and otherwise rolls
                // back.
                db.beginTransaction();
                result = db.insert(tableName, null, values);
                db.setTransactionSuccessful();
                // insert returns the new row ID or -1, and a positive row ID is collapsed to 1, so
                // the result is 1 after a normal insert and -1 for rejected input or a failed
                // insert.
                if (result > 0) {
                    result = 1;
                }
            } catch (Exception e) {
                McsLog.errorWithLineTag("addDataToDB--Exception");
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        McsLog.errorWithLineTag("addDataToDB--endTransaction--Exception");
                    }
                }
            }
        }
        return (int) result;
    }

    public static boolean updateRows(String tableName, ContentValues values, String[] whereColumns,
                                     String[] whereArgs) {
        logStackIfNeeded();
        // Each whereColumns entry pairs by position with the whereArgs entry at the same index, so
        // both arrays must be non-empty and of equal length; otherwise false is returned with no
        // update.
        if (values == null || whereColumns.length == 0 || whereArgs.length == 0) {
            return false;
        }
        if (whereColumns.length != whereArgs.length) {
            return false;
        }
        boolean success = false;
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = getDatabase();
                // The clause comes from DbCommonUtil.buildAndWhereClause; the count of changed
                // rows is discarded, so true only means update did not throw, even when no row
                // matched.
                String where = DbCommonUtil.buildAndWhereClause(whereColumns);
                db.update(tableName, values, where, whereArgs);
                success = true;
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, e.getMessage());
                }
            }
        }
        return success;
    }

    /**
     * Returns the row count from SQLiteDatabase.update, or -1 for an empty table name or when
     * update throws; the caller supplies a raw where clause and its args.
     */
    public static int updateForProvider(String tableName, ContentValues values,
                                        String whereClause, String[] whereArgs) {
        logStackIfNeeded();
        if (TextUtils.isEmpty(tableName)) {
            return -1;
        }
        int updateCount = -1;
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = getDatabase();
                updateCount = db.update(tableName, values, whereClause, whereArgs);
            } catch (Exception e) {
                McsLog.errorWithLineTag("updateTableContentByConditionsForProvider--Exception :"
                        + e.toString());
            }
        }
        return updateCount;
    }

    /**
     * Deletes every row of the table with no condition; failures are logged and not reported to
     * the caller.
     */
    public static void deleteAllInTable(Context context, String tableName) {
        logStackIfNeeded();
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = getDatabase();
                String sql = " delete from " + tableName;
                db.execSQL(sql);
            } catch (Exception e) {
                McsLog.errorWithLineTag("deleteMessageInTableByMessageID--Exception");
            }
        }
    }

    public static int deleteRowsForProvider(String tableName, String whereClause,
                                            String[] whereArgs) {
        logStackIfNeeded();
        if (TextUtils.isEmpty(tableName)) {
            return -1;
        }
        // The log joins the args with commas through joinArgs, so a null array prints as length 0
        // with an empty list.
        if (McsLog.isLogEnabled()) {
            McsLog.info("deleteTableContentByConditionsForProvider tableName:" + tableName
                    + ",selection:" + whereClause + ",selectionArgs length:"
                    + (whereArgs != null ? whereArgs.length : 0) + ",selectionArgs:"
                    + joinArgs(whereArgs));
        }
        // -1 marks both an empty table name and a failed delete; otherwise the deleted row count
        // is returned.
        int effectRow = -1;
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = getDatabase();
                effectRow = db.delete(tableName, whereClause, whereArgs);
            } catch (Exception e) {
                if (McsLog.logEnabled) {
                    McsLog.errorWithLineTag("deleteTableContentByConditionsForProvider--Exception :"
                            + e.toString());
                }
            }
        }
        return effectRow;
    }

    public static boolean deleteRows(Context context, String tableName, String whereClause,
                                     String[] whereArgs) {
        logStackIfNeeded();
        synchronized (LOCK) {
            if (McsLog.isLogEnabled()) {
                McsLog.info("deleteMessageInTableByArgs-table:" + tableName);
            }
            // Throwables that are not exceptions count as success.
            try {
                try {
                    // The deleted row count is ignored, so true is returned even when nothing
                    // matched; false comes only from an Exception thrown by delete.
                    getDatabase().delete(tableName, whereClause, whereArgs);
                } catch (Exception e) {
                    if (McsLog.logEnabled) {
                        McsLog.errorWithLineTag("deleteMessageInTableByArgs--Exception" + e.toString());
                    }
                    return false;
                }
            } catch (Throwable e) {
                return true;
            }
            return true;
        }
    }

    /**
     * Deletes rows where {@code column} IN ( ... ) built from {@code keyList}.
     */
    public static int deleteWhereInList(Context context, String tableName, String column,
                                        List<String> keyList) {
        // Maps the boolean from deleteWhereIn to 1 or -1; a null or empty key list still yields 1,
        // because no delete is tried and deleteWhereIn returns true.
        return deleteWhereIn(context, tableName, column, keyList) ? 1 : -1;
    }

    public static boolean deleteWhereIn(Context context, String tableName, String column,
                                        List<String> keyList) {
        logStackIfNeeded();
        synchronized (LOCK) {
            if (McsLog.isLogEnabled()) {
                McsLog.info("deleteMessageInTableByArgs-table:" + tableName);
            }
            // Throwables that are not exceptions count as success.
            try {
                try {
                    // A null or empty list skips the delete and falls through to return true.
                    if (keyList != null && keyList.size() != 0) {
                        StringBuffer keySb = new StringBuffer();
                        // One placeholder per key: keys [a, b] give "?,?,", and the next steps
                        // wrap and trim that into "(?,?)" so the keys bind in list order.
                        for (String key : keyList) {
                            keySb.append("?,");
                        }
                        if (!TextUtils.isEmpty(keySb.toString())) {
                            keySb.insert(0, "(");
                            keySb.deleteCharAt(keySb.length() - 1);
                            keySb.append(")");
                            if (McsLog.logEnabled) {
                                McsLog.debug("deleteMessageInTableByArgs ids : " + keyList);
                            }
                            // For table t and column id this runs "delete from t where id in
                            // (?,?)" with the list elements as bind values.
                            String sql = "delete from " + tableName + " where " + column + " in "
                                    + keySb.toString();
                            getDatabase().execSQL(sql, keyList.toArray());
                            if (McsLog.logEnabled) {
                                McsLog.debug("deleteMessageInTableByArgs success");
                            }
                        }
                    }
                } catch (Exception e) {
                    if (McsLog.logEnabled) {
                        McsLog.errorWithLineTag("deleteMessageInTableByArgs--Exception" + e.toString());
                    }
                    return false;
                }
            } catch (Throwable e) {
                return true;
            }
            return true;
        }
    }

    public static int deleteByValues(String tableName, ContentValues values) {
        logStackIfNeeded();
        if (TextUtils.isEmpty(tableName)) {
            return -1;
        }
        int deleteCount = -1;
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = getDatabase();
                // The equality clause and its args come from DbCommonUtil.buildEqualsWhere; an
                // exception while building or deleting leaves the result at -1.
                WhereClause where = DbCommonUtil.buildEqualsWhere(values);
                int row = db.delete(tableName, where.clause, where.args);
                McsLog.info("deleteMessageInTableByMessageID,table=" + tableName + " , row=" + row);
                deleteCount = row;
            } catch (Exception e) {
                McsLog.errorWithLineTag("deleteMessageInTableByMessageID--Exception");
            }
        }
        return deleteCount;
    }

    /**
     * Reads the column from the "conditionName" string and the keys from the "conditionValues"
     * string list. Returns 1 only when both are present and deleteWhereIn succeeds. Returns -1 for
     * a null bundle, an empty table name, an empty column or an empty key list.
     */
    public static int deleteByBundle(Context context, String tableName, Bundle keyBundle) {
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("deleteMessageInTableByArgs:", tableName, TAG);
        }
        if (keyBundle == null) {
            return -1;
        }
        if (TextUtils.isEmpty(tableName)) {
            return -1;
        }
        String key = keyBundle.getString("conditionName", "");
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        List<String> keyList = keyBundle.getStringArrayList("conditionValues");
        if (keyList != null && keyList.size() > 0
                && deleteWhereIn(context, tableName, key, keyList)) {
            return 1;
        }
        return -1;
    }

    /**
     * Passes the caller's selection, order and limit straight to SQLiteDatabase.query; the result
     * is null for an empty table name or on exception, else an open cursor the caller must close.
     */
    public static Cursor queryConditionalForProvider(Context context, String tableName,
                                                     String[] columns, String selection,
                                                     String[] selectionArgs, String orderBy,
                                                     String limit) {
        logStackIfNeeded();
        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("queryConditionalTableContentForProvider() : tableName:").append(tableName)
                            .append(",selection:").append(selection).append(",selectionArgs:"),
                    joinArgs(selectionArgs), TAG);
        }
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        Cursor cursor = null;
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = getDatabase();
                cursor = db.query(tableName, columns, selection, selectionArgs, null, null, orderBy,
                        limit);
            } catch (Exception e) {
                if (McsLog.logEnabled) {
                    McsLog.errorWithLineTag("queryConditionalTableContentForProvider--Exception :"
                            + e.toString());
                }
            }
        }
        return cursor;
    }

    public static Cursor queryCountForProvider(String tableName, String whereClause, String[] whereArgs) {
        logStackIfNeeded();
        if (McsLog.isLogEnabled()) {
            McsLog.info("queryTableCountByArgsForProvider-table:" + tableName + " whereClause "
                    + whereClause + " argValues :" + joinArgs(whereArgs));
        }
        Cursor cursor = null;
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = getDatabase();
                // Example: table t with clause "a=?" gives "select count(*) from t where a=?", and
                // an empty clause drops the where part; the count sits in column 0 of the returned
                // open cursor, which the caller reads and closes.
                StringBuilder query = new StringBuilder("select count(*) from ");
                query.append(tableName).append(
                        TextUtils.isEmpty(whereClause) ? "" : " where " + whereClause);
                cursor = db.rawQuery(query.toString(), whereArgs);
            } catch (Exception e) {
                McsLog.errorWithLineTag(
                        "queryTableCountByArgsForProvider--Exception" + e.getMessage());
            }
        }
        return cursor;
    }

    /**
     * Counts rows whose where clause joins {@code key + separator + value} for each
     * entry with " and ".
     */
    public static long countRowsByArgs(Context context, String tableName, ContentValues values,
                                       String separator) {
        // Throwables that are not exceptions count as zero rows.
        try {
            try {
                // Example with separator "=": entries status=1 and tag=null build "status=? and
                // tag=null" with args ["1"], joined in valueSet iteration order.
                StringBuffer whereSb = new StringBuffer();
                List<String> whereArgs = new ArrayList<String>();
                if (values != null) {
                    Set<Map.Entry<String, Object>> entries = values.valueSet();
                    if (entries != null) {
                        Iterator<Map.Entry<String, Object>> it = entries.iterator();
                        int i = 0;
                        while (it.hasNext()) {
                            Map.Entry<String, Object> entry = it.next();
                            // i counts the entries already written, so " and " goes only between
                            // terms.
                            if (i != 0) {
                                whereSb.append(" and ");
                            }
                            Object value = entry.getValue();
                            // A null value is written into the clause as the literal null and gets
                            // no bind arg, which keeps placeholders and args aligned.
                            if (value == null) {
                                whereSb.append(entry.getKey() + separator + "null");
                            } else {
                                whereSb.append(entry.getKey() + separator + "?");
                                whereArgs.add(String.valueOf(value));
                            }
                            i++;
                        }
                    }
                }
                // With no values the clause is empty and countRows counts the whole table; an
                // empty arg list is passed as null.
                return countRows(context, tableName, whereSb.toString(),
                        whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]));
            } catch (Exception e) {
                McsLog.errorWithLineTag("getTableCountByArgs--Exception" + e.getMessage());
                return 0;
            }
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * Count rows with preset where-clause string.
     */
    public static long countRows(Context context, String tableName, String whereClause,
                                 String[] whereArgs) {
        logStackIfNeeded();
        // -1 only for an empty table name; a query exception or a cursor with no first row returns
        // 0.
        if (TextUtils.isEmpty(tableName)) {
            return -1;
        }
        synchronized (LOCK) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getDatabase();
                StringBuilder query = new StringBuilder("select count(*) from ");
                query.append(tableName).append(
                        TextUtils.isEmpty(whereClause) ? "" : " where " + whereClause);
                cursor = db.rawQuery(query.toString(), whereArgs);
                // count(*) without grouping yields one row, and its column 0 holds the count.
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.errorWithLineTag("getTableCountByArgs--Exception" + e.getMessage());
                }
            } finally {
                // Runs even on the early return above, so the cursor is closed before the count
                // leaves the lock.
                closeCursor(cursor);
            }
            return 0;
        }
    }

    /**
     * Example: ["a","b"] gives "a,b", because the trailing comma is removed once at least one
     * element was appended; null or empty gives "", and a null element prints as "null".
     */
    public static String joinArgs(String[] args) {
        StringBuilder sb = new StringBuilder();
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                sb.append(args[i]);
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static boolean isMainThread() {
        // True when the calling thread's Looper is the main Looper; a thread without a Looper gets
        // false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Called at the start of most helpers here. When logging is on and the caller is on the main
     * thread, each frame of the current stack is logged as a warning, showing which code ran
     * database work on that thread.
     */
    public static void logStackIfNeeded() {
        if (McsLog.isLogEnabled() && isMainThread()) {
            McsLog.warn("--printStackIfNeed--");
            StackTraceElement[] stackArray = Thread.currentThread().getStackTrace();
            for (StackTraceElement element : stackArray) {
                McsLog.warn(element.toString());
            }
        }
    }
}
