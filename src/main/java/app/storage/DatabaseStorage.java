package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import app.download.DownloadLogger;
import app.download.ipc.CacheStore;
import app.download.ipc.Serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用数据库存储数据
 *
 * @param <T> 里面的内容类型
 */
public class DatabaseStorage<T> implements CacheStore<String, T> {

    public final static String TAG = "storage_database_db";
    public static boolean DEBUG = false;
    @NonNull
    public final String tableName;
    @NonNull
    public final SQLiteOpenHelper dbHelper;
    @NonNull
    public final Serializer<T> serializer;

    /**
     * 构造方法
     *
     * @param context   上下文
     * @param dbName    数据库名称
     * @param tableName 表名
     */
    public DatabaseStorage(@NonNull Context context, @NonNull String dbName,
        @NonNull String tableName, @NonNull Serializer<T> serializer) {
        // The helper creates the key/content table the first time the database opens.
        dbHelper = new DatabaseHelper(context, dbName, tableName);
        this.tableName = tableName;
        this.serializer = serializer;
    }

    @Nullable
    public static String getStringColumn(@NonNull Cursor cursor, @NonNull String columnName) {
        // getColumnIndex returns -1 for a missing column, which yields null here.
        final int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            return cursor.getString(columnIndex);
        }
        return null;
    }

    /**
     * Accepts null and already-closed cursors; close errors are only logged.
     */
    public static void closeQuietly(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 结束事务
     *
     * @param db SQLiteDatabase
     */
    public static void endTransactionQuietly(SQLiteDatabase db) {
        // Without a prior setTransactionSuccessful, ending the transaction rolls back every write
        // made in it.
        try {
            if (db != null) {
                db.endTransaction();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Every public operation catches and logs its own errors. Failures show up as an empty map or
     * null, never as an exception.
     */
    @Override
    @NonNull
    public Map<String, T> getAll() {
        Map<String, T> result = new HashMap<>();
        Cursor cursor = null;
        try {
            // Reads also open the database writable, so the first read can create the file and the
            // table.
            final SQLiteDatabase database = dbHelper.getWritableDatabase();
            cursor = database.query(tableName, null, null, null, null, null, null);
            if (DEBUG) {
                DownloadLogger.debugInfo(TAG, "query: total, table: " + tableName + ", cursor: "
                    + (cursor == null ? 0 : cursor.getCount()));
            }
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    final Pair<String, T> pair;
                    // Each row has its own try, so a row that fails to deserialize is skipped
                    // without ending the scan. Rows with an empty key or a null value are also
                    // dropped.
                    try {
                        pair = readPair(cursor);
                        if (!TextUtils.isEmpty(pair.first) && pair.second != null) {
                            result.put(pair.first, pair.second);
                        }
                    } catch (Exception e) {
                        //反序列化失败忽略
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return result;
    }

    @Override
    public void putAll(@NonNull Map<String, T> updates) {
        // An empty map returns before the database is opened.
        if (updates.isEmpty()) {
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            // One transaction covers the whole batch. If any insert throws,
            // setTransactionSuccessful is skipped and the whole batch rolls back.
            database.beginTransaction();
            for (Map.Entry<String, T> entry : updates.entrySet()) {
                final String key = entry.getKey();
                final T value = entry.getValue();
                if (TextUtils.isEmpty(key) || value == null) {
                    continue;
                }
                final ContentValues values = toContentValues(key, value);
                // The key column has no unique constraint, so a stored key's rows are rewritten and
                // only a new key gets a row inserted.
                final long rowId = database.update(tableName, values, "key=?", new String[]{key}) > 0
                    ? 0 : database.insert(tableName, null, values);
                if (DEBUG) {
                    DownloadLogger
                        .debugInfo(TAG, "table: " + tableName + ", insert: " + key + ", count: "
                            + rowId + ", value: " + value);
                }
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            endTransactionQuietly(database);
        }
    }

    @Override
    public void putAllIfAbsent(@NonNull Map<String, T> updates) {
        if (updates.isEmpty()) {
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            for (Map.Entry<String, T> entry : updates.entrySet()) {
                final String key = entry.getKey();
                final T value = entry.getValue();
                if (TextUtils.isEmpty(key) || value == null) {
                    continue;
                }
                final String whereClause = "key=?";
                // Only rows whose key already exists are rewritten. For a key with no row, update
                // returns 0 and nothing is inserted.
                final int rowId = database
                    .update(tableName, toContentValues(key, value), whereClause, new String[]{key});
                if (DEBUG) {
                    DownloadLogger
                        .debugInfo(TAG, "table: " + tableName + ", update: " + key + ", count: "
                            + rowId + ", value: " + value);
                }
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            endTransactionQuietly(database);
        }
    }

    @NonNull
    public final ContentValues toContentValues(@NonNull String key, @NonNull T value) {
        final ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("content", serializer.serialize(value));
        return values;
    }

    @Override
    public T remove(@NonNull String key) {
        // The value is read first so it can be returned. A missing key returns null without
        // running a delete.
        final T result = get(key);
        if (result == null) {
            return null;
        }
        final String whereClause = "key=?";
        try {
            // Deletes every row with this key. The value is still returned if the delete fails.
            final int rowId = dbHelper.getWritableDatabase().delete(tableName, whereClause, new String[]{key});
            if (DEBUG) {
                DownloadLogger.debugInfo(TAG,
                    "table: " + tableName + ", delete: " + key + ", count: " + rowId + ", value: "
                        + result);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    @NonNull
    @Override
    public Map<String, T> removeAll(@NonNull String... keys) {
        // Reads then deletes, so the returned entries are taken out of the store. If the delete
        // transaction fails, they stay stored but are still returned.
        final Map<String, T> result = getAllFor(keys);
        if (result.isEmpty()) {
            return result;
        }

        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            for (String key : result.keySet()) {
                final String whereClause = "key=?";
                final int rowId = database.delete(tableName, whereClause, new String[]{key});
                if (DEBUG) {
                    DownloadLogger
                        .debugInfo(TAG, "table: " + tableName + ", delete: " + key + ", count: "
                            + rowId + ", value: " + result.get(key));
                }
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            endTransactionQuietly(database);
        }
        return result;
    }

    @NonNull
    public final Pair<String, T> readPair(@NonNull Cursor cursor) {
        final String key = getStringColumn(cursor, "key");
        String value = getStringColumn(cursor, "content");
        // Null content reaches the serializer as an empty string. Any exception from deserialize
        // is caught by the caller.
        final T content = serializer.deserialize(value == null ? "" : value);
        return new Pair<String, T>(key, content);
    }

    @Override
    public T get(@NonNull String key) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase database = dbHelper.getWritableDatabase();
            final String whereClause = "key=?";
            cursor = database.query(tableName, null, whereClause, new String[]{key}, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // With duplicate rows for a key, the result is whichever row the cursor yields
                // first; no order is requested.
                return readPair(cursor).second;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Example: keys {"a", "b'c"} give key in('a','b''c'). Zero keys would leave the clause
     * unclosed, which is why getAllFor returns early. A null key becomes 'null'.
     */
    public final String buildKeyInClause(String... keys) {
        StringBuilder builder = new StringBuilder("key in(");
        for (int i = 0; i < keys.length; i++) {
            // 单引号转义，避免拼接出错误的 SQL
            final String escapedKey = String.valueOf(keys[i]).replace("'", "''");
            if (i == keys.length - 1) {
                builder.append("'");
                builder.append(escapedKey);
                builder.append("')");
            } else {
                builder.append("'");
                builder.append(escapedKey);
                builder.append("',");
            }
        }
        return builder.toString();
    }

    @Override
    public void put(@NonNull String key, @NonNull T value) {
        try {
            final SQLiteDatabase database = dbHelper.getWritableDatabase();
            final ContentValues values = toContentValues(key, value);
            // Runs outside any transaction. As in putAll, a stored key's rows are rewritten and
            // only a new key gets a row inserted.
            final long rowId = database.update(tableName, values, "key=?", new String[]{key}) > 0
                ? 0 : database.insert(tableName, null, values);
            if (DEBUG) {
                DownloadLogger.debugInfo(TAG, "table: " + tableName + ", insert: " + key + ", rowId: "
                    + rowId + ", value: " + value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Map<String, T> getAllFor(@NonNull String... keys) {
        if (keys.length == 0) {
            return new HashMap<>();
        }
        Map<String, T> result = new HashMap<>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase database = dbHelper.getWritableDatabase();

            final String whereClause = buildKeyInClause(keys);
            cursor = database.query(tableName, null, whereClause, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // Unlike getAll, there is no per-row try here. One failing row ends the loop
                    // and keeps only the rows read before it.
                    final Pair<String, T> pair = readPair(cursor);
                    if (!TextUtils.isEmpty(pair.first) && pair.second != null) {
                        result.put(pair.first, pair.second);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return result;
    }

    @Override
    public void replace(@NonNull String key, @NonNull T value) {
        try {
            final SQLiteDatabase database = dbHelper.getWritableDatabase();
            final String whereClause = "key=?";
            final ContentValues values = toContentValues(key, value);
            // Rewrites every row with this key. A missing key changes nothing and is not inserted.
            final int rowId = database.update(tableName, values, whereClause, new String[]{key});
            if (DEBUG) {
                DownloadLogger.debugInfo(TAG, "table: " + tableName + ", update: " + key + ", count: "
                    + rowId + ", value: " + value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
