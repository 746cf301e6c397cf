package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Arrays;

import app.log.McsLog;

public final class DbCommonUtil {
    public static final String TAG = "DBCommonUtil";

    public static void onDatabaseOpened(@NonNull SQLiteDatabase db) {
    }

    /**
     * update SQL
     *
     * @param tableName tableName
     * @param nameKey nameKey
     * @param nameValue nameValue
     * @param values values
     * @return sql
     */
    public static String buildUpdateSql(
            @NonNull String tableName,
            @NonNull String nameKey,
            @NonNull String nameValue,
            @NonNull final ContentValues values) {
        // Values are written as quoted literals, so quote doubling is all that keeps them inside
        // the SQL. For example, table t, key id, value 5 and values {name: "O'Brien", age: null}
        // give UPDATE t SET name='O''Brien',age=NULL WHERE id='5'; with columns in ContentValues
        // key order.
        StringBuilder updateSb = new StringBuilder("UPDATE ");
        updateSb.append(tableName).append(" SET ");
        boolean isFirst = true;
        for (String key : values.keySet()) {
            // Empty keys are skipped before isFirst changes, so they never leave a stray comma.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String column = values.getAsString(key);
            // quotes inside a value must be doubled to stay inside the SQL literal
            if (column != null) {
                column = column.replace("'", "''");
            }
            if (!isFirst) {
                updateSb.append(",");
            } else {
                isFirst = false;
            }
            // Only a null value becomes SQL NULL; numbers and other types arrive here as their
            // string form, quoted.
            if (column == null) {
                updateSb.append(key).append("=NULL");
            } else {
                updateSb.append(key).append("='").append(column).append("'");
            }
        }
        String escapedNameValue = nameValue == null ? null : nameValue.replace("'", "''");
        updateSb.append(" WHERE ").append(nameKey).append("='").append(escapedNameValue);

        // The closing quote ends the WHERE literal opened in the previous step.
        updateSb.append("';");
        if (McsLog.isLoggable() && McsLog.verboseEnabled) {
            McsLog.dWithTag(TAG, "update SQL : " + updateSb.toString());
        }
        return updateSb.toString();
    }

    /**
     * 构造复合条件查询语句
     */
    @NonNull
    public static String buildAndWhereClause(String[] args) {
        // For example, {"a", "b"} gives "a=? and b=?" and an empty array gives an empty string;
        // the caller supplies the matching arguments in the same order.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i != 0) {
                sb.append(" and ");
            }
            sb.append(args[i]);
            sb.append("=?");
        }
        return sb.toString();
    }

    public static WhereClause buildEqualsWhere(ContentValues whereValues) {
        int size = (whereValues == null) ? 0 : whereValues.size();
        // A null or empty ContentValues gives null, not an empty clause, so callers must check for
        // null.
        if (size <= 0) {
            return null;
        }
        StringBuilder whereBuffer = new StringBuilder();
        WhereClause result = new WhereClause(0);
        String[] conditionValues = new String[size];
        int index = 0;
        for (String key : whereValues.keySet()) {
            // An empty key takes no slot in the args array, so index counts only the conditions
            // actually written.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (index > 0) {
                whereBuffer.append(" and ");
            }
            whereBuffer.append(key);
            whereBuffer.append(" = ?");
            conditionValues[index++] = whereValues.getAsString(key);
        }
        // The args array is trimmed so its length matches the number of ? marks. For example, {"":
        // x, a: 1} has size 2 but writes one condition, so args shrinks to length 1.
        if (index < size) {
            conditionValues = Arrays.copyOf(conditionValues, index);
        }
        result.clause = whereBuffer.toString();
        result.args = conditionValues;
        return result;
    }

    public static WhereClause buildNotEqualsWhere(ContentValues whereValues) {
        int size = (whereValues == null) ? 0 : whereValues.size();
        // Only a single entry is supported; zero entries or two or more give null.
        if (size != 1) {
            return null;
        }
        StringBuilder whereBuffer = new StringBuilder();
        WhereClause result = new WhereClause(0);
        String[] conditionValues = new String[size];
        int index = 0;
        for (String key : whereValues.keySet()) {
            whereBuffer.append(key);
            whereBuffer.append(" != ?");
            conditionValues[index++] = whereValues.getAsString(key);
        }
        result.clause = whereBuffer.toString();
        result.args = conditionValues;
        return result;
    }

    /**
     * drop table
     *
     * @param tableName table name
     */
    public static void dropTable(@NonNull SQLiteDatabase db, String tableName) {
        // An empty or null name does nothing, and IF EXISTS means a missing table is not an error;
        // other failures are logged and swallowed.
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (Exception e) {
            McsLog.errorTaggedThrowable("deleteTable", e);
        }
    }

    public static String getColumnNames(@NonNull SQLiteDatabase db, String table) {
        String[] columnNames = null;
        Cursor cursor = null;
        StringBuilder columnNamesStr = new StringBuilder();
        try {
            // table_info returns one row per column, whose name column holds the column name; the
            // result is joined as in "id,name,age".
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            if (null != cursor) {
                int columnIndex = cursor.getColumnIndex("name");
                // The finally block still closes the cursor on this early return.
                if (-1 == columnIndex) {
                    return null;
                }
                int index = 0;
                // The array is sized from the row count, so on success every slot is filled.
                columnNames = new String[cursor.getCount()];
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                        .moveToNext()) {
                    columnNames[index] = cursor.getString(columnIndex);
                    index++;
                }
            }
        } catch (Exception ex) {
            // keep the column names read so far
            if (columnNames != null) {
                // After a failure partway through the loop, only the leading non-null names are
                // kept.
                int read = 0;
                while (read < columnNames.length && columnNames[read] != null) {
                    read++;
                }
                columnNames = Arrays.copyOf(columnNames, read);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    if (McsLog.isLoggable()) {
                        McsLog.dWithTag(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }
        // Null means the query threw before any rows were read or gave no cursor; zero rows give
        // an empty string instead.
        if (columnNames == null) {
            return null;
        }
        for (int i = 0; i < columnNames.length; i++) {
            if (i == columnNames.length - 1) {
                columnNamesStr.append(columnNames[i]);
            } else {
                columnNamesStr.append(columnNames[i]).append(",");
            }
        }
        McsLog.i("DBHelper-getColumnNames:" + columnNamesStr.toString());
        return columnNamesStr.toString();
    }

    /**
     * A null or empty array gives an empty string. Otherwise a comma follows each name and the
     * last one is removed, so {"a", "b"} gives "a,b".
     */
    public static String joinColumnNames(final String[] columnNamesArray) {
        StringBuilder columnNamesStr = new StringBuilder();
        if (columnNamesArray != null && columnNamesArray.length > 0) {
            for (String col : columnNamesArray) {
                columnNamesStr.append(col);
                columnNamesStr.append(",");
            }
            columnNamesStr.deleteCharAt(columnNamesStr.length() - 1);
        }
        return columnNamesStr.toString();
    }

    public static boolean tableExists(@NonNull SQLiteDatabase db, String tabName) {
        if (tabName == null) {
            return false;
        }
        boolean result = false;
        boolean queryFailed = false;
        Cursor cursor = null;
        try {
            String sql =
                    "select count(*) as c from sqlite_master where type ='table' and name =?";
            // The name is trimmed and bound as an argument, so " users " checks for the table
            // users.
            cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            McsLog.eWithLineTag(e.getMessage());
            queryFailed = true;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // after a failed query close errors are only reported in verbose mode
                    if (queryFailed ? McsLog.verboseEnabled : McsLog.isLoggable()) {
                        McsLog.dWithTag(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }
        if (McsLog.isLoggable()) {
            McsLog.d("tabIsExist tabName:" + tabName + ",result:" + result);
        }
        return result;
    }

    /**
     * 关闭数据库游标
     */
    public static void closeCursor(final SQLiteDatabase db, final Cursor cursor) {
        closeCursor(cursor);
    }

    /**
     * 关闭数据库游标
     */
    public static void closeCursor(final Cursor cursor) {
        try {
            // Closing an already closed cursor is skipped, and any close error is logged only as a
            // fixed message without the exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            if (McsLog.isLoggable()) {
                McsLog.d("closeCursor--Exception");
            }
        }
    }
}
