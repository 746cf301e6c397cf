/*
 * Static insert, query and delete operations on the event tables, each fetching the connection
 * from the shared helper and holding one class-wide lock for the whole operation. Work runs inside
 * transactions that commit only after it finishes, and failures are logged and turned into return
 * values rather than thrown. insertEvent turns a StatisticMessage into column values and passes
 * them through insert and insertIntoTable, while queryRecentEvents and deleteEvents map
 * event_cache rows to and from StatisticMessage.
 */
package app.eventdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.database.DbCommonUtil;
import app.log.McsLog;

import com.heytap.mcs.opush.model.message.StatisticMessage;

import java.util.ArrayList;
import java.util.List;

public class AppEventDbUtil {
    public static final String logTag = "AppEventDBUtil";
    /**
     * Serializes every database call in this class; Java monitors are reentrant, so insertEvent
     * can hold it while insertIntoTable takes it again.
     */
    public static final Object LOCK = new Object();

    /**
     * Returns -1 for null values, otherwise the row id from insertIntoTable, which is also -1 on
     * any failure.
     */
    public static long insert(Context context, String dbTableName, ContentValues dbContentValues) {
        long resultId = -1;
        if (dbContentValues == null) {

        } else {
            resultId = insertIntoTable(context, dbTableName, dbContentValues);

        }
        return resultId;
    }

    public static void deleteAllItems(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        synchronized (LOCK) {
            int rowsAffected = 0;
            try {
                SQLiteDatabase db = getDatabase();
                // A null where clause and null arguments delete every row; the count is only
                // logged.
                rowsAffected = db.delete(tableName, null, null);
                McsLog.i(logTag, "deleteAllTableItems--table:" + tableName + ",rowsAffected:" + rowsAffected);
            } catch (Exception e) {
                McsLog.e(logTag, "deleteAllTableItems--Exception");
            }
        }
    }

    public static boolean deleteEvents(Context mContext, List<StatisticMessage> event) {
        // An empty or null batch counts as success, since there is nothing to delete.
        if (event == null || event.size() == 0) return true;
        boolean success = false;
        // One argument array is reused for every message and refilled before each delete.
        String[] args = new String[3];
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            try {
                db = getDatabase();
                db.beginTransaction();
                for (StatisticMessage where : event) {
                    args[0] = where.getAppPackage();
                    args[1] = where.getEventId();
                    // eventTime is bound as its decimal text, so a time of 1700 is passed as
                    // "1700".
                    args[2] = String.valueOf(where.getEventTime());
                    db.delete("event_cache", "appPackage = ? and eventID = ? and eventTime = ? ", args);
                }
                // If any delete throws, this is skipped and endTransaction rolls back the whole
                // batch, so the result is false and no row is removed.
                db.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                McsLog.e(logTag, "insertAppConfig--Exception");
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                    }
                } catch (Exception e) {

                }
            }
        }
        return success;
    }

    public static SQLiteDatabase getDatabase() {
        // Can return null when the helper failed to open; callers rely on their catch blocks for
        // that case.
        return AppEventDbHelper.getInstance().getDatabase();
    }

    public static boolean insertEvent(Context context, StatisticMessage appConfig) {
        if (appConfig == null) {
            // A null message is treated as success with nothing written.
            return true;
        } else {
            synchronized (LOCK) {
                long insertId;
                try {
                    try {
                        insertId = insert(context, "event_cache", StatisticMessage.toContentValues(appConfig));
                    } catch (Exception e) {
                        if (McsLog.isLogEnabled()) {
                            McsLog.e(logTag, "insertAppRegister--Exception:" + e.getMessage());
                        }
                        return false;
                    }
                } catch (Throwable e) {
                    // Errors other than exceptions are reported as failure
                    return false;
                }
                // SQLiteDatabase.insert reports failure as -1, and insertIntoTable returns -1 for
                // a caught error too.
                return (insertId != -1);
            }
        }
    }

    public static long insertIntoTable(Context context, String tableName, ContentValues initialValues) {
        long resultId = -1;
        // An empty table name or empty values skip the database entirely and return -1.
        if (!TextUtils.isEmpty(tableName) && (initialValues != null) && !initialValues.isEmpty()) {
            synchronized (LOCK) {
                SQLiteDatabase db = null;
                try {
                    db = getDatabase();
                    db.beginTransaction();
                    resultId = db.insert(tableName, null, initialValues);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    McsLog.e(logTag, "addDataToDB--Exception");
                } finally {
                    try {
                        if (db != null) {
                            db.endTransaction();
                        }
                    } catch (Exception e) {
                        McsLog.e(logTag, "addDataToDB--endTransaction--Exception");
                    }
                }
            }
            return resultId;
        }
        return -1;
    }

    public static ArrayList<StatisticMessage> queryRecentEvents(Context context) {
        ArrayList<StatisticMessage> appRegisterDbList = new ArrayList<>();
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getDatabase();
                db.beginTransaction();
                // Ordering by _id descending with a limit of 30 returns at most the 30 newest
                // rows, newest first.
                cursor = db.query("event_cache", null, null, null, null, null, "_id desc", " 30");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        StatisticMessage appRegisterDb = StatisticMessage.fromCursor(context, cursor);
                        appRegisterDbList.add(appRegisterDb);
                    } while (cursor.moveToNext());
                }
                // On an exception partway through the loop, rows already added stay in the
                // returned list.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.i(logTag, e.toString());
                }
            } finally {
                // The cursor is closed before the transaction is ended.
                DbCommonUtil.closeCursor(cursor);
                try {
                    if (db != null) {
                        db.endTransaction();
                    }
                } catch (Exception e) {
                    McsLog.d(logTag, e.getLocalizedMessage());
                }
            }
        }
        return appRegisterDbList;
    }
}
