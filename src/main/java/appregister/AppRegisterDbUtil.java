/*
 * Static access layer for the app_register table: inserts, deletes, and lookups of AppRegisterBean
 * rows by package and user or by token. Each method gets its handle from the AppRegisterDbHelper
 * singleton and does its database work inside DB_LOCK, so one call's query or write never overlaps
 * another's. Errors are logged and turned into sentinel results instead of being thrown: -1 for
 * inserts and deletes, null for single lookups, and a possibly empty list for the full scan.
 */
package appregister;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.heytap.onepush.appregister.model.AppRegisterBean;

import app.storage2.ContentValuesBuilders;
import app.storage2.SqlUtils;
import app.storage2.WhereClause;
import app.log3.Logger2;

import java.util.ArrayList;
import java.util.List;

public class AppRegisterDbUtil {
    public static final String TAG = "AppRegisterDBUtil";

    /**
     * Shared monitor for every read and write in this class; holding it across a whole cursor loop
     * keeps writes from interleaving with that read.
     */
    public static final Object DB_LOCK = new Object();

    public static long insert(String tableName, ContentValues values) {
        if (values == null) {
            // A null map gives -1, the same value SQLiteDatabase.insert returns on failure.
            return -1L;
        }
        return insertInTransaction(tableName, values);
    }

    public static boolean deleteByPackageAndUser(String packageName, int userId) {
        ContentValues values = new ContentValues();
        values.put("appPackage", packageName);
        values.put("userId", userId);
        int lineNumber = deleteRows(AppRegisterConstants.TABLE_APP_REGISTER, values);
        // True for any count from zero up, so a call that matches no row still reports true; only
        // -1 from deleteRows gives false.
        return (lineNumber >= 0);
    }

    public static int deleteRows(String tableName, ContentValues values) {
        if (TextUtils.isEmpty(tableName)) {
            return -1;
        }
        // Stays -1 when no where clause can be built or the delete throws, and callers read -1 as
        // failure.
        int iDeleteCount = -1;
        synchronized (DB_LOCK) {
            try {
                SQLiteDatabase database = getDatabase();
                WhereClause whereCause = SqlUtils.buildWhereClause(values);
                if (whereCause != null) {
                    iDeleteCount =
                            database.delete(tableName, whereCause.whereClause, whereCause.whereArgs);
                }
                Logger2.infoWithTag(TAG,
                        "deleteTableItems,table=" + tableName + " , row=" + iDeleteCount);
            } catch (Exception e) {
                Logger2.errorMessage("deleteTableItems : " + e.getMessage());
            }
        }
        return iDeleteCount;
    }

    public static List<AppRegisterBean> getAllAppRegisters() {
        Cursor cursor = null;
        List<AppRegisterBean> beans = new ArrayList<>();
        synchronized (DB_LOCK) {
            try {
                SQLiteDatabase database = getDatabase();
                cursor = database.query(AppRegisterConstants.TABLE_APP_REGISTER, null, null,
                        null, null, null, null, null);
                // Each row becomes one bean; an exception mid-scan keeps the beans already added,
                // so the list may be partial.
                while (cursor.moveToNext()) {
                    AppRegisterBean bean = AppRegisterBean.fromCursor(cursor);
                    beans.add(bean);
                }
            } catch (Exception e) {
                Logger2.errorWithTagPlain(TAG, "getAllAppRegisterBean :" + e);
            } finally {
                // Runs even when the query threw and cursor is still null.
                SqlUtils.closeCursor(cursor);
            }
        }
        return beans;
    }

    public static AppRegisterBean queryAppRegister(String packageName, int userId) {
        AppRegisterBean appRegisterBean = null;
        Logger2.debugWithTag(TAG,
                "getAppRegister appPackage:" + packageName + ", userId: " + userId);
        ContentValues values = new ContentValues();
        // A null package is replaced by "", so the lookup then matches rows whose appPackage is
        // the empty string.
        values.put("appPackage", packageName == null ? "" : packageName);
        values.put("userId", userId);
        WhereClause whereClause = SqlUtils.buildWhereClause(values);
        if (whereClause == null) {
            return null;
        }
        synchronized (DB_LOCK) {
            Cursor cursor = null;
            try {
                String selection = whereClause.whereClause;
                String[] selectionArgs = whereClause.whereArgs;
                SQLiteDatabase database = getDatabase();
                cursor = database.query(AppRegisterConstants.TABLE_APP_REGISTER, null, selection,
                        selectionArgs, null, null, null, null);
                // Only the first matching row is read; further rows for the same package and user
                // are ignored.
                if (cursor != null && cursor.moveToNext()) {
                    appRegisterBean = AppRegisterBean.fromCursor(cursor);
                }
            } catch (Exception e) {
                Logger2.errorWithTagPlain(TAG, "getAppRegister :" + e);
            } finally {
                SqlUtils.closeCursor(cursor);
            }
        }
        return appRegisterBean;
    }

    public static AppRegisterBean getAppRegisterByToken(String token) {
        AppRegisterBean appRegisterBean = null;
        ContentValues values = new ContentValues();
        values.put("token", token);
        WhereClause whereClause = SqlUtils.buildWhereClause(values);
        if (whereClause == null) {
            return null;
        }
        synchronized (DB_LOCK) {
            Cursor cursor = null;
            try {
                cursor = getDatabase().query(AppRegisterConstants.TABLE_APP_REGISTER, null,
                        whereClause.whereClause, whereClause.whereArgs, null, null, null,
                        null);
                // Same first-match rule as queryAppRegister, but keyed by the token column alone.
                if (cursor != null && cursor.moveToNext()) {
                    appRegisterBean = AppRegisterBean.fromCursor(cursor);
                }
            } catch (Exception e) {
                Logger2.errorWithTagPlain(TAG, "getAppRegister :" + e);
            } finally {
                SqlUtils.closeCursor(cursor);
            }
        }
        return appRegisterBean;
    }

    public static SQLiteDatabase getDatabase() {
        // Every method here goes through this, so the helper singleton and its handle are created
        // on first use.
        return AppRegisterDbHelper.getInstance().getDatabase();
    }

    public static boolean insertAppRegister(AppRegisterBean appRegisterBean) {
        try {
            ContentValuesBuilders.ContentValuesBuilder contentValues =
                    new ContentValuesBuilders.ContentValuesBuilder();
            contentValues.putString("appKey", appRegisterBean.getAppKey());
            contentValues.putString("appSecret", appRegisterBean.getAppSecret());
            contentValues.putString("appPackage", appRegisterBean.getPackageName());
            contentValues.putString("token", appRegisterBean.getToken());
            contentValues.putInt("userId", appRegisterBean.getUserId());
            contentValues.putString("appSign", appRegisterBean.getAppSign());
            // extra is stored as its toString text; a null extra throws here, is caught below, and
            // the method returns false.
            contentValues.putString("extra", appRegisterBean.getExtra().toString());
            // Success means insert returned a row id rather than -1.
            if (insert(AppRegisterConstants.TABLE_APP_REGISTER, contentValues.values) != -1) {
                return true;
            }
        } catch (Exception e) {
            Logger2.errorWithTagPlain(TAG, "insertAppRegister--Exception:" + e.getMessage());
        }
        return false;
    }

    public static long insertInTransaction(String tableName, ContentValues values) {
        long rowId = -1;
        // An empty table name or null or empty values are rejected before taking the lock,
        // returning -1.
        if (TextUtils.isEmpty(tableName) || values == null || values.isEmpty()) {
            return rowId;
        }
        synchronized (DB_LOCK) {
            SQLiteDatabase sqLiteDatabase = null;
            try {
                // If this is null, beginTransaction throws inside the try, and the null check in
                // finally then skips endTransaction.
                sqLiteDatabase = getDatabase();
                sqLiteDatabase.beginTransaction();
                rowId = sqLiteDatabase.insert(tableName, null, values);
                // Marks the single insert for commit; endTransaction in finally commits it, or
                // rolls back when an exception skipped this line.
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.errorWithTagPlain(TAG, "addDataToDB--Exception");
            } finally {
                try {
                    if (sqLiteDatabase != null) {
                        sqLiteDatabase.endTransaction();
                    }
                } catch (Exception e2) {
                    Logger2.errorWithTagPlain(TAG,
                            "addDataToDB--endTransaction--Exception");
                }

            }
        }
        return rowId;
    }
}
