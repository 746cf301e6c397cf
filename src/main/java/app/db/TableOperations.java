/*
 * Static helpers run inserts, updates, queries, counts and deletes against the SQLiteDatabase
 * returned by the WelsaRiaDbHelper singleton. Each getDatabase call in this class is made while
 * holding the shared static lock, so these operations never run against the database at the same
 * moment as one another. Many methods first call printStackIfNeeded to flag work on the main
 * thread, then check the table name and arguments. Most failures are caught and logged, and the
 * caller gets a sentinel (-1, false, 0 or null) instead of an exception. Query methods hand back
 * open Cursors for the caller to release through closeCursor, while the database itself stays
 * open.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import app.log3.Logger2;
import app.storage2.SqlUtils;
import app.storage2.WhereClause;
import androidx.annotation.RequiresApi;

import java.util.Iterator;
import java.util.List;

/**
 *
 * 数据库基础操作类
 *
 */

public class TableOperations  {
    /**
     * Log tag for this class; some log calls pass the same text as a literal instead of this
     * constant.
     */
    public static final String TAG = "DatabaseTableCommonApi";
    /**
     * Same value as the -1 failure result that the int-returning methods return as a literal.
     */
    public static final int RESULT_ERROR = -1;
    /**
     * One monitor for every table and every method here, so all database work through this class
     * is serialized across threads.
     */
    public static final Object lock = new Object();

    /**
     * Returns the new row ID, or -1 when tableName is empty, values is null or empty, or the
     * insert throws; SQLiteDatabase.insert also yields -1 on its own failure. For example, a row
     * that gets ID 42 returns 42.
     */
    public static int insertRow(Context context, String tableName, ContentValues values)
    {
        printStackIfNeeded();
        int result = -1;
        if (TextUtils.isEmpty(tableName))
        {
        	return result;
        }
        if ((values == null) || (values.size() <= 0)) 
        {
        	return result;
        }
        synchronized (lock) {

        	SQLiteDatabase database = null;
        	try
        	{
        		SQLiteDatabase datebase = getDatabase();
                database = datebase;
                // The insert runs in its own transaction; setTransactionSuccessful is reached only
                // if insert did not throw, so endTransaction commits on success and rolls back
                // otherwise.
                database.beginTransaction();
        		long iResult = database.insert(tableName, null, values);
                Logger2.infoWithTag(TAG, "addDataToDB--insertItemIntoTable--result:" + iResult);
                // The long row ID is narrowed to int, so an ID above Integer.MAX_VALUE would wrap
                // around.
                result =(int) iResult;
        		database.setTransactionSuccessful();
        	}
        	catch (Exception localException)
        	{
        		Logger2.errorMessage("addDataToDB--Exception");
        	}finally{
                try
                {
                    // database stays null only when getDatabase threw, in which case there is no
                    // transaction to end.
                    if (database != null) {
                        database.endTransaction();
                    }
                } catch (Exception e)
                {
                    Logger2.errorMessage("addDataToDB--endTransaction--Exception");
                }
            }
        	
        	return result;
		}
    }
    
    /**
     * Matches rows whose whereKeys columns equal the corresponding whereArgs, using the clause
     * from SqlUtils.joinWhereKeys with the args bound by position. Both arrays must be non-null
     * and of the same nonzero length. Returns true whenever update did not throw, even if no row
     * matched, because the changed-row count is discarded.
     */
    public static boolean updateRowsByKeys(String tableName, ContentValues values, String[] whereKeys, String[] whereArgs)
    {
        printStackIfNeeded();
        boolean result = false;
        if ((values == null) || (whereKeys.length == 0) || (whereArgs.length == 0) || (whereKeys.length != whereArgs.length)) {
            return false;
        }
        synchronized (lock) {
            SQLiteDatabase datebase = null;
            try
            {
                datebase = getDatabase();
            datebase.update(tableName, values, SqlUtils.joinWhereKeys(whereKeys), whereArgs);
                result = true;
            }
            catch (Exception localException)
            {
                Logger2.debugWithTag(TAG, localException.getMessage());
                result = false;
            }
            
            return result;
		}
    }
    
    /**
     * Executes the SQL that SqlUtils.buildUpdateSql builds from the table, selection, the single
     * selectionArgs string and values. Returns true when execSQL did not throw, and returns false
     * without locking if values, selection or selectionArgs is null or empty.
     */
    @RequiresApi(api = 30)
    public static boolean  insertRowBySql(Context context, String tableName, String selection, String selectionArgs, ContentValues values)
    {
        printStackIfNeeded();
        boolean result = false;

        if ((values == null) || (values.isEmpty()) || (TextUtils.isEmpty(selection)) || (TextUtils.isEmpty(selectionArgs))) {
            return false;
        }
        synchronized (lock) {
            SQLiteDatabase datebase = null;
            try
            {
                datebase = getDatabase();
            datebase.execSQL(SqlUtils.buildUpdateSql(tableName, selection, selectionArgs, values));
                result = true;
            }
            catch (Exception localException)
            {
                Logger2.warnWithTag(TAG, localException.getMessage());
                result = false;
            }
            return result;
		}
    }
    
    /**
     * Returns the number of rows changed, or -1 for an empty table name or an exception. values,
     * whereClause and whereArgs go straight to SQLiteDatabase.update, where a null whereClause
     * updates every row.
     */
    public static int updateRows(String tableName, ContentValues values, String whereClause, String[] whereArgs)
    {
        printStackIfNeeded();
        int result = -1;
        if (TextUtils.isEmpty(tableName)) {
            return result;
        }
        
        synchronized (lock) {
            try {
                result = getDatabase().update(tableName, values, whereClause, whereArgs);
            } catch (Exception localException) {
                Logger2.errorMessage("updateTableContentByConditionsForProvider--Exception :" + localException.toString());
                result = -1;
            }
            return result;
        }
    }

    /**
     * Every row and every column with no LIMIT, because -1 becomes an empty limit string.
     */
    public static Cursor queryAll(Context context, String tableName)
    {
        return queryInternal(context, tableName, null, null, true, -1);
    }

    /**
     * A limit of zero or less means no LIMIT; for example 0 gives "" while 20 gives LIMIT 20.
     */
    public static Cursor queryWithLimit(Context context, String tableName, int limit)
    {
        return queryInternal(context, tableName, null, null, true, limit);
    }

    /**
     * Every column of the rows matching the conditions SqlUtils.buildWhereClause derives from
     * values.
     */
    public static Cursor queryByValues(Context context, String tableName, ContentValues values)
    {
        return queryInternal(context, tableName, null, values, false, -1);
    }

    /**
     * Same filter as queryByValues, but returns only the given columns; null columns means all.
     */
    public static Cursor queryColumnsByValues(Context context, String tableName, String[] columns, ContentValues values)
    {
        return queryInternal(context, tableName, columns, values, false, -1);
    }

    /**
     * With queryAll set, values is ignored and no selection is passed. Otherwise the clause comes
     * from SqlUtils.buildWhereClause, and a null clause returns null before the lock is taken.
     * Returns the cursor, or null on an exception; the caller must close it.
     */
    public static Cursor queryInternal(Context context, String tableName, String[] columns, ContentValues values, boolean queryAll, int limit)
    {
        printStackIfNeeded();
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }

        WhereClause whereClause = null;
        if (!queryAll) {
            whereClause = SqlUtils.buildWhereClause(values);
            if (whereClause == null) {
                return null;
            }
        }

        Cursor cursor = null;
        synchronized (lock) {
            try {
                SQLiteDatabase database = getDatabase();
                // An empty string makes SQLiteDatabase.query add no LIMIT clause, so -1 gives an
                // unbounded query while 5 gives LIMIT 5.
                String limitStr = limitToString(limit);
                // The queryAll ternaries keep whereClause, which is null in that case, from being
                // dereferenced.
                cursor = database.query(tableName,
                        columns,
                        queryAll ? null : whereClause.whereClause,
                        queryAll ? null : whereClause.whereArgs,
                        null,
                        null,
                        null,
                        limitStr);
            } catch (Exception localException) {
                Logger2.errorMessage("getRevokeMessageIdList--Exception :" + localException.toString());
            }
            return cursor;
        }
    }

    /**
     * Passes selection, selectionArgs, sortOrder and the limit string to SQLiteDatabase.query
     * unchanged. The arguments are logged before the table name is checked. Returns null for an
     * empty table name or an exception.
     */
    public static Cursor queryConditional(Context context, String tableName, String[] columns, String selection, String[] selectionArgs, String sortOrder, String limit) {
        printStackIfNeeded();
        Logger2.debugWithTag(TAG, "queryConditionalTableContentForProvider() : tableName:" + tableName
                + ",selection:" + selection + ",selectionArgs:" + joinArgs(selectionArgs));
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        Cursor cursor = null;
        synchronized (lock) {
            try {
                SQLiteDatabase database = getDatabase();
                cursor = database.query(tableName,
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder,
                        limit);
            } catch (Exception localException) {
                Logger2.errorMessage("queryConditionalTableContentForProvider--Exception :" + localException.toString());
            }
            return cursor;
        }
    }


    /**
     * Returns a cursor over a single row whose first column holds the count, not the number
     * itself; the caller must moveToFirst, read getLong(0) and close it. The table name is not
     * checked, so an empty name makes invalid SQL, and the logged exception leaves null as the
     * result.
     */
    public static Cursor queryCount(String tableName, String selection, String[] selectionArgs)
    {
        Cursor cursor = null;
        printStackIfNeeded();
        Logger2.infoWithTag("DatabaseTableCommonApi", "queryTableCountByArgsForProvider-table:" + tableName + " whereClause " + selection + " argValues :" + joinArgs(selectionArgs));
        synchronized (lock) {
            try {
                // The where part is added only for a non-empty selection; table msg with selection
                // id=? gives "select count(*) from msg where id=?".
                String sql = "select count(*) from " + tableName + (TextUtils.isEmpty(selection) ? "" : (" where " + selection));
                cursor =  getDatabase().rawQuery(sql, selectionArgs);
            }
            catch (Exception localException)
            {
                Logger2.errorMessage("queryTableCountByArgsForProvider--Exception" + localException.getMessage());
            }
            return cursor;
        }
    }

    /**
     * Reads the column name from the "conditionName" key and the values from the "conditionValues"
     * string list, then deletes through deleteRowsIn. Returns 1 when that reports success and -1
     * for a missing bundle, table, column name or list, or a failed delete; it is not a row count.
     */
    public static int deleteRowsByArgs(Context context, String tableName,  Bundle bundle)
    {
        Logger2.debugWithTag("DatabaseTableCommonApi", "deleteMessageInTableByArgs:" + tableName);

        if (bundle == null) {
            return -1;
        }

        if (TextUtils.isEmpty(tableName)) {
            return -1;
        }

        String conditionName = bundle.getString("conditionName", "");
        if (TextUtils.isEmpty(conditionName)) {
            return -1;
        }

        List<String> conditionValues = null;
        conditionValues = bundle.getStringArrayList("conditionValues");
        if ((conditionValues == null) || (conditionValues.size() <= 0)) {
            return -1;
        }

        if (deleteRowsIn(context, tableName, conditionName, conditionValues))
        {
            return 1;
        }

        return -1;
    }


    /**
     * Returns the deleted row count from deleteRowsWhere, or -1 when SqlUtils.buildWhereClause
     * yields no clause for values.
     */
    public static int deleteRowsByValues(String tableName, ContentValues values)
    {
        int result = -1;
        WhereClause whereClause = SqlUtils.buildWhereClause(values);
        if (whereClause != null) {
            return deleteRowsWhere(tableName, whereClause.whereClause, whereClause.whereArgs);
        }
        return result;
    }

    /**
     * Returns the number of rows deleted, or -1 for an empty table name or an exception. A null
     * selection makes SQLiteDatabase.delete remove every row.
     */
    public static int deleteRowsForProvider(String tableName, String selection, String[] selectionArgs)
    {
        printStackIfNeeded();
        int result = -1;
        if (TextUtils.isEmpty(tableName)) {
            return -1;
        }
        Logger2.infoWithTag(TAG, "deleteTableContentByConditionsForProvider tableName:" + tableName + ",selection:" + selection + ",selectionArgs length:" + (selectionArgs != null ? selectionArgs.length : 0) + ",selectionArgs:" + joinArgs(selectionArgs));
        synchronized (lock) {
        try {
                SQLiteDatabase datebase = getDatabase();
                result = datebase.delete(tableName, selection, selectionArgs);
            } catch (Exception localException) {
                Logger2.errorMessage("deleteTableContentByConditionsForProvider--Exception :" + localException.toString());
                result = -1;
            }
        }
        return result;
    }

    /**
     * Same contract as deleteRowsForProvider; the deleted row count is logged after a successful
     * delete.
     */
    public static int deleteRowsWhere(String tableName, String selection, String[] selectionArgs )
    {
        printStackIfNeeded();
        int result = -1;

        if (TextUtils.isEmpty(tableName)) {
            return result;
        }

        synchronized (lock) {
            try {
                SQLiteDatabase database = getDatabase();
                result = database.delete(tableName, selection, selectionArgs);
                Logger2.infoWithTag(TAG, "deleteMessageInTableByMessageID," + "table=" + tableName + ", row=" + result);
            } catch (Exception localException) {
                Logger2.errorMessage("deleteTableItems e: " + localException);
                result = -1;
            }
        }
        return result;
    }

    /**
     * Builds "delete from T where `col` in (...)", with each value escaped by
     * DatabaseUtils.sqlEscapeString and the column quoted by quoteIdentifier. A null or empty list
     * returns true without touching the database.
     */
    public static boolean deleteRowsIn(Context context, String tableName, String columnName, List<String> columnValues)
    {
        printStackIfNeeded();
        // Errors other than exceptions are swallowed by the finally block and reported as success
        boolean result = true;
        synchronized (lock) {
            Logger2.infoWithTag(TAG, "deleteMessageInTableByArgs-table:" + tableName);
            try
            {
                if ((columnValues != null) && (columnValues.size() != 0))
                {
                    StringBuffer stringBuffer = new StringBuffer();
                    Iterator<String> iterator = columnValues.iterator();
                    while (iterator.hasNext()) {
                        // Each value becomes a quoted literal plus a comma; values a and b give
                        // 'a','b', at this point.
                        stringBuffer.append(DatabaseUtils.sqlEscapeString(String.valueOf(iterator.next())) + ",");
                    }
                    if (TextUtils.isEmpty(stringBuffer.toString())) {
                        return true;
                    }
                    stringBuffer.insert(0, "(");
                    // Drops the trailing comma after the opening parenthesis is prepended, so
                    // 'a','b', becomes ('a','b').
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    stringBuffer.append(")");
                    Logger2.debugWithTag(TAG, "deleteMessageInTableByArgs ids : " + stringBuffer.toString());
                    StringBuilder builder = new StringBuilder();
                    builder.append("delete from " + tableName);
                    builder.append(" where ");
                    builder.append(quoteIdentifier(columnName));
                    builder.append(" in ");
                    builder.append(stringBuffer.toString());
                    SQLiteDatabase database = getDatabase();
                    database.execSQL(builder.toString());
                    result = true;
                    Logger2.debugWithTag(TAG, "deleteMessageInTableByArgs success");
                }
                else
                {
                    return true;
                }
            }
            catch(Exception localException)
            {
                Logger2.errorMessage("deleteMessageInTableByArgs--Exception" + localException.toString());
                result= false;
            }finally{
                return result;
            }
        }
    }

    
    /**
     * Deletes rows matching selection with columnValues bound as its arguments. The deleted count
     * is discarded: true means delete did not throw, and false means it did.
     */
    public static boolean deleteRowsMatching(Context context, String tableName,  String selection, String[] columnValues)
    {
        // Errors other than exceptions are swallowed by the finally block and reported as success
        boolean result = true;
        printStackIfNeeded();
        synchronized (lock) {
            Logger2.infoWithTag(TAG, "deleteMessageInTableByArgs-table:" + tableName);
            try
            {
                SQLiteDatabase datebase = getDatabase();
            datebase.delete(tableName, selection, columnValues);
            result = true;
            }
            catch (Exception localException)
            {
                Logger2.errorWithTagPlain(TAG, "deleteMessageInTableByArgs--Exception" + localException.toString());
                result =  false;
            }finally{
                return result;
            }
        }
    }

    /**
     * Returns nothing, so callers cannot tell whether the delete ran; an empty table name returns
     * before taking the lock.
     */
    public static void deleteAllRows(Context context, String tableName)
    {
        printStackIfNeeded();
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        synchronized (lock) {
            try
            {
                SQLiteDatabase database = getDatabase();
                // Removes every row of the table named by tableName. Failures are only logged.
                StringBuilder sb = new StringBuilder(" delete from ").append(tableName);
                database.execSQL(sb.toString());
            }
            catch (Exception localException)
            {
                Logger2.errorMessage("deleteMessageInTableByMessageID--Exception");
            }
        }
    }

    /**
     * Returns the count itself, -1 only for an empty table name, and 0 when the query throws or
     * has no row. The finally block closes the cursor on every path, including the early returns
     * inside try.
     */
    public static long countRows(Context context, String tableName, String selection,  String[] selectionArgs)
    {
        printStackIfNeeded();
        long result = -1;
        if (TextUtils.isEmpty(tableName)) {
            return result;
        }
        Cursor cursor = null;
        result = 0;
        synchronized (lock) {
            try
            {
                SQLiteDatabase database = getDatabase();
                StringBuilder builder = new StringBuilder();
                builder.append("select count(*) from ").append(tableName);
                builder.append(TextUtils.isEmpty(selection) ? "" : (" where " + selection));
                cursor = database.rawQuery(builder.toString(), selectionArgs);
                // A count(*) query without GROUP BY yields one row, so this branch guards a cursor
                // that cannot be positioned.
                if (!cursor.moveToFirst()) {
                    return 0;
                }
                return cursor.getLong(0);
            }
            catch (Exception localException)
            {
                Logger2.errorMessage("getTableCountByArgs--Exception" + localException.getMessage());
                result = 0;
            }finally{
                closeCursor(cursor);
            }
            return result;
        }
    }

    /**
     * Returns 0 when no clause can be built from values, which callers cannot tell apart from zero
     * matching rows.
     */
    public static long countEntriesByValues(String tableName, ContentValues values)
    {
        WhereClause whereClause = SqlUtils.buildWhereClause(values);
        if (whereClause != null) {
            return countEntries(tableName, whereClause.whereClause, whereClause.whereArgs);
        }
        return 0;
    }

    /**
     * Counts through DatabaseUtils.queryNumEntries, so no cursor is left open. Returns 0 on any
     * exception, and the table name is not checked first.
     */
    public static long countEntries(String tableName,  String selection, String[] selectionsArgs)
    {
        long result = 0;
        synchronized (lock) {
            try {
                SQLiteDatabase database = getDatabase();
                result = DatabaseUtils.queryNumEntries(database, tableName, selection, selectionsArgs);
            } catch (Exception localException) {
                Logger2.errorWithTagPlain(TAG, "" + tableName + " queryNumEntries failed " + localException);
                result = 0;
            }
        }
        Logger2.debugWithTag(TAG, "queryNumEntries result: " + result);
        return result;
    }


        /**
         * Skips null and already closed cursors; an exception from close is logged, not rethrown.
         */
        public static void closeCursor(Cursor cursor)
        {
            try
            {
                if ((cursor != null) && (!cursor.isClosed())) {
                    cursor.close();
                }
            } catch (Exception localException) {
                Logger2.debugWithTag("DatabaseTableCommonApi", "closeCursor--Exception");
            }
        }

    // The shared database stays open; nothing to close here
    public static void closeDatabase(SQLiteDatabase database)
    {
    }

    /**
     * Only the cursor is closed; the database stays open, as with closeDatabase.
     */
    public static void closeDatabaseAndCursor(SQLiteDatabase database, Cursor cursor)
    {
        closeCursor(cursor);
    }

    /**
     * Doubles any backtick in the name and wraps it in backticks, so name gives `name` and a`b
     * gives `a``b`; a null name becomes `null`.
     */
    private static String quoteIdentifier(String name)
    {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    /**
     * Turns a positive limit into its decimal text and anything else into "", which the query
     * methods treat as no LIMIT.
     */
    public static String limitToString(int limit)
    {
        if (limit > 0) {
            return String.valueOf(limit);
        }
        return "";
    }

    /**
     * 是否主线程
     */
    public static boolean isMainThread()
    {
        // A thread without a Looper gets null from myLooper, which never equals the main Looper,
        // so this returns false there.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 在主线程调用时打印调用栈
     */
    public static void printStackIfNeeded()
    {
        // The stack is dumped only when Logger2.isLoggable(4) holds and the caller is on the main
        // thread. This flags database work done on the UI thread.
        if (!Logger2.isLoggable(4)) {
            return;
        }
        if (isMainThread()) {
            Logger2.warnWithTag("DatabaseTableCommonApi", "--printStackIfNeed--");
            // Every frame of the current thread is logged at warn level, one line per frame.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int length = stackTrace.length;
            int i = 0;
            while (i < length)
            {
                Logger2.warnWithTag("DatabaseTableCommonApi", stackTrace[i].toString());
                i += 1;
            }
        }
    }

    /**
     * 拼接字符
     */
        public static String joinArgs(String[] argValues)
        {
            // Joins the values with commas for log output; for example a and b give "a,b", while a
            // null or empty array gives "". Values are not escaped.
            StringBuilder sb = new StringBuilder();
            if ((argValues != null) && (argValues.length > 0))
            {
                for (int i = 0; i < argValues.length; i++)
                {
                    sb.append(argValues[i]);
                    sb.append(",");
                }
                // Removes the comma left after the last value.
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }

        /**
         * 获取数据库对象
         */
        public static SQLiteDatabase getDatabase() {

            // Fetches the database from the WelsaRiaDbHelper singleton on each call; every caller
            // here does this while holding lock.
            WelsaRiaDbHelper helper = WelsaRiaDbHelper.getInstance();
            return helper.getDatabase();
        }

}
