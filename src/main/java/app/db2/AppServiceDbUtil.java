/*
 * Reads and writes the app_config, app_register, app_register_update, app_data_collect and
 * event_cache tables of the SQLite database from AppServiceDbHelper, turning rows into
 * AppConfigBean, AppRegister, map, list and Bundle results. Every database call is made while
 * holding the static LOCK monitor, so calls from different threads run one at a time. Failures are
 * caught and logged, and the caller gets a sentinel instead: false, -1, 0, null or a partly filled
 * result. Single-row updates go through updateRows, and inserts go through insertData and
 * addDataToDb, which wraps each insert in a transaction.
 */
package app.db2;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.opush.model.appconfig.AppConfigBean;
import com.heytap.mcs.opush.model.appconfig.AppRegister;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.database.ContentBuilders;
import app.database.DbCommonUtil;
import app.database.WhereClause;
import app.log.McsLog;

public class AppServiceDbUtil {
    public static final String TAG = "AppServiceDBUtil";
    /**
     * Shared monitor for every database call in this class. Java monitors are reentrant, so a
     * method holding LOCK can call another method here that also takes it, as
     * insertAppRegisterUpdate does through insertData.
     */
    public static final Object LOCK = new Object();

    /**
     * Both arrays must be non-null because their lengths are read before any check. They must also
     * have the same non-zero length, or the database is not touched and false is returned.
     */
    public static boolean updateRows(Context context, String table, ContentValues contentValues, String[] whereColumns, String[] whereArgs) {
        if (contentValues != null && whereColumns.length != 0 && whereArgs.length != 0 && whereColumns.length == whereArgs.length) {
            synchronized (LOCK) {
                boolean updated = false;
                try {
                    // Success means only that update() did not throw. A call that matches zero
                    // rows still returns true, because the row count is discarded.
                    getDatabase().update(table, contentValues, DbCommonUtil.buildAndWhereClause(whereColumns), whereArgs);
                    updated = true;
                    return updated;
                } catch (Exception e) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, e.getMessage());
                    }
                    return updated;
                }
            }
        }
        return false;
    }


    /**
     * A null ContentValues gives -1, the same value a failed insert gives, so callers cannot tell
     * the two cases apart.
     */
    public static long insertData(Context context, String table, ContentValues contentValues) {
        if (contentValues == null) {
            return -1;
        }
        return addDataToDb(context, table, contentValues);
    }


    /**
     * Each table is cleared under its own LOCK acquisition, so other threads can run between the
     * deletes and may see some tables emptied and others not yet.
     */
    public static void clearCacheTables() {
        clearTable("app_config");
        clearTable("app_register");
        clearTable("app_register_update");
        clearTable("app_data_collect");
        clearTable("event_cache");
    }


    public static void clearTable(String table) {
        if (TextUtils.isEmpty(table)) {
            return;
        }
        synchronized (LOCK) {
            try {
                // A null where clause and null arguments make delete() remove every row; the
                // returned count is only logged.
                McsLog.infoTagged(TAG, "deleteAllTableItems--table:" + table + ",rowsAffected:" + getDatabase().delete(table, null, null));
            } catch (Exception e) {
                McsLog.errorTagged(TAG, "deleteAllTableItems--Exception");
            }
        }
    }


    public static boolean deleteAppRegister(String appPackage, String miniProgramPackage, int userId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("appPackage", appPackage);
        contentValues.put("miniProgramPackage", miniProgramPackage);
        contentValues.put("userId", Integer.valueOf(userId));
        // Any result of 0 or more counts as success, including zero rows deleted. A failed delete,
        // or a where clause that could not be built, leaves deleteRows at -1 and gives false.
        return deleteRows("app_register", contentValues) >= 0;
    }


    public static int deleteRows(String table, ContentValues contentValues) {
        if (TextUtils.isEmpty(table)) {
            return -1;
        }
        synchronized (LOCK) {
            // Starts at -1 so that a null where clause or a thrown exception both come back as -1
            // rather than 0.
            int rows = -1;
            try {
                SQLiteDatabase database = getDatabase();
                WhereClause buildEqualsWhere = DbCommonUtil.buildEqualsWhere(contentValues);
                if (buildEqualsWhere != null) {
                    rows = database.delete(table, buildEqualsWhere.clause, buildEqualsWhere.args);
                }
                if (McsLog.isLogEnabled()) {
                    McsLog.info("deleteTableItems,table=" + table + " , row=" + rows);
                }
            } catch (Exception e) {
                McsLog.errorWithLineTag("deleteTableItems--Exception");
            }
            return rows;
        }
    }

    /**
     * Only the first matching row is read. The result is null when no row matches or the query
     * fails.
     */
    public static AppConfigBean getAppConfig(String appPackage, int userId) {
        // The bean's appPackage and userId are copied from the arguments, not read from the row.
        // Only the appConfig and appNotificationSwitch columns are read.
        synchronized (LOCK) {
            AppConfigBean appConfigBean = null;
            Cursor cursor = null;
            try {
                cursor = getDatabase().query("app_config", null, "appPackage = ? and userId = ?", new String[]{appPackage, String.valueOf(userId)}, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    appConfigBean = new AppConfigBean();
                    appConfigBean.appPackage = appPackage;
                    appConfigBean.userId = userId;
                    appConfigBean.setAppConfig(cursor.getString(cursor.getColumnIndex("appConfig")));
                    appConfigBean.appNotificationSwitch = cursor.getInt(cursor.getColumnIndex("appNotificationSwitch"));
                }
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.errorTagged(TAG, "getAppConfigLocal--Exception :" + e.toString());
                }
            } catch (Throwable th) {
                // errors are swallowed; whatever was read so far is returned
            } finally {
                DbCommonUtil.closeCursor(cursor);
            }
            return appConfigBean;
        }
    }


    /**
     * Never returns null: when no app_config row exists, an empty bean is used. When a matching
     * register row exists, its status, push time, register id and user id are copied onto the
     * bean. Each read takes LOCK on its own, so a write from another thread can land between the
     * two reads.
     */
    public static AppConfigBean getMergedAppConfig(String appPackage, String miniProgramPackage, boolean needDecrypt, int userId) {
        AppConfigBean appConfig = getAppConfig(appPackage, userId);
        if (appConfig == null) {
            appConfig = new AppConfigBean();
        }
        AppRegister appRegister = getAppRegister(appPackage, miniProgramPackage, needDecrypt, userId);
        if (appRegister == null) {
            return appConfig;
        }
        appConfig.setRegisterStatus(appRegister.getStatus());
        appConfig.setPushTime(appRegister.getPushTime());
        appConfig.setRegisterId(appRegister.getRegisterId());
        appConfig.setUserId(appRegister.getUserId());
        return appConfig;
    }

    public static HashMap<String, AppConfigBean> getAllAppConfigs() {
        synchronized (LOCK) {
            HashMap<String, AppConfigBean> configs = null;
            Cursor cursor = null;
            try {
                cursor = getDatabase().query("app_config", null, null, null, null, null, null);
                // The map is created before the loop, so an empty table gives an empty map. A
                // failure inside the loop returns the rows read so far. Only a failure in query()
                // itself leaves the result null.
                configs = new HashMap<>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        AppConfigBean appConfigBean = new AppConfigBean();
                        appConfigBean.appPackage = cursor.getString(cursor.getColumnIndex("appPackage"));
                        appConfigBean.userId = cursor.getInt(cursor.getColumnIndex("userId"));
                        appConfigBean.appNotificationSwitch = cursor.getInt(cursor.getColumnIndex("appNotificationSwitch"));
                        appConfigBean.setAppConfig(cursor.getString(cursor.getColumnIndex("appConfig")));
                        // Keyed by appPackage alone: when two rows share a package under different
                        // userIds, the row read later replaces the earlier one.
                        configs.put(appConfigBean.appPackage, appConfigBean);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.errorTagged(TAG, "getAppConfigLocal--Exception :" + e.toString());
                }
            } finally {
                DbCommonUtil.closeCursor(cursor);
            }
            return configs;
        }
    }

    public static AppRegister getAppRegister(String appPackage, String miniProgramPackage, boolean needDecrypt, int userId) {
        if (McsLog.isLogEnabled()) {
            McsLog.infoTagged(TAG, "getAppRegister appPackage:" + appPackage + ",miniProgramPkg" + miniProgramPackage + ", needDecrypt:" + needDecrypt);
        }
        ContentValues contentValues = new ContentValues();
        // Null package names are replaced by "" so that a value is always bound. A null argument
        // therefore matches rows stored with an empty string, not rows holding NULL.
        contentValues.put("appPackage", appPackage == null ? "" : appPackage);
        contentValues.put("userId", Integer.valueOf(userId));
        contentValues.put("miniProgramPackage", miniProgramPackage == null ? "" : miniProgramPackage);
        WhereClause buildEqualsWhere = DbCommonUtil.buildEqualsWhere(contentValues);
        AppRegister appRegister = null;
        if (buildEqualsWhere == null) {
            return null;
        }
        synchronized (LOCK) {
            Cursor cursor = null;
            try {
                cursor = getDatabase().query("app_register", null, buildEqualsWhere.clause, buildEqualsWhere.args, null, null, null, null);
                // Only the first matching row is used; any further rows for the same key are
                // ignored.
                if (cursor != null && cursor.moveToNext()) {
                    appRegister = needDecrypt ? AppRegister.decrypt(AppRegister.fromCursor(cursor)) : AppRegister.fromCursor(cursor);
                }
            } catch (Exception e) {
                if (McsLog.debugEnabled) {
                    McsLog.errorTagged(TAG, "getAppRegisterLocal--Exception :" + e.toString());
                }
            } finally {
                DbCommonUtil.closeCursor(cursor);
            }
        }
        // This message is logged whenever debug logging is on, whatever the lookup returned.
        if (McsLog.debugEnabled) {
            McsLog.debugTagged(TAG, "getAppRegister--isRegisterIdValid:true,needUpdateRegisterId:false");
        }
        return appRegister;
    }


    public static long getAppRegisterCount() {
        McsLog.infoTagged(TAG, "getAppRegisterCount");
        // Counts every row in the table, whatever its user or package.
        return getTableCount("app_register", null, null);
    }


    public static ArrayList<AppRegister> getAppRegisterList(String appPackage, boolean needDecrypt, int userId) {
        if (McsLog.isLogEnabled()) {
            McsLog.infoTagged(TAG, "getAppRegisterList appPackage:" + appPackage + ",needEncryptBean:" + needDecrypt + ",userId:" + userId);
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("appPackage", appPackage == null ? "" : appPackage);
        contentValues.put("userId", Integer.valueOf(userId));
        WhereClause buildEqualsWhere = DbCommonUtil.buildEqualsWhere(contentValues);
        Cursor cursor = null;
        ArrayList<AppRegister> registers = null;
        // Returns null when the where clause cannot be built. The same happens when no row
        // matches, since the list is only created once a first row exists; callers get null, not
        // an empty list.
        if (buildEqualsWhere == null) {
            return null;
        }
        synchronized (LOCK) {
            try {
                cursor = getDatabase().query("app_register", null, buildEqualsWhere.clause, buildEqualsWhere.args, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    registers = new ArrayList<>();
                    do {
                        AppRegister appRegister = needDecrypt ? AppRegister.decrypt(AppRegister.fromCursor(cursor)) : AppRegister.fromCursor(cursor);
                        // Rows for which fromCursor or decrypt gives null are skipped rather than
                        // added as null entries.
                        if (appRegister != null) {
                            registers.add(appRegister);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                if (McsLog.debugEnabled) {
                    McsLog.errorTagged(TAG, "getAppRegisterList--Exception :" + e.toString());
                }
            } finally {
                DbCommonUtil.closeCursor(cursor);
            }
        }
        return registers;
    }


    public static ArrayList<AppRegister> getAllAppRegisters(boolean needDecrypt) {
        McsLog.infoTagged(TAG, "getAppRegisterList");
        synchronized (LOCK) {
            Cursor cursor = null;
            ArrayList<AppRegister> registers = null;
            try {
                cursor = getDatabase().query("app_register", null, null, null, null, null, null);
                // rows are walked from the last one to the first one
                if (cursor != null && cursor.moveToLast()) {
                    // The list is created only when the table has at least one row, so an empty
                    // table returns null.
                    registers = new ArrayList<>();
                    do {
                        AppRegister appRegister = needDecrypt ? AppRegister.decrypt(AppRegister.fromCursor(cursor)) : AppRegister.fromCursor(cursor);
                        if (appRegister != null) {
                            registers.add(appRegister);
                        }
                    } while (cursor.moveToPrevious());
                }
            } catch (Exception e) {
                McsLog.errorTagged(TAG, "getAppRegisterListLocal--Exception :" + e.toString());
            } finally {
                DbCommonUtil.closeCursor(cursor);
            }
            return registers;
        }
    }


    /**
     * Result shape, for two rows: queryData =
     * [{"appPackage":"com.a","userId":0},{"appPackage":"com.b","userId":10}]. With no rows the
     * Bundle is null.
     */
    public static Bundle getAppRegisterUpdates(Context context) {
        synchronized (LOCK) {
            Bundle bundle = null;
            Cursor cursor = null;
            try {
                cursor = getDatabase().query("app_register_update", new String[]{"appPackage", "userId"}, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bundle = new Bundle();
                    JSONArray rows = new JSONArray();
                    do {
                        JSONObject row = new JSONObject();
                        row.putOpt("appPackage", cursor.getString(cursor.getColumnIndex("appPackage")));
                        row.putOpt("userId", cursor.getInt(cursor.getColumnIndex("userId")));
                        rows.put(row);
                    } while (cursor.moveToNext());
                    // The JSON string is stored only after the whole loop ends. A failure part-way
                    // through returns a non-null Bundle that has no queryData key.
                    bundle.putString("queryData", rows.toString());
                }
            } catch (Exception e) {
                McsLog.errorWithLineTag("deleteTableItems--Exception");
            } catch (Throwable th) {
                // errors are swallowed; whatever was read so far is returned
            } finally {
                if (cursor != null) {
                    DbCommonUtil.closeCursor(cursor);
                }
            }
            return bundle;
        }
    }

    public static long getTableCount(String table, String selection, String[] selectionArgs) {
        if (McsLog.isLogEnabled()) {
            McsLog.infoTagged(TAG, "getTableCountByArgs-table:" + table);
        }
        synchronized (LOCK) {
            Cursor cursor = null;
            try {
                StringBuilder sb = new StringBuilder();
                // The table name and the selection are pasted into the SQL text; only
                // selectionArgs are bound. For example, table "app_register" with selection
                // "userId = ?" runs "select count(*) from app_register where userId = ?".
                sb.append("select count(*) from ").append(table);
                String where = TextUtils.isEmpty(selection) ? "" : " where ".concat(selection);
                cursor = getDatabase().rawQuery(sb.append(where).toString(), selectionArgs);
                return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
            } catch (Exception e) {
                if (McsLog.debugEnabled) {
                    McsLog.errorTagged(TAG, "getTableCountByArgs--Exception" + e.getMessage());
                }
                // A failure returns 0, which callers cannot tell apart from an empty table.
                return 0L;
            } finally {
                DbCommonUtil.closeCursor(cursor);
            }
        }
    }


    @SuppressLint({"Range"})
    public static Integer getUserIdByRegisterId(String registerId) {
        if (McsLog.isLogEnabled()) {
            McsLog.infoTagged(TAG, "getUserIdByRegisterId registerId:" + registerId);
        }
        ContentValues contentValues = new ContentValues();
        // The column is spelled registerID, the same spelling insertAppRegister writes.
        contentValues.put("registerID", registerId);
        WhereClause buildEqualsWhere = DbCommonUtil.buildEqualsWhere(contentValues);
        Cursor cursor = null;
        Integer userId = null;
        if (buildEqualsWhere == null) {
            return null;
        }
        synchronized (LOCK) {
            try {
                cursor = getDatabase().query("app_register", null, buildEqualsWhere.clause, buildEqualsWhere.args, null, null, null, null);
                // When several rows share the register id, only the first row's userId is
                // returned; null means no row matched or the query failed.
                if (cursor != null && cursor.moveToNext()) {
                    userId = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("userId")));
                }
            } catch (Exception e) {
                if (McsLog.debugEnabled) {
                    McsLog.errorTagged(TAG, "getUserIdByRegisterId--Exception :" + e.toString());
                }
            } finally {
                DbCommonUtil.closeCursor(cursor);
            }
        }
        if (McsLog.debugEnabled) {
            McsLog.debugTagged(TAG, "getUserIdByRegisterId--userId:" + userId);
        }
        return userId;
    }

    public static SQLiteDatabase getDatabase() {
        // Nothing is cached here; each call asks the AppServiceDbHelper singleton for its database
        // again.
        return AppServiceDbHelper.getInstance().getDatabase();
    }


    /**
     * Null beans are ignored. The insert result is not checked.
     */
    public static void insertAppConfig(Context context, AppConfigBean appConfigBean) {
        if (McsLog.isLogEnabled()) {
            McsLog.infoTagged(TAG, "insertAppConfig " + appConfigBean);
        }
        if (appConfigBean == null) {
            return;
        }
        synchronized (LOCK) {
            try {
                SQLiteDatabase database = getDatabase();
                ContentBuilders.Builder builder = new ContentBuilders.Builder();
                builder.putEncryptedString("appPackage", appConfigBean.getAppPackage(), false);
                builder.putEncryptedString("appConfig", appConfigBean.getAppConfig(), false);
                builder.putInteger("userId", appConfigBean.getUserId());
                builder.putInteger("appNotificationSwitch", appConfigBean.getAppNotificationSwitch());
                // Inserted directly, without the transaction that addDataToDb uses; the row id
                // returned by insert() is discarded.
                database.insert("app_config", null, builder.values);
            } catch (Exception e) {
                McsLog.errorTagged(TAG, "insertAppConfig--Exception");
            }
        }
    }


    /**
     * This method does not take LOCK itself; the lock is taken inside addDataToDb once insertData
     * is reached. A null register, or a null extra, throws inside the try, so nothing is inserted
     * and false is returned.
     */
    public static boolean insertAppRegister(Context context, AppRegister appRegister) {
        boolean inserted = false;
        try {
            ContentBuilders.Builder builder = new ContentBuilders.Builder();
            builder.putEncryptedString("appKey", appRegister.getAppKey(), true);
            builder.putEncryptedString("appSecret", appRegister.getAppSecret(), true);
            builder.putEncryptedString("appPackage", appRegister.getAppPackage(), false);
            builder.putEncryptedString("registerID", appRegister.getRegisterId(), true);
            builder.putInteger("userId", appRegister.getUserId());
            builder.putInteger("status", appRegister.getStatus());
            builder.putEncryptedString("pushTime", appRegister.getPushTime(), false);
            builder.putInteger("notificationType", appRegister.getNotificationType());
            builder.putEncryptedString("miniProgramPackage", appRegister.getMiniProgramPackage(), false);
            builder.putEncryptedString("extra", appRegister.getExtra().toString(), false);
            builder.putInteger("userStartAppStatus", appRegister.getUserStartAppStatus());
            builder.putEncryptedString("notificationStatus", appRegister.getNotificationStatus(), false);
            // -1 is the value addDataToDb and SQLiteDatabase.insert use for failure, so any other
            // row id counts as inserted.
            if (insertData(context, "app_register", builder.values) != -1) {
                inserted = true;
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ErrorLogger.logException(e, new StringBuilder("insertAppRegister--Exception:"), TAG);
            }
        }
        return inserted;
    }


    public static void insertAppRegisterUpdate(Context context, String appPackage, int userId) {
        // LOCK is held here and taken again inside addDataToDb, which works because the monitor is
        // reentrant. The insert result is not checked, so the finish message is logged even when
        // the insert fails.
        synchronized (LOCK) {
            try {
                ContentBuilders.Builder builder = new ContentBuilders.Builder();
                builder.putEncryptedString("appPackage", appPackage, false);
                builder.putInteger("userId", userId);
                insertData(context, "app_register_update", builder.values);
                McsLog.infoTagged(TAG, "insertAppRegisterUpdate finish,");
            } catch (Exception e) {
                McsLog.errorTagged(TAG, "insertAppRegisterUpdate--Exception:" + e.getMessage());
            }
        }
    }


    /**
     * Returns the new row id. It returns -1 for an empty table name, for null or empty values, or
     * when the insert fails.
     */
    public static long addDataToDb(Context context, String table, ContentValues contentValues) {
        if (TextUtils.isEmpty(table)) {
            return -1;
        }
        if (contentValues != null && !contentValues.isEmpty()) {
            long rowId;
            synchronized (LOCK) {
                rowId = -1;
                SQLiteDatabase database = null;
                try {
                    database = getDatabase();
                    // The transaction makes the insert commit only when setTransactionSuccessful
                    // runs. If insert() throws, endTransaction in the finally block rolls it back.
                    database.beginTransaction();
                    rowId = database.insert(table, null, contentValues);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    McsLog.errorTagged(TAG, "addDataToDB--Exception");
                } finally {
                    // database is still null when getDatabase() itself threw, and then there is no
                    // transaction to end.
                    if (database != null) {
                        try {
                            // Wrapped in its own try so that a failure here is logged, and rowId
                            // is still returned instead of the exception leaving the method.
                            database.endTransaction();
                        } catch (Exception e) {
                            McsLog.errorTagged(TAG, "addDataToDB--endTransaction--Exception");
                        }
                    }
                }
            }
            return rowId;
        }
        return -1;
    }


    /**
     * The appConfig and appNotificationSwitch columns change, on rows matching both appPackage and
     * userId. The userId is bound as text.
     */
    public static void updateAppConfig(Context context, AppConfigBean appConfigBean) {
        if (McsLog.isLogEnabled()) {
            McsLog.infoTagged(TAG, "updateAppConfig:" + appConfigBean);
        }
        if (appConfigBean == null) {
            return;
        }
        // The constructor argument is only a starting capacity; two values are added. The boolean
        // from updateRows is ignored, so failures are silent to callers.
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("appConfig", appConfigBean.getAppConfig());
        contentValues.put("appNotificationSwitch", appConfigBean.getAppNotificationSwitch());
        updateRows(context, "app_config", contentValues, new String[]{"appPackage", "userId"}, new String[]{appConfigBean.getAppPackage(), String.valueOf(appConfigBean.getUserId())});
    }


    public static void updateAppExtra(Context context, String appPackage, JSONObject extra, int userId) {
        if (McsLog.isLogEnabled()) {
            McsLog.infoTagged(TAG, "updateAppExtra start.:" + appPackage + "=updateStatus: " + extra);
        }
        synchronized (LOCK) {
            try {
                // userId is bound as an Integer here, while the other app_register updates bind it
                // as a String. A null extra throws inside the try, so no row changes and the error
                // is only logged.
                getDatabase().execSQL("UPDATE app_register SET extra = (  ?  ) WHERE appPackage = ? AND userId = ? ", new Object[]{extra.toString(), appPackage, Integer.valueOf(userId)});
            } catch (Exception e) {
                if (McsLog.debugEnabled) {
                    McsLog.errorTagged(TAG, "updateAppExtra--Exception:" + e.getMessage());
                }
            }
        }
    }


    /**
     * appRegister must be non-null: it is dereferenced before updateRows and outside any try.
     */
    public static void updateAppNotificationType(Context context, AppRegister appRegister) {
        if (McsLog.isLogEnabled()) {
            McsLog.info("updateAppNotificationType start.:" + appRegister.toString());
        }
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("notificationType", Integer.valueOf(appRegister.getNotificationType()));
        updateRows(context, "app_register", contentValues, new String[]{"appPackage", "userId"}, new String[]{appRegister.getAppPackage(), String.valueOf(appRegister.getUserId())});
    }


    public static void updateAppPushStatus(Context context, AppRegister appRegister) {
        if (McsLog.isLogEnabled()) {
            McsLog.info("updateAppPushStatus start.:" + appRegister.toString());
        }
        synchronized (LOCK) {
            try {
                // The row is chosen by appPackage and userId, and only the status column is
                // written; appRegister must be non-null because it is read in the log line above,
                // outside the try.
                getDatabase().execSQL("UPDATE app_register SET status = ( ? ) WHERE appPackage = ? AND userId = ? ", new Object[]{Integer.valueOf(appRegister.getStatus()), appRegister.getAppPackage(), String.valueOf(appRegister.getUserId())});
            } catch (Exception e) {
                if (McsLog.debugEnabled) {
                    McsLog.errorWithLineTag("updateAppPushStatus--Exception:" + e.getMessage());
                }
            }
        }
    }


    public static void updateAppStatus(Context context, AppRegister appRegister) {
        // status and userStartAppStatus are written in one update, so both values change together
        // on every matching row.
        ContentValues contentValues = new ContentValues(2);
        contentValues.put("status", Integer.valueOf(appRegister.getStatus()));
        contentValues.put("userStartAppStatus", Integer.valueOf(appRegister.getUserStartAppStatus()));
        updateRows(context, "app_register", contentValues, new String[]{"appPackage", "userId"}, new String[]{appRegister.getAppPackage(), String.valueOf(appRegister.getUserId())});
    }


    public static void updateAppPushTime(Context context, AppRegister appRegister) {
        // A null register is skipped without any database call, unlike the other update methods,
        // which dereference it directly.
        if (appRegister != null) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("pushTime", appRegister.getPushTime());
            updateRows(context, "app_register", contentValues, new String[]{"appPackage", "userId"}, new String[]{appRegister.getAppPackage(), String.valueOf(appRegister.getUserId())});
        }
    }
}
