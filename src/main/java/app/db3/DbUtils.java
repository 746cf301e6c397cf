/*
 * Static helpers run every read and write against the message database returned by
 * MessageDbHelper.getSafeDatabase(), each inside a synchronized block on the shared static LOCK,
 * so calls from different threads are serialized. Failures are caught and logged, and the method
 * returns a sentinel result instead of throwing: false, -1, 0 or a null cursor. Query methods
 * return an open Cursor that the caller owns and must release through closeCursor or
 * releaseCursor. Where clauses are either passed in as raw SQL with arguments, or built from
 * ContentValues by buildWhereClause here or by DbCommonUtil.
 */
package app.db3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.data.StringConcatUtil;

import app.database.WhereClause;

import app.database.DbCommonUtil;

import app.log.McsLog;

import com.heytap.mcs.addition.deepthinker.StringLogAppender;

/**
 * 数据库操作类
 */
public class DbUtils {
    public static final String TAG = "b";
    /**
     * Passed as limitCount to mean no limit, since limitToString turns any value not above zero
     * into an empty string.
     */
    public static final int UNSET = -1;
    /**
     * Guards every database call in this class. It is a different object from MessageDbHelper's
     * own LOCK, which only covers opening the database.
     */
    public static final Object LOCK = new Object();

    public static void prepareDatabase(SQLiteDatabase database) {
        //no impl.
    }

    /**
     * 关闭游标
     *
     * @param cursor 游标
     */
    public static void closeCursor(Cursor cursor) {
        // Null and already closed cursors are skipped, and any exception from close is swallowed
        // and only logged, so this can sit in finally blocks without replacing the method's
        // result.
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
     * 释放游标
     *
     * @param database database
     * @param cursor   游标
     */
    public static void releaseCursor(SQLiteDatabase database, Cursor cursor) {
        closeCursor(cursor);
    }


    /**
     * 使用传入的键值对的列名和操作符构建查询条件
     *
     * @param values   键值对参数
     * @param operator 列名与参数之间的操作符
     * @return 构建的where 语句和参数
     */
    public static WhereClause buildWhereClause(ContentValues values, String operator) {
        // A null or empty ContentValues yields null rather than an empty clause, and the query
        // callers treat null as a reason to return no cursor.
        int valueSize = values == null ? 0 : values.size();
        if (valueSize <= 0) {
            return null;
        }
        StringBuilder whereBuilder = new StringBuilder();

        WhereClause whereClause = new WhereClause(0);
        // Sized for every key up front; the array is cut down below if some keys were skipped.
        String[] args = new String[valueSize];
        Iterator<String> keys = values.keySet().iterator();
        int i = 0;
        while (keys.hasNext()) {
            String key = keys.next();
            // Empty keys are skipped without advancing i, so they take no slot in args and add no
            // " and " separator.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (i > 0) {
                whereBuilder.append(" and ");
            }
            // The operator is appended directly after the column name, so "=" gives "col= ? "
            // while a word operator needs its own surrounding spaces. Example: {a=1, b=2} with "="
            // builds "a= ?  and b= ? " with args ["1","2"], in the iteration order of the
            // ContentValues keys.
            whereBuilder.append(key)
                    .append(operator)
                    .append(" ? ");
            // getAsString turns non-string values into their text form, because selection
            // arguments bind as strings.
            args[i++] = values.getAsString(key);
        }

        whereClause.clause = whereBuilder.toString();
        // If keys were skipped, args is cut to the i values actually bound, so its length matches
        // the number of placeholders. If every key was empty, the clause is "" and args is empty.
        whereClause.args = i < valueSize ? Arrays.copyOf(args, i) : args;
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "constructWhereClauseByContentValuesWithCustomizeLogicOperator() begin :" + whereBuilder.toString());
        }
        return whereClause;
    }

    /**
     * 删除表内所有数据
     *
     * @param table 表名
     */
    public static boolean deleteAllRows(String table) {
        // An empty table name is rejected before the database or the lock is touched.
        if (TextUtils.isEmpty(table)) {
            return false;
        }
        synchronized (LOCK) {
            try {
                // A null where clause deletes every row. The count is only logged, so true is
                // returned even when the table was already empty.
                int rowsAffected = getDatabase().delete(table, null, null);
                McsLog.infoTagged(TAG, "deleteAllTableItems--table:" + table + ",rowsAffected:" + rowsAffected);
            } catch (Exception e) {
                McsLog.errorTagged(TAG, "deleteAllTableItems--Exception");
                // Any failure, including a null database handle, ends in false.
                return false;
            }
        }
        return true;
    }

    /**
     * 根据消息ID集合删除表内对应的消息数据
     *
     * @param context 上下文
     * @param table   表名
     * @param ids     需要删除的消息ID集合
     * @return 是否删除成功
     */
    public static boolean deleteMessagesByIds(Context context, String table, String columnName, List<String> ids) {
        // Starts as true, so a null or empty id list returns true without running any statement.
        boolean isSuccess = true;
        synchronized (LOCK) {
            if (McsLog.isLogEnabled()) {
                McsLog.info("deleteMessageInTableByArgs-table:" + table);
            }
            try {
                if (ids != null && ids.size() != 0) {
                    StringBuffer params = new StringBuffer();
                    // Each id is wrapped in single quotes with a trailing comma, and
                    // String.valueOf turns a null id into the text null. Example: ["a", "b'c"]
                    // gives 'a','b''c', which the next block wraps into ('a','b''c').
                    for (String id : ids) {
                        // 转义单引号，避免拼接进 SQL 的 id 破坏语句
                        params.append("'" + String.valueOf(id).replace("'", "''") + "'" + ",");
                    }
                    if (!TextUtils.isEmpty(params.toString())) {
                        // Adds the opening parenthesis, drops the trailing comma left by the loop,
                        // then closes the list.
                        params.insert(0, "(");
                        params.deleteCharAt(params.length() - 1);
                        params.append(")");
                        if (McsLog.logEnabled) {
                            McsLog.debug("deleteMessageInTableByArgs ids : " + params.toString());
                        }
                        // Table and column names are concatenated as given, so they must be plain
                        // identifiers supplied by code; only the ids are quoted.
                        String deleteSql = "delete from " + table + " where " + columnName + " in " + params.toString();
                        getDatabase().execSQL(deleteSql);
                        if (McsLog.logEnabled) {
                            McsLog.debug("deleteMessageInTableByArgs success");
                        }
                    }
                }
            } catch (Exception e) {
                if (McsLog.logEnabled) {
                    McsLog.errorWithLineTag("deleteMessageInTableByArgs--Exception" + e.toString());
                }
                // Any exception from building or executing the statement turns the result into
                // false.
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 根据消息的argValues 过滤删除消息，使用提供的 WhereClause
     *
     * @param context     上下文
     * @param table       表名称
     * @param whereClause where条件
     * @param argValues   参数
     * @return 是否删除成功
     */
    public static boolean deleteMessagesByArgs(Context context, String table, String whereClause, String[] argValues) {
        if (TextUtils.isEmpty(table)) {
            return false;
        }
        boolean result = false;
        if (McsLog.isLogEnabled()) {
            McsLog.info("deleteMessageInTableByArgs-table:" + table);
        }
        synchronized (LOCK) {
            try {
                // A null whereClause deletes every row. The result only reports that no exception
                // was thrown, not how many rows were removed.
                getDatabase().delete(table, whereClause, argValues);
                result = true;
            } catch (Exception e) {
                if (McsLog.logEnabled) {
                    McsLog.errorWithLineTag("deleteMessageInTableByArgs--Exception" + e.toString());
                }
            }
        }
        return result;
    }

    /**
     * 删除多条消息，根据表明 , 消息ID 删除相应的消息
     *
     * @param context      context
     * @param table        表名
     * @param messageIdMap 包含消息id的列表， key 为对用的列名称
     * @param operator     操作符
     * @return 影响的行数
     */
    public static int deleteMessagesByMessageId(Context context, String table, ContentValues messageIdMap, String operator) {
        if (TextUtils.isEmpty(table)) {
            // -1 marks an empty table name here and a caught exception below; otherwise the method
            // returns the count from delete.
            return -1;
        }
        int rows = -1;
        synchronized (LOCK) {
            try {
                SQLiteDatabase database = getDatabase();
                WhereClause whereClause;
                // Only an exact NOT_EQUALS match selects the not-equals builder. EQUALS, any other
                // value and null all fall back to the equals builder.
                if (QueryOperators.EQUALS.equals(operator)) {
                    whereClause = DbCommonUtil.buildEqualsWhere(messageIdMap);
                } else if (QueryOperators.NOT_EQUALS.equals(operator)) {
                    whereClause = DbCommonUtil.buildNotEqualsWhere(messageIdMap);
                } else {
                    whereClause = DbCommonUtil.buildEqualsWhere(messageIdMap);
                }
                // delete returns the number of rows removed, so 0 means nothing matched.
                rows = database.delete(table, whereClause.clause, whereClause.args);
                McsLog.info("deleteMessageInTableByMessageID,table=" + table + " , row=" + rows);
            } catch (Exception e) {
                McsLog.errorWithLineTag("deleteMessageInTableByMessageID--Exception");
            }
        }
        return rows;
    }

    /**
     * 分页参数
     *
     * @param limitCount 条数上限
     * @return 大于0时为其字符串，否则为空字符串
     */
    public static String limitToString(int limitCount) {
        // Example: 20 gives "20", while 0 or UNSET (-1) give "", which SQLiteDatabase.query treats
        // as no LIMIT clause.
        return limitCount > 0 ? String.valueOf(limitCount) : "";
    }

    /**
     * 返回表中消息个数
     *
     * @param context   上下文
     * @param table     表名
     * @param whereSql  where 后面字符串
     * @param argValues 传入的条件参数
     * @return 消息个数
     */
    public static long getTableCount(Context context, String table, String whereSql, String[] argValues) {
        if (McsLog.isLogEnabled()) {
            McsLog.info("getTableCountByArgs-table:" + table);
        }
        synchronized (LOCK) {
            Cursor cursor = null;
            try {
                // whereSql is placed after " where " as it is and its ? placeholders bind
                // argValues in order. An empty whereSql counts the whole table.
                String whereClause = TextUtils.isEmpty(whereSql) ? "" : " where " + whereSql;
                String sql = "select count(*) from " + table + whereClause;
                cursor = getDatabase().rawQuery(sql, argValues);
                // count(*) without grouping yields exactly one row, so this check only guards
                // against an unexpectedly empty cursor.
                if (!cursor.moveToFirst()) {
                    return 0;
                }
                return cursor.getLong(0);
            } catch (Exception e) {
                if (McsLog.logEnabled) {
                    McsLog.errorWithLineTag("getTableCountByArgs--Exception" + e.getMessage());
                }
            } finally {
                // The finally block closes the cursor before either return value leaves the
                // method, so the caller never receives it.
                closeCursor(cursor);
            }
        }
        // Reached only after an exception, so 0 also stands for a failed count.
        return 0;
    }

    public static SQLiteDatabase getDatabase() {
        // Goes through the helper singleton on every call, which opens the database on first use.
        // If opening failed, the result is null, and the callers' catch blocks turn the resulting
        // exception into their failure value.
        return MessageDbHelper.getInstance().getSafeDatabase();
    }

    /**
     * 添加数据到数据库
     *
     * @param context 上下文
     * @param table   表名
     * @param itemcv  需要入库的数据
     * @return 成功返回 1，失败返回 -1
     */
    public static int addDataToDb(Context context, String table, ContentValues itemcv) {
        // A missing table name or empty values are rejected before any transaction starts.
        if (TextUtils.isEmpty(table) || itemcv == null || itemcv.isEmpty()) {
            return -1;
        }
        synchronized (LOCK) {
            long id = -1;
            SQLiteDatabase database = null;
            try {
                database = DbUtils.getDatabase();
                database.beginTransaction();
                // insert signals failure by returning -1 rather than throwing, so the row id is
                // collapsed to 1 for success or -1 for failure instead of being returned.
                id = database.insert(table, null, itemcv);
                database.setTransactionSuccessful();
                id = id == -1 ? -1 : 1;
            } catch (Exception e) {
                McsLog.errorWithLineTag("addDataToDB--Exception");
            } finally {
                // endTransaction runs in finally so the transaction is closed on every path. If
                // setTransactionSuccessful was not reached, the insert is rolled back.
                try {
                    if (database != null) {
                        database.endTransaction();
                    }
                } catch (Exception e2) {
                    McsLog.errorWithLineTag("addDataToDB--endTransaction--Exception");
                }
            }
            // id stays -1 when an exception skipped the assignments above.
            return (int) id;
        }
    }

    /**
     * 添加数据到数据库
     *
     * @param table   表名
     * @param itemcv  需要入库的数据
     * @return 成功返回 1，失败返回 -1
     */
    public static int insertOrReplaceDataToDb(String table, ContentValues itemcv) {
        if (TextUtils.isEmpty(table) || itemcv == null || itemcv.isEmpty()) {
            return -1;
        }
        synchronized (LOCK) {
            long id = -1;
            SQLiteDatabase database = null;
            try {
                database = DbUtils.getDatabase();
                database.beginTransaction();
                // CONFLICT_REPLACE removes any existing row that clashes on a unique or primary
                // key and inserts the new one in its place.
                id = database.insertWithOnConflict(table, null, itemcv, SQLiteDatabase.CONFLICT_REPLACE);
                database.setTransactionSuccessful();
                // The row id from the insert is overwritten with 1, so only an exception makes
                // this method return -1.
                id = 1;
            } catch (Exception e) {
                McsLog.errorWithLineTag("addDataToDB--Exception");
            } finally {
                try {
                    if (database != null) {
                        database.endTransaction();
                    }
                } catch (Exception e2) {
                    McsLog.errorWithLineTag("addDataToDB--endTransaction--Exception");
                }
            }
            return (int) id;
        }
    }

    /**
     * Builds log text only. Example: ["a","b"] gives "a,b", a null element prints as null, and a
     * null or empty array gives "".
     */
    public static String joinArgs(String[] args) {
        StringBuilder builder = new StringBuilder();
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                builder.append(args[i]).append(",");
            }
            // Removes the trailing comma left by the loop.
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public static Cursor queryTable(Context context, String table) {
        // isUpdate true skips the where clause, so every row and column of the table is returned,
        // with no limit.
        return queryTableInternal(context, table, null, null, true, UNSET);
    }


    public static Cursor queryTableByValues(Context context, String table, ContentValues matchesAnd) {
        // Needs a non-empty matchesAnd. Each pair becomes an equality test built by DbCommonUtil,
        // and all columns are returned.
        return queryTableInternal(context, table, null, matchesAnd, false, UNSET);
    }

    public static Cursor queryTableByColumns(Context context, String table, String[] columns, ContentValues matchesAnd) {
        // Same as queryTableByValues, except only the given columns are returned, or all of them
        // when columns is null.
        return queryTableInternal(context, table, columns, matchesAnd, false, UNSET);
    }

    /**
     * 查询消息
     *
     * @param context   上下文
     * @param table     表名
     * @param columns   需要查询的列 , null 为所有列
     * @param matchesAnd 搜索条件
     * @param isUpdate  是否查询表内所有数据
     * @param limitCount 每页展示条数
     * @return 查询出来的数据库对象
     */
    public static Cursor queryTableInternal(Context context,
                                            String table,
                                            String[] columns,
                                            ContentValues matchesAnd,
                                            boolean isUpdate,
                                            int limitCount) {
        if (TextUtils.isEmpty(table)) {
            return null;
        }
        Cursor c = null;
        // With isUpdate true no clause is built and the whole table is read. Otherwise a null
        // clause from DbCommonUtil ends the call with null instead of querying everything.
        WhereClause clause = isUpdate ? null : DbCommonUtil.buildEqualsWhere(matchesAnd);
        if (!isUpdate && clause == null) {
            return null;
        }

        synchronized (LOCK) {
            try {
                // The cursor is returned after the lock is released, so rows are read without
                // holding LOCK. A failed query leaves c null.
                c = getDatabase().query(table, columns, isUpdate ? null : clause.clause,
                        isUpdate ? null : clause.args, null, null, null, DbUtils.limitToString(limitCount));
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.errorWithLineTag("getRevokeMessageIdList--Exception :" + e.toString());
                }
            }
        }
        return c;
    }

    /**
     * 查询消息， content provider 使用
     *
     * @param context       上下文
     * @param table         表名
     * @param projections   需要查询的列 , null 为所有列
     * @param selection     where 字句
     * @param selectionArgs 搜索条件参数
     * @return 查询出来的数据库对象
     */
    public static Cursor queryConditionalTable(Context context, String table, String[] projections, String selection, String[] selectionArgs, String sortOrder, String limit) {
        if (McsLog.isLogEnabled()) {
            // The arguments are logged before the empty-table check, so rejected calls also appear
            // in the log.
            StringBuilder out = StringConcatUtil.concat("queryConditionalTableContentForProvider() : tableName:", table,
                    ",selection:", selection,
                    ",selectionArgs:");
            StringLogAppender.appendAndLog(out, joinArgs(selectionArgs), TAG);
        }
        if (TextUtils.isEmpty(table)) {
            return null;
        }
        Cursor c = null;
        synchronized (LOCK) {
            try {
                // selection, sortOrder and limit go to SQLiteDatabase.query unchanged, so their
                // format follows that API.
                c = getDatabase().query(table, projections, selection, selectionArgs, null, null, sortOrder, limit);
            } catch (Exception e) {
                if (McsLog.logEnabled) {
                    McsLog.errorWithLineTag("queryConditionalTableContentForProvider--Exception :" + e.toString());
                }
            }
        }
        return c;
    }

    /**
     * 查询消息
     *
     * @param context   上下文
     * @param table     表名
     * @param columns   需要查询的列 , null 为所有列
     * @param matches 搜索条件
     * @param isUpdate  是否查询表内所有数据
     * @param limitCount 每页展示条数
     * @return 查询出来的数据库对象
     */
    public static Cursor queryConditionalTableWithOperator(Context context,
                                                           String table,
                                                           String[] columns,
                                                           ContentValues matches,
                                                           boolean isUpdate,
                                                           int limitCount,
                                                           String operator) {
        if (TextUtils.isEmpty(table)) {
            return null;
        }
        Cursor c = null;
        // Same contract as queryTableInternal, except the clause comes from buildWhereClause with
        // the caller's operator instead of DbCommonUtil's equals builder.
        WhereClause clause = isUpdate ? null : buildWhereClause(matches, operator);
        if (!isUpdate && clause == null) {
            return null;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "queryConditionalTableContentWithOperatorNotEmpty() limit is : " + DbUtils.limitToString(limitCount));//NON-NLS
        }

        synchronized (LOCK) {
            try {
                c = getDatabase().query(table, columns, isUpdate ? null : clause.clause,
                        isUpdate ? null : clause.args, null, null, null, DbUtils.limitToString(limitCount));//NON-NLS
            } catch (Exception e) {
                if (McsLog.logEnabled) {
                    McsLog.errorWithLineTag("queryConditionalTableContentWithOperatorNotEmpty--Exception:" + e.getMessage());
                }
            }
        }
        return c;
    }

    /**
     * 查询消息， content provider 使用
     *
     * @param table     表名
     * @param selection where条件实体
     * @return 查询出来的数据库对象
     */
    public static Cursor queryTableCountForProvider(String table, String selection, String[] argValues) {
        if (McsLog.isLogEnabled()) {
            McsLog.info(StringConcatUtil.concat("queryTableCountByArgsForProvider-table:", table, " whereClause ", selection, " argValues :").append(DbUtils.joinArgs(argValues)).toString());
        }
        Cursor c = null;
        synchronized (LOCK) {
            try {
                // Builds "select * from table", adding " where " and the selection when one is
                // given, and binds argValues to its placeholders. The caller gets every column of
                // the matching rows and must close the cursor.
                String whereClause = TextUtils.isEmpty(selection) ? "" : " where " + selection;
                String sql = "select * from " + table + whereClause;
                c = getDatabase().rawQuery(sql, argValues);
            } catch (Exception e) {
                McsLog.errorWithLineTag("queryTableCountByArgsForProvider--Exception" + e.getMessage());
            }
        }
        return c;
    }

    /**
     * 使用原始 SQL 查询消息
     *
     * @param table 表名
     * @param sql   查询的语句
     * @return 查询出来的数据库对象
     */
    public static Cursor rawQueryTable(String table, String sql, String[] argValues) {
        if (McsLog.isLogEnabled()) {
            McsLog.info(StringConcatUtil.concat("queryTableDataByArgs-table:", table, " sql: ", sql, " argValues :").append(DbUtils.joinArgs(argValues)).toString());
        }
        Cursor c = null;
        synchronized (LOCK) {
            try {
                // table only appears in the log line; the statement that runs is sql itself, with
                // argValues bound to its placeholders.
                c = getDatabase().rawQuery(sql, argValues);
            } catch (Exception e) {
                McsLog.errorWithLineTag("queryTableCountByArgs--Exception" + e.getMessage());
            }
        }
        return c;
    }

    /**
     * 添加数据到数据库
     *
     * @param context 上下文
     * @param table   表名
     * @param itemcv  需要入库的数据
     * @return 数据库主键ID
     */
    public static long replaceData(Context context, String table, ContentValues itemcv) {
        if (TextUtils.isEmpty(table) || itemcv == null || itemcv.isEmpty()) {
            return -1L;
        }
        long id = -1L;
        synchronized (LOCK) {
            try {
                // replace deletes any row clashing on a unique key and inserts itemcv. It returns
                // the new row id, or -1 when SQLite rejects the row; -1 is also kept when an
                // exception was caught here.
                id = getDatabase().replace(table, null, itemcv);
            } catch (Exception e) {
                McsLog.errorWithLineTag("addDataToDB--Exception");
            }
        }
        return id;
    }

    /**
     * 更新数据 , content provider 使用
     *
     * @param table     表名
     * @param values    需要更新的键值对
     * @param selection where 语句
     * @param argValues 参数
     * @return 返回更新条数
     */
    public static int updateTableContent(String table, ContentValues values, String selection, String[] argValues) {
        if (TextUtils.isEmpty(table)) {
            return -1;
        }
        int number = -1;
        synchronized (LOCK) {
            try {
                // Returns the number of rows changed. -1 marks an empty table name or a caught
                // exception, which keeps it distinct from 0 rows matched.
                number = getDatabase().update(table, values, selection, argValues);
            } catch (Exception e) {
                McsLog.errorWithLineTag("updateTableContentByConditionsForProvider--Exception :" + e.toString());
            }
        }
        return number;
    }

    /**
     * 根据所给列名更新表
     *
     * @param table      表名
     * @param values     需要更新的键值对
     * @param columns    需要更新的列
     * @param conditions 更新条件
     */
    public static boolean updateTableByColumns(String table, ContentValues values, String[] columns, String[] conditions) {
        // columns and conditions are paired by index: conditions bind in order to the placeholders
        // of the clause built from columns, so both arrays must be non-empty and of equal length.
        if (values == null || columns.length == 0 || conditions.length == 0 || columns.length != conditions.length) {
            return false;
        }
        boolean result = false;
        synchronized (LOCK) {
            try {
                String whereClause = DbCommonUtil.buildAndWhereClause(columns);
                getDatabase().update(table, values, whereClause, conditions);
                // true means the update ran without an exception, even when no row matched.
                result = true;
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, e.getMessage());
                }
            }
        }
        return result;
    }
}
