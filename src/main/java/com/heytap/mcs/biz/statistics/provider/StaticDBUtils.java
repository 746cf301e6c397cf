/*
 * Static helpers over the statistics SQLite database obtained from StaticDBHelper. One inserts a
 * row into the event_table_missed_insert table inside a transaction, one reads every row of a
 * given table into FailedInsertedEventBean objects, and three build and run DELETE statements. The
 * delete helpers share constructConditionStringFromContentValues, which turns a ContentValues into
 * a where-clause by joining each key directly to its value. Each public method catches database
 * exceptions and only logs them; the query and delete helpers report failure through a null, -1 or
 * false result instead of throwing.
 */
package com.heytap.mcs.biz.statistics.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.data.FailedInsertedEventBean;

import app.data.StringAppendUtil;
import app.data.StringConcatUtil;
import app.log.McsLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 统计数据库相关的的工具类
 */
public class StaticDBUtils {

    public static final String TAG = "StaticDBUtils";

    private static void closeDb(SQLiteDatabase db){
    }

    /**
     * 插入状态有问题的事件缓存库中
     * @param mContext context
     * @param contentValues 内容
     */
    public static void insertMissedEventTable(Context mContext, ContentValues contentValues) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugLogTagged(TAG,"insertMissedEventTable -- begin");
        }
        SQLiteDatabase db = null;
        try {
             db = StaticDBHelper.getInstance().getDataBase();
            // The transaction is ended in the finally block, and endTransaction commits only if
            // setTransactionSuccessful was reached, so an exception thrown by insert leaves the
            // table unchanged.
            db.beginTransaction();
            // 插入事件表
            db.insert("event_table_missed_insert", "", contentValues);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            if (McsLog.logEnabled) {
                McsLog.errorTagged(TAG,"Error Happened in insertMissedEventTable -- "  + ex.toString());
            }
        } finally {
            // endTransaction has its own try so that a failure while committing or rolling back is
            // logged and does not escape the finally block.
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception ex) {
                if (McsLog.logEnabled) {
                    McsLog.errorTagged(TAG,"Error Happened in endTransaction action:" + ex.toString());
                }
            }
            closeDb(db);
        }
    }

    /**
     * 封装查询错误插入事件DB。
     * @param tableName:表名
     * @param orderBy：排序
     * @return 返回查询到的bean集合；没有查到数据时返回null。
     */
    public static List<FailedInsertedEventBean> queryFailedEventInsertBean(String tableName, String orderBy) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugLogTagged(TAG,"queryFailedEventInsertBean -- begin");
        }
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        // list stays null until a first row is found, so an empty table, or a failure before any
        // row is read, yields null rather than an empty list.
        List<FailedInsertedEventBean> list = null;
        try {
            db = StaticDBHelper.getInstance().getDataBase();
            // Null columns, selection, groupBy and having select every column of every row;
            // orderBy is passed through as the ORDER BY text, and null leaves the order to SQLite.
            mCursor = db.query(
                    tableName,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    orderBy);
            // moveToFirst returning false means the result set is empty and the loop is skipped.
            if (mCursor.moveToFirst()) {
                list = new LinkedList<>();
                do {
                    // id
                    int id = mCursor.getInt(mCursor.getColumnIndex("id"));
                    // 某个tag
                    String logTag = mCursor.getString(mCursor.getColumnIndex("logTap"));
                    // 事件ID
                    String eventId = mCursor.getString(mCursor.getColumnIndex("eventId"));
                    // logMap
                    String logMap = mCursor.getString(mCursor.getColumnIndex("logMap"));
                    // 时间
                    long eventTime = mCursor.getLong(mCursor.getColumnIndex("eventTime"));
                    // create bean
                    FailedInsertedEventBean failedInsertedEventBean = new FailedInsertedEventBean();
                    // set
                    failedInsertedEventBean.setLogTag(logTag);
                    failedInsertedEventBean.setEventId(eventId);
                    failedInsertedEventBean.setProperties(logMap);
                    failedInsertedEventBean.setEventTime(eventTime);
                    failedInsertedEventBean.setId(id);
                    // add list
                    list.add(failedInsertedEventBean);
                } while (mCursor.moveToNext());
            }
        } catch (Exception ex) {
            if (McsLog.logEnabled) {
                McsLog.errorTagged(TAG,"Error in get failed insert event contents :" + ex.toString());
            }
        } finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception ex) {
                    if (McsLog.logEnabled) {
                        McsLog.debugLogTagged(TAG,"Error in close cursor queryFailedEventInsertBean is end . " + ex.toString());
                    }
                }
            }
            closeDb(db);
        }
        return list;
    }

    /**
     * 根据多个限制条件删除 DB中的tableName 表的内容。
     * @param tableName 表名
     * @param conditionSeparator 各个条件之间的连接符 例如 "and" "or"
     * @param conditions 具体条件：如：event_id = 'xxxx' and app_package = 'xx.xx.xx'
     * */
    public static int deleteItemsWithAmbiguousConditions(String tableName, String conditionSeparator, ContentValues conditions) {
        // Returns -1 without touching the database when there is no table name or no condition to
        // delete by.
        if (TextUtils.isEmpty(tableName) || conditions ==  null || conditions.isEmpty()) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugLogTagged(TAG, "deleteTargetItemInTable -- failed -- conditions is null or tableName is empty .");
            }
            return -1;
        }
        /*拼接删除SQL*/
        String conditionString = constructConditionStringFromContentValues(conditions, conditionSeparator);
        if (TextUtils.isEmpty(conditionString)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugLogTagged(TAG, " deleteItemsWithAmbiguousConditions failed because delete condition is empty .");
            }
            return -1;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugLogTagged(TAG, "deleteItemsWithAmbiguousConditions -- begin");
        }
        int result = -1;
        try {
            // For tableName "t" the statement becomes "delete from t where id = 3"; the condition
            // text is spliced in as built, not bound as arguments.
            String deleteSql = "delete from " + tableName + " where " + conditionString;
            // The try-with-resources block closes the database handle returned by the helper as
            // soon as execSQL finishes.
            try (SQLiteDatabase database = StaticDBHelper.getInstance().getDataBase()) {
                database.execSQL(deleteSql);
            }
            // The result is 1 on any execution that does not throw, including one that matches no
            // rows, because execSQL returns no row count.
            result = 1;
        } catch (Exception ex) {
            if (McsLog.logEnabled) {
                McsLog.debugLogTagged(TAG,  "deleteTargetItemInTable exception happened :" + ex.toString());
            }
        }
        return result;
    }

    /**
     * 删除规定表中的内容，其中条件是一个子查询
     * @param tableName 表明
     * @param conditionColumnName 表中作为删除条件的列名
     * @param selectColumns 作为子查询的规定列条件
     * @param selectConditionCombineKey  select 语句中不同where条件之间的连接条件。例如：和event_id = 'sss' and app_package = 'ccc' 的连接条件是and or
     * @param order 子查询中的order by内容（如果null或空串则查询语句中不会拼接order by）
     * @param orderSuffix 拼接在order之后的内容（如果null或空串则不拼接）
     * @param limit 子查询中的limit（如果null或空串则查询语句中不会拼接limit）
     * */
    public static boolean deleteTableContentWithSelectResultAsCondition(String tableName,
                                                                        String conditionColumnName,
                                                                        ContentValues selectColumns,
                                                                        String selectConditionCombineKey,
                                                                        String order,
                                                                        String orderSuffix,
                                                                        String limit) {
        // Without a table or a column name no statement can be built, so the method returns false
        // before touching the database.
        if (TextUtils.isEmpty(tableName)|| TextUtils.isEmpty(conditionColumnName)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugLogTagged(TAG, "deleteTableContentWithSelectResultAsCondition failed tableName or conditionCol is empty");
            }
            return false;
        }
        // With tableName "t", column "id", no select conditions, order "eventTime", orderSuffix
        // "asc" and limit "limit 10", the finished statement is " delete from t where id in
        // (select id as id from t order by eventTime asc limit 10)".
        StringBuilder sqlBuilder = StringConcatUtil.concat(" delete from ", tableName, " where ", conditionColumnName, " in (select ");
        StringAppendUtil.appendParts(sqlBuilder, conditionColumnName, " as ", conditionColumnName, " from ");
        sqlBuilder.append(tableName);
        // The where-clause of the subquery is optional; when selectColumns is null or empty the
        // subquery ranges over the whole table.
        String selectConditions = constructConditionStringFromContentValues(selectColumns, selectConditionCombineKey);
        if (!TextUtils.isEmpty(selectConditions)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugLogTagged(TAG, "deleteTableContentWithSelectResultAsCondition failed cause selectCondition is empty.");
            }
            sqlBuilder.append(" where ");
            sqlBuilder.append(selectConditions);
        }
        if (!TextUtils.isEmpty(order)){
            sqlBuilder.append(" order by ");
            sqlBuilder.append(order);
        }
        if (!TextUtils.isEmpty(orderSuffix)){
            sqlBuilder.append(" ");
            sqlBuilder.append(orderSuffix);
        }
        // limit is appended raw after a single space, so the caller supplies the LIMIT keyword
        // itself, as in "limit 10".
        if (!TextUtils.isEmpty(limit)){
            sqlBuilder.append(" ");
            sqlBuilder.append(limit);
        }
        // This closes the parenthesis opened by "in (select" so the subquery is complete whatever
        // optional parts were added.
        sqlBuilder.append(")");
        if (McsLog.isLogEnabled()) {
            McsLog.debugLogTagged(TAG, "deleteTableContentWithSelectResultAsCondition final sql :" + sqlBuilder.toString());
        }
        boolean result = false;
        try {
            try (SQLiteDatabase db = StaticDBHelper.getInstance().getDataBase()) {
                db.execSQL(sqlBuilder.toString());
            }
            // true only means execSQL did not throw; the number of deleted rows is not known here.
            result = true;
        } catch (Exception ex) {
            if (McsLog.logEnabled) {
                McsLog.debugLogTagged(TAG,  "deleteTargetItemInTable exception happened :" + ex.toString());
            }
        }
        return result;
    }

    /**
     * 根据条件删除 DB中的tableName 表的内容。
     * @param tableName 表名
     * @param conditionColumnName 条件
     * @param conditionValue 具体条件值
     * */
    public static int deleteTargetItemsInTableWithSingleColumnConditions(String tableName, String conditionColumnName, String[] conditionValue) {
        if (TextUtils.isEmpty(conditionColumnName) || TextUtils.isEmpty(tableName)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugLogTagged(TAG, "deleteTargetItemInTable -- failed -- conditionColumnName is empty or table is empty .");
            }
            return -1;
        }
        // A null array counts as size 0 and is rejected together with an empty one.
        int size = conditionValue == null ? 0 : conditionValue.length;
        if (size <= 0) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugLogTagged(TAG, "deleteTargetItemInTable -- failed -- conditionValue is empty .");
            }
            return -1;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugLogTagged(TAG, "deleteTargetItemInTable -- will delete target ids");
        }
        int result = -1;
        try {
            // combine condition
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            // One placeholder per value, comma-separated: three values give "(?,?,?)", so the
            // statement reads "delete from t where col in (?,?,?)".
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append("?");
            }
            // final
            builder.append(")");
            String deleteSql = "delete from " + tableName + " where " + conditionColumnName + " in " + builder.toString();
            try (SQLiteDatabase database = StaticDBHelper.getInstance().getDataBase()) {
                // The values are bound to the placeholders by execSQL, while the table and column
                // names are concatenated into the statement text.
                database.execSQL(deleteSql, conditionValue);
            }
            // As with the other delete helpers, 1 reports only that the statement ran, not how
            // many rows it removed.
            result = 1;
        } catch (Exception ex) {
            if (McsLog.logEnabled) {
                McsLog.debugLogTagged(TAG,  "deleteTargetItemInTable exception happened :" + ex.toString());
            }
        }
        return result;
    }

    /**
     * Builds a where-clause body from the entries in the order valueSet iterates them, placing "
     * combineKey " between neighbours; null or empty input yields an empty string, which callers
     * treat as having no condition.
     */
    private static String constructConditionStringFromContentValues(ContentValues sourceContentValues, String combineKey) {
        StringBuilder builder = new StringBuilder();
        if (sourceContentValues == null || sourceContentValues.isEmpty()) {
            return builder.toString();
        }
        int i = 0;
        Set<Map.Entry<String, Object>> entrySet = sourceContentValues.valueSet();
        for (Map.Entry<String, Object> entry : entrySet) {
            if (i > 0) {
                builder.append(" ");
                builder.append(combineKey);
                builder.append(" ");
            }
            // Key and value are appended with nothing in between, so each key has to carry its own
            // operator: {"event_id = ": "'a'", "app_package = ": "'b'"} with "and" gives "event_id
            // = 'a' and app_package = 'b'".
            builder.append(entry.getKey());
            builder.append(entry.getValue());
            i++;
        }
        return builder.toString();
    }
}
