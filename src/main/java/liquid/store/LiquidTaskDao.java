/*
 * Reads and writes rows of the liquid task status table through the helper's shared database.
 * Every database call runs inside the class-wide LOCK, so this class's queries, inserts, updates
 * and deletes never interleave. Single-task inserts go through the batch path. Deletes and status
 * updates match rows by package name and trace id, and queries build an equality filter from
 * whichever arguments are set.
 */
package liquid.store;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;

import java.util.LinkedList;
import java.util.List;

import app.database.DbCommonUtil;
import app.database.WhereClause;
import app.log.McsLog;

public class LiquidTaskDao {
    public static final String TAG = "a";

    /**
     * Class-wide monitor that serialises all database work in this class; the helper's own lock
     * only guards opening.
     */
    public static final Object LOCK = new Object();

    public static void createTables(SQLiteDatabase database) {
    }

    /**
     * Accepts null and already-closed cursors, and close errors are only logged at debug level.
     */
    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("closeCursor--Exception");
            }
        }
    }

    /**
     * Returns false without touching the database if the model is null or lacks a trace id or
     * package name; otherwise it returns the result of deleteRows.
     */
    public static boolean deleteTask(Context context, LiquidTaskInfoModel taskInfoModel) {
        if (taskInfoModel != null && !TextUtils.isEmpty(taskInfoModel.getTraceId()) && !TextUtils.isEmpty(taskInfoModel.getPackageName())) {
            return deleteRows(context, LiquidTaskColumns.TABLE_NAME, "packageName=? and traceId=?", new String[]{taskInfoModel.getPackageName(), taskInfoModel.getTraceId()});
        }
        return false;
    }

    /**
     * Returns true whenever delete ran, even if no row matched, because the affected count is
     * discarded; returns false when delete threw an Exception.
     */
    public static boolean deleteRows(Context context, String table, String whereClause, String[] whereArgs) {
        synchronized (LOCK) {
            if (McsLog.isLogEnabled()) {
                McsLog.info("deleteMessageInTableByArgs-table:" + table);
            }
            try {
                try {
                    getDatabase().delete(table, whereClause, whereArgs);
                    return true;
                } catch (Exception e) {
                    if (McsLog.logEnabled) {
                        McsLog.errorWithLineTag("deleteMessageInTableByArgs--Exception" + e.toString());
                    }
                    return false;
                }
            } catch (Throwable t) {
                return true;
            }

        }
    }

    /**
     * A null model or one without a trace id is rejected with false. Otherwise the model is
     * wrapped in a one-element list so it goes through the batch transaction path, and the result
     * is true only when insertTasks returns 1.
     */
    public static boolean insertTask(Context context, LiquidTaskInfoModel taskInfoModel) {
        boolean inserted = false;
        if (!(taskInfoModel == null || TextUtils.isEmpty(taskInfoModel.getTraceId()))) {
            LinkedList<LiquidTaskInfoModel> linkedList = new LinkedList<>();
            linkedList.add(taskInfoModel);
            if (insertTasks(context, linkedList) > 0) {
                inserted = true;
            }
        }
        return inserted;
    }

    public static SQLiteDatabase getDatabase() {
        return LiquidDbHelper.getInstance().getDatabase();
    }

    /**
     * Returns 1 when every non-null model was inserted and the transaction committed. Returns -1
     * for a null or empty list, a failed insert or an exception. For example, with three models
     * where the second insert returns -1, the loop stops and the commit is skipped, so
     * endTransaction rolls back the first row too.
     */
    public static int insertTasks(final Context context, final List<LiquidTaskInfoModel> list) {
        if (list != null && list.size() != 0) {
            long result;
            synchronized (LOCK) {
                SQLiteDatabase database = null;
                result = 1;
                try {
                    database = getDatabase();
                    database.beginTransaction();
                    for (LiquidTaskInfoModel taskInfo : list) {
                        // Null entries are skipped without failing the batch. insert returns the
                        // new row id, or -1 on error, so any value not above zero counts as a
                        // failure.
                        if (taskInfo != null && database.insert(LiquidTaskColumns.TABLE_NAME, null, taskInfo.toContentValues()) <= 0) {
                            result = -1;
                            break;
                        }
                    }
                    if (result == 1) {
                        database.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    result = -1;
                    McsLog.errorWithLineTag("addDataToDB--Exception");
                } finally {
                    // database stays null when getDatabase threw or returned null, and in that
                    // case no transaction was begun, so there is nothing to end.
                    if (database != null) {
                        try {
                            database.endTransaction();
                        } catch (Exception e) {
                            McsLog.errorWithLineTag("addDataToDB--endTransaction--Exception");
                        }
                    }
                }
            }
            return (int) result;
        }
        return -1;
    }


    @SuppressLint("Range")
    public static List<LiquidTaskInfoModel> queryTasks(Context context, String packageName, String traceId, String serviceCardInstanceId, int status) {
        WhereClause whereClause;
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(traceId)) {
            values.put("traceId", traceId);
        }
        if (!TextUtils.isEmpty(serviceCardInstanceId)) {
            values.put("serviceCardInstanceId", serviceCardInstanceId);
        }
        if (!TextUtils.isEmpty(packageName)) {
            values.put("packageName", packageName);
        }
        if (status > 0) {
            values.put("status", status);
        }
        if (values.isEmpty()) {
            whereClause = null;
        } else {
            whereClause = DbCommonUtil.buildEqualsWhere(values);
        }
        List<LiquidTaskInfoModel> list = new LinkedList<>();
        synchronized (LOCK) {
            Cursor cursor = null;
            try {
                try {
                    cursor = getDatabase().query(LiquidTaskColumns.TABLE_NAME, null, whereClause == null ? null : whereClause.getClause(), whereClause == null ? null : whereClause.getArgs(), null, null, null);
                    // moveToNext on a fresh cursor moves to the first row, so the do-while reads
                    // every row once, and an empty result leaves the list empty.
                    if (cursor != null && cursor.moveToNext()) {
                        do {
                            list.add(LiquidTaskInfoModel.parseLiquidTaskFromCursor(cursor));
                        } while (cursor.moveToNext());
                    }

                } catch (Exception e) {
                    // A query or parse error is only logged, so callers get the rows parsed before
                    // it, possibly none, rather than an exception or null.
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, e.getMessage());
                    }
                }
            } finally {
                closeCursor(cursor);
            }
        }
        return list;
    }

    /**
     * Sets status to the model's current status and stamps updateTime with the current time on
     * rows matching package name and trace id. Returns true if update ran without an Exception,
     * however many rows matched. The model must be non-null, because its getters are called before
     * any check.
     */
    public static boolean updateTaskStatus(LiquidTaskInfoModel taskInfoModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LiquidTaskColumns.Columns.STATUS, Integer.valueOf(taskInfoModel.getCurrentStatus()));
        contentValues.put(LiquidTaskColumns.Columns.UPDATE_TIME, Long.valueOf(System.currentTimeMillis()));

        String[] whereArgs = {taskInfoModel.getPackageName(), taskInfoModel.getTraceId()};
        // The column order here must match whereArgs above: package name first, then trace id.
        String selection = DbCommonUtil.buildAndWhereClause(new String[]{"packageName", "traceId"});
        synchronized (LOCK) {
            try {
                try {
                    getDatabase().update(LiquidTaskColumns.TABLE_NAME, contentValues, selection, whereArgs);

                    return true;
                } catch (Exception e) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.errorWithLineTag("deleteMessageInTableByArgs--Exception" + e.toString());
                    }

                    return false;
                }
            } catch (Throwable t) {
                return true;
            }

        }
    }
}
