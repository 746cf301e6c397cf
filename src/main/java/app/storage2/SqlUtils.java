/*
 * Helpers for Android SQLiteDatabase work: building UPDATE text and selection clauses from
 * ContentValues, running table-level statements (drop, clear, existence check, column listing) and
 * closing cursors while leaving the database open. WhereClause objects pair a "?" placeholder
 * clause with an argument array in matching order, ready for query or delete calls. The helpers
 * that touch the database catch exceptions and log them, so callers get null, false or a no-op
 * instead of an exception.
 */
package app.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import app.log3.Logger2;

/**
 * the DB common util class.
 */
public final class SqlUtils {
    /**
     * Log tag shared by the debug and info messages in this class.
     */
    public static final String TAG = "DBCommonUtil";

    /**
     * 关闭游标
     *
     * @param cursor cursor
     */
    public static void closeCursor(Cursor cursor) {
        // Exceptions from close are logged and swallowed, so this can be called from finally
        // blocks without masking the original error.
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger2.debugWithTag(TAG, "closeCursor--e: " + e);
        }
    }

    /**
     * 空实现，不关闭数据库
     *
     * @param sqLiteDatabase 数据库实例
     */
    public static void releaseDatabase(SQLiteDatabase sqLiteDatabase) {
    }

    /**
     * 关闭游标，数据库保持打开
     *
     * @param cursor         游标
     * @param sqLiteDatabase 数据库实例
     */
    public static void releaseCursor(SQLiteDatabase sqLiteDatabase,
                                     Cursor cursor) {
        // The database argument is unused; only the cursor is closed, matching releaseDatabase,
        // which keeps the database open.
        closeCursor(cursor);
    }

    /**
     * Build update sql by condition
     *
     * @param table     update sql table
     * @param pkName    cond primary key name
     * @param pkValue   cond primary key values
     * @param contentValues update content(column and value)
     * @return update sql
     */
    public static String buildUpdateSql(String table, String pkName, String pkValue, ContentValues contentValues) {
        // Commas are placed by emitted pairs, not by key index, so skipped empty keys leave no
        // stray separators.
        int count = 0;
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        for (String key : contentValues.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // getAsString turns any stored type into text; a null value is written as an unquoted
            // NULL rather than the string 'null'.
            String value = contentValues.getAsString(key);
            // 转义单引号
            if (value != null) {
                // Single quotes are doubled so the value stays inside its literal, e.g. O'Brien
                // becomes 'O''Brien'.
                value = value.replace("'", "''");
            }
            if (count != 0) {
                sql.append(",");
            }
            if (value == null) {
                sql.append(key).append("=NULL");
            } else {
                sql.append(key).append("='").append(value).append("'");
            }
            count++;
        }

        String safePkValue = pkValue == null ? null : pkValue.replace("'", "''");
        // For table t, pkName id, pkValue 5 and {name=O'Brien}, the result is UPDATE t SET
        // name='O''Brien' WHERE id='5';
        sql.append(" WHERE ").append(pkName).append("='").append(safePkValue).append("';");
        //CHECKSTYLE:OFF
        Logger2.debugWithTag(TAG, "update SQL : " + sql);
        //CHECKSTYLE:ON
        return sql.toString();
    }

    /**
     * join where keys
     *
     * @param whereKeys where keys
     * @return key=? and key=?...
     */
    public static String joinWhereKeys(String[] whereKeys) {
        StringBuilder joinKey = new StringBuilder();
        // {"a","b"} gives "a=? and b=?"; an empty array gives "".
        for (int i = 0; i < whereKeys.length; i++) {
            if (i != 0) {
                joinKey.append(" and ");
            }
            joinKey.append(whereKeys[i]).append("=?");
        }
        return joinKey.toString();
    }

    /**
     * 构造一个联合查询的语句
     *
     * @param whereBuilder 构造的whereClause
     * @return whereClause
     */
    public static WhereClause buildWhereClause(ContentValues whereBuilder) {
        // Null or empty input returns null rather than an empty clause, so callers must treat null
        // as no selection.
        int whereClauseCount = whereBuilder == null ? 0 : whereBuilder.size();
        if (whereClauseCount <= 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        WhereClause whereclause = new WhereClause();
        // Sized for every key, but empty keys are skipped, so some slots may stay unused until the
        // trim below.
        String[] whereArgs = new String[whereClauseCount];
        int count = 0;
        Iterator<String> iterator = whereBuilder.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (count > 0) {
                builder.append(" and ");
            }
            builder.append(key);
            builder.append(" = ?");
            // Arguments are filled in the same loop that writes the placeholders, so their order
            // matches.
            whereArgs[count++] = whereBuilder.getAsString(key);
        }
        whereclause.setWhereClause(builder.toString());
        // Trims unused slots, e.g. {""=x, name=a} gives "name = ?" with ["a"].
        whereclause.setWhereArgs(count == whereArgs.length ? whereArgs : Arrays.copyOf(whereArgs, count));
        return whereclause;
    }


    /**
     * 构造一个not equal联合查询的语句
     * 仅支持单键
     *
     * @param whereBuilder 构造的whereClause
     * @return whereClause
     */
    public static WhereClause buildNotEqualWhereClause(ContentValues whereBuilder) {
        int whereClauseCount = whereBuilder == null ? 0 : whereBuilder.size();
        // Only a single-entry ContentValues is accepted; any other size returns null.
        if (whereClauseCount != 1) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        WhereClause whereclause = new WhereClause();
        String[] whereArgs = new String[whereClauseCount];
        int count = 0;
        Set<String> keySet = whereBuilder.keySet();
        // Runs exactly once; unlike buildWhereClause, an empty key is not filtered out. {state=3}
        // gives "state != ?" with ["3"].
        for (String key : keySet) {
            builder.append(key);
            builder.append(" != ?");
            whereArgs[count++] = whereBuilder.getAsString(key);
        }
        whereclause.setWhereClause(builder.toString());
        whereclause.setWhereArgs(whereArgs);
        return whereclause;
    }

    /**
     * drop the tables
     *
     * @param db        SQLiteDatabase
     * @param tableName table name
     */
    public static void dropTable(SQLiteDatabase db, String tableName) {
        // A null or empty name makes the call a no-op.
        if (TextUtils.isEmpty(tableName)) {
            return;
        }

        try {
            // Table names cannot be bound as parameters, so the name is concatenated; IF EXISTS
            // keeps a missing table from raising an error.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (Exception e) {
            Logger2.errorWithCause("deleteTable", e);
        }
    }


    /**
     * clear table
     *
     * @param db        db
     * @param tableName table
     */
    public static void clearTable(SQLiteDatabase db, String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        try {
            // A null where clause deletes every row but keeps the table and its schema.
            db.delete(tableName, null, null);
        } catch (Exception e) {
            Logger2.errorWithCause("deleteTableData", e);
        }
    }

    /**
     * get column names
     *
     * @param db        db
     * @param tableName table name
     * @return join by comma
     */
    public static String getColumnNames(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        String[] columnNames = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                int indexOfColName = cursor.getColumnIndex("name");
                // The return still runs the finally block, so the cursor is closed.
                if (-1 == indexOfColName) {
                    return null;
                }
                // The array is sized from the row count up front; if reading fails partway, the
                // partly filled array is still joined below.
                columnNames = new String[cursor.getCount()];
                int i = 0;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    columnNames[i++] = cursor.getString(indexOfColName);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            // 读取失败时使用已读取到的列名
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger2.debugWithTag(TAG, e.getLocalizedMessage());
            }
        }
        // Null only when the query failed before the array was allocated.
        if (columnNames == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // Joined with bare commas, e.g. "id,name,age".
        for (int i = 0; i < columnNames.length; i++) {
            if (i == columnNames.length - 1) {
                sb.append(columnNames[i]);
            } else {
                sb.append(columnNames[i]).append(",");
            }
        }
        Logger2.infoWithTag(TAG, "DBHelper-getColumnNames:" + sb.toString());
        return sb.toString();
    }

    /**
     * Null or empty input gives ""; otherwise the trailing comma is removed, so {"a","b"} gives
     * "a,b".
     */
    public static String joinColumns(String[] columns) {
        StringBuilder columnList = new StringBuilder();
        if (columns != null && columns.length > 0) {
            for (String column : columns) {
                columnList.append(column).append(",");
            }
            columnList.deleteCharAt(columnList.length() - 1);
        }
        return columnList.toString();
    }

    /**
     * 判断数据库表是否存在
     *
     * @param db        SQLiteDatabase
     * @param tableName the table name which will be judged
     * @return true if exist, otherwise false
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            return false;
        }
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =? ",
                    new String[]{tableName.trim()});
            // count(*) always returns one row; a count above zero means a table with that name
            // exists in sqlite_master.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            // Errors are logged and false is returned, so false can mean either a missing table or
            // a failed query.
            Logger2.errorMessage(e.getMessage());
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger2.debugWithTag(TAG, e.getLocalizedMessage());
            }
        }
        Logger2.debugWithTag(TAG, "tabIsExist tabName:" + tableName + ",result:" + result);
        return result;
    }
}
