/*
 * Reads, updates and deletes push message rows in the spt notification, spt data, app message, SMS
 * and revoke tables, and turns them into message model objects. Every method asks isLegacyRom() on
 * each call: the legacy path talks to a content provider through the Uris in MessageUris, while
 * the other path calls DbHelper with the table name. Rows are mapped with the model classes'
 * cursor readers and most types are then passed through a decrypt step, while package names are
 * encrypted before being matched against appPackage. Most failures are caught, logged and returned
 * as null, an empty list, false or -1, and cursors are closed in finally blocks. The class holds
 * no mutable state, only constants.
 */
package app.push.dispatch2;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.db2.AppServiceDbUtil;
import app.database.DbCommonUtil;
import app.database.DbHelper;
import app.database.MessageDecryptor;
import app.database.WhereClause;
import app.launch.ErrorLog;
import app.launch.ExceptionLog;
import app.launch.PairLog;
import app.log.McsLog;
import app.notification.StringLogHelper;
import app.notify.oplus.OplusNotifyHelper;
import app.openid.OpenIdInfo;
import app.util.MapSerializer;
import device.DeviceInfo2;
import taldalor.api.RegisterLists;
import packageutil.PackageHelper;
import provider.AppRegisterStore;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.addition.deepthinker.IntLogAppender;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.cipher.AESUtil;
import com.heytap.mcs.opush.model.appconfig.AppConfigBean;
import com.heytap.mcs.opush.model.appconfig.AppRegister;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.CallKitMessage;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.taldalor.model.message.SmsDataMessage;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All members are static and nothing is cached between calls, so every lookup goes back to the
 * provider or database and callers never need an instance.
 */
public class MessageStore {
    /**
     * Shared log tag handed to the tagged logging helpers used throughout the class.
     */
    public static final String TAG = "n";

    /**
     * Provider endpoint that getDeviceBizContext reaches through ContentResolver.call rather than
     * through a query.
     */
    public static final Uri DEVICE_CONTEXT_URI = Uri.parse("content://com.heytap.mcs.data.share/biz_device_context_info");

    /**
     * Fallback row cap that getLatestSptNotifications and getSptDataMessageList apply when the
     * caller passes zero or a negative limit; for example a limit of -5 becomes 100.
     */
    public static final int DEFAULT_LIMIT = 100;

    /**
     * Runs a plain ContentResolver query and turns both a missing resolver and any thrown
     * exception into a null cursor, so callers only have to test for null. The caller owns the
     * returned cursor and must close it, which every caller here does in its finally block.
     */
    public static Cursor safeQuery(Context context, Uri uri, String[] projection,
                                    String selectClause, String[] selectArgs, String orderBy) {
        ContentResolver contentResolver = context.getContentResolver();
        // A null resolver yields null here instead of a NullPointerException on the query.
        if (contentResolver == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // selectArgs bind to the ? placeholders of selectClause in order; a null orderBy
            // leaves the row order to the provider.
            cursor = contentResolver.query(uri, projection, selectClause, selectArgs, orderBy);
        } catch (Exception e) {
            McsLog.errorWithLineTag("getRevokeMessageId--Exception");
        }
        return cursor;
    }

    /**
     * Asks the provider for the device business context through a custom call method. As a side
     * step it passes the client id and device id from the same reply Bundle to OpenIdInfo. It
     * returns the empty default when the call throws or returns no Bundle.
     */
    public static String getDeviceBizContext(Context context) {
        String bizContext = "";
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // The call needs no input, so an empty Bundle is sent.
            Bundle param = new Bundle();

            // ContentResolver.call invokes a named method on the provider instead of running a
            // query; the arg string names the same table as the Uri path.
            Bundle result = contentResolver.call(DEVICE_CONTEXT_URI, "getDeviceBizContext", "biz_device_context_info", param);
            // The ids are handed to initOnce only when the provider actually answered.
            if (result != null) {
                String deviceId = result.getString("deviceID");
                String clientId = result.getString("clientID");
                OpenIdInfo.getInstance().initOnce(clientId, deviceId);
            }

            // Bundle.getString gives null for a missing key, so this can return null even when the
            // call succeeds but the reply has no callResult entry.
            bizContext = result != null ? result.getString("callResult") : "";

            if (McsLog.isDebugEnabled()) {
                McsLog.debugTagged(TAG, " getDeviceBizContextByDB() result is :" + bizContext);
            }
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                ErrorLogger.logException(e, new StringBuilder("exception happened in getDeviceBizContextByDB :"), TAG);
            }
        }
        return bizContext;
    }

    // Maps a table name to the provider URI that deletes lists of its rows.
    public static Uri getDeleteListUriByTableName(String tableName) {
        Uri uri = null;
        // Empty or null names return early, which also keeps null out of the string switch, where
        // it would throw a NullPointerException.
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        // Only the four message tables have list-delete Uris. Any other name, sms_message
        // included, falls through to default and yields null, and deleteWithUri treats a null Uri
        // as a no-op.
        switch (tableName) {
            case "spt_notification_message":
                uri = MessageUris.DELETE_SPT_NOTIFICATION_LIST_URI;
                break;
            case "spt_data_message":
                uri = MessageUris.DELETE_SPT_DATA_LIST_URI;
                break;
            case "app_message":
                uri = MessageUris.DELETE_APP_MESSAGE_LIST_URI;
                break;
            case "revoke_message":
                uri = MessageUris.DELETE_REVOKE_LIST_URI;
                break;
            default:
                break;
        }
        // The message is only assembled when debug logging is on, so no StringBuilder is built
        // otherwise.
        if (McsLog.isDebugEnabled()) {
            String tag = TAG;
            StringLogAppender.appendAndLog(new StringBuilder("getTableUriByTableName() : table Name :").append(tableName).append(" --- uri --- "), uri == null ? " null " : uri.toString(), tag);
        }
        return uri;
    }

    /**
     * Maps one of the four message table names to its content Uri. The legacy-path updates,
     * deletes and counts go through it, so a table that is not listed here, such as sms_message,
     * makes the callers that null-check the result return without touching the provider.
     */
    public static Uri getTableUri(String tableName) {
        Uri uri = null;
        // This null guard protects the string switch from a NullPointerException.
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        switch (tableName) {
            case "spt_notification_message":
                uri = MessageUris.SPT_NOTIFICATION_URI;
                break;
            case "spt_data_message":
                uri = MessageUris.SPT_DATA_URI;
                break;
            case "app_message":
                uri = MessageUris.APP_MESSAGE_URI;
                break;
            case "revoke_message":
                uri = MessageUris.REVOKE_MESSAGE_URI;
                break;
            default:
                break;
        }
        if (McsLog.isDebugEnabled()) {
            String tag = TAG;
            StringLogAppender.appendAndLog(new StringBuilder("getTableUriByTableName() : table Name :").append(tableName).append(" --- uri --- "), uri == null ? " null " : uri.toString(), tag);
        }
        return uri;
    }

    /**
     * Looks up one spt_data_message row by messageID and returns it decrypted, or null when no row
     * matches or anything throws. When several rows match, only the first one in cursor order is
     * used.
     */
    public static SptDataMessage getSptDataMessageByMessageId(Context context, String messageID) {
        if (McsLog.isDebugEnabled()) {
            StringLogHelper.logConcatenated("getSptDataMessageByMessageId: start.--messageId:", messageID, TAG);
        }
        SptDataMessage sptDataMessage = null;
        Cursor cursor = null;
        try {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append("messageID = ? ");
            String[] whereArgs = {messageID};
            // isLegacyRom chooses the path on every call: the legacy branch queries the shared
            // provider Uri, and the other branch has DbHelper query the table by name.
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver != null) {
                    cursor = contentResolver.query(MessageUris.SPT_DATA_URI, null, whereClause.toString(), whereArgs, null);
                }
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_data_message", null, whereClause.toString(), whereArgs, null, "");
            }
            // On a fresh cursor moveToNext moves to the first row, so this reads at most one row,
            // and an empty cursor leaves the result null.
            if (cursor != null && cursor.moveToNext()) {
                sptDataMessage = SptDataMessage.fromCursor(cursor);
                // The mapped object is replaced by what decryptMessage returns, so a null from the
                // decryptor becomes the method's result.
                sptDataMessage = SptDataMessage.decryptMessage(sptDataMessage);
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorTaggedThrowable(TAG, e);
            }
        } finally {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getSptDataMessageByMessageId: finish.");
            }
            // The cursor is closed in finally, so it is released on success, on an empty result
            // and on an exception alike. It can still be null here when the legacy resolver was
            // missing.
            DbCommonUtil.closeCursor(cursor);
        }
        return sptDataMessage;
    }

    /**
     * Generalises the messageID lookup to any column. key is pasted into the selection text, so it
     * must be a column name of spt_data_message, while value is bound as the only ? argument. For
     * example, key "globalID" with value "g1" gives "globalID = ? " with args ["g1"].
     */
    public static SptDataMessage getSptDataMessageByColumn(Context context, String key, String value) {
        if (McsLog.isDebugEnabled()) {
            StringLogHelper.logConcatenated("getSptDataMessageByID: start.--messageId:", value, TAG);
        }
        SptDataMessage sptDataMessage = null;
        Cursor cursor = null;
        try {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(key);
            whereClause.append(" = ? ");
            String[] whereArgs = {value};
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver != null) {
                    cursor = contentResolver.query(MessageUris.SPT_DATA_URI, null, whereClause.toString(), whereArgs, null);
                }
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_data_message", null, whereClause.toString(), whereArgs, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                sptDataMessage = SptDataMessage.fromCursor(cursor);
                sptDataMessage = SptDataMessage.decryptMessage(sptDataMessage);
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorTaggedThrowable(TAG, e);
            }
        } finally {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getSptDataMessageByID finish.");
            }
            DbCommonUtil.closeCursor(cursor);
        }
        return sptDataMessage;
    }

    /**
     * Removes every spt_data_message row of the package by delegating to deleteMessagesByPackage,
     * which matches on the encrypted name. The boolean result is dropped.
     */
    public static void deleteSptDataMessages(Context context, String packageName) {
        deleteMessagesByPackage(context, packageName, "spt_data_message");
    }

    /**
     * Reads one sms_message row by any column and returns null when nothing matches or an error
     * occurs. Unlike the spt and app lookups, the row is mapped with fromCursor and returned
     * without a decrypt step.
     */
    public static SmsDataMessage getSmsDataMessageByColumn(Context context, String key, String value) {
        if (McsLog.isDebugEnabled()) {
            McsLog.debug("getSmsDataMessageByMessageId: start.--idName :" + key + " id :" + value);
        }
        SmsDataMessage smsDataMessage = null;
        Cursor cursor = null;
        try {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(key);
            whereClause.append(" = ? ");
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver != null) {
                    // SMS_MESSAGE_URI is used by this lookup alone; getTableUri has no sms entry.
                    cursor = contentResolver.query(MessageUris.SMS_MESSAGE_URI, null, whereClause.toString(), new String[]{value}, null);
                }
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "sms_message", null, whereClause.toString(), new String[]{value}, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                smsDataMessage = SmsDataMessage.fromCursor(cursor);
                if (McsLog.logEnabled) {
                    McsLog.debug("getSptNotificationMessageByMessageId-TaskID=" + smsDataMessage.getPackageName());
                }
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorTaggedThrowable(TAG, e);
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return smsDataMessage;
    }


    /**
     * Finds the first app_message row whose key column equals value and returns it decrypted, or
     * null when there is no match or an error occurs. key becomes SQL text and value is bound.
     * Unlike its siblings, this method logs exceptions without checking the log flag.
     */
    public static AppMessage getAppMessageByColumn(Context context, String key, String value) {
        AppMessage appMessage = null;
        if (McsLog.isDebugEnabled()) {
            StringLogHelper.logConcatenated("getAppMessageByMessageId: start..--messageId:", value, TAG);
        }
        Cursor cursor = null;

        try {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(key);
            whereClause.append(" = ? ");
            String[] whereArgs = {value};
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver != null) {
                    cursor = contentResolver.query(MessageUris.APP_MESSAGE_URI, null, whereClause.toString(), whereArgs, null);
                }
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "app_message", null, whereClause.toString(), whereArgs, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                appMessage = AppMessage.fromCursor(cursor);
                // The decrypted return value replaces the mapped object, as in the spt data
                // lookups.
                appMessage = AppMessage.decryptMessage(appMessage);
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "getAppMessageByMessageId: finish..--message:" + appMessage);
                }
            }
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        } finally {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getAppMessageByMessageId: finish.");
            }
            DbCommonUtil.closeCursor(cursor);
        }
        return appMessage;
    }

    /**
     * Local close helper that skips null and already-closed cursors and swallows close failures,
     * so it can sit in a finally block without hiding an earlier exception. Some methods here use
     * it and others use the DbCommonUtil version.
     */
    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("closeCursor--Exception");
            }
        }
    }


    /**
     * Writes contentValues into tableName rows where the column named by targetValue equals where,
     * and returns true only if at least one row changed. For example, tableName "app_message",
     * targetValue "messageID" and where "m1" update the rows whose messageID is "m1".
     */
    public static boolean updateMessageByColumn(Context context, String tableName, String targetValue, String where, ContentValues contentValues) {
        try {
            // where is bound as the only argument, while targetValue is concatenated into the
            // selection as the column name.
            String[] whereArgs = {where};
            if (OplusNotifyHelper.isLegacyRom()) {
                Uri tableUri = getTableUri(tableName);
                int updateRes = context.getContentResolver().update(tableUri, contentValues, targetValue + " = ? ", whereArgs);
                return updateRes > 0;
            } else {
                // On the non-legacy path an empty table name skips the update and falls through to
                // false.
                if (!TextUtils.isEmpty(tableName)) {
                    return DbHelper.updateForProvider(tableName, contentValues, targetValue + " = ? ", whereArgs) > 0;
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and reported as false, the same result as an update that
            // matched no rows.
            ErrorLog.logError("updateMessage--Exception", e);
        }
        return false;
    }

    /**
     * Sends a task-status update to a dedicated provider Uri with no selection, so the provider
     * decides from values alone which rows change. It returns the provider's count. There is no
     * DbHelper branch, and exceptions from the resolver propagate to the caller.
     */
    public static int updateSptTaskStatus(Context context, ContentValues values) {
        ContentResolver contentResolver = context.getContentResolver();
        int i = contentResolver.update(MessageUris.TASK_STATUS_UPDATE_URI, values, null, null);
        return i;
    }

    /**
     * Collects spt notifications still waiting for timed display, meaning post = 0,
     * hasCancelledTimedDisplay = 1 and isMessageTimedDisplay = 1, capped at limit rows. It returns
     * null when nothing matches, the resolver is missing or the query throws. Otherwise the list
     * can be shorter than the cursor, because rows that fail to map are skipped.
     */
    public static LinkedList<NotificationMessage2> getNotProcessedTimedSptNotifications(Context context, int limit) {
        LinkedList<NotificationMessage2> notifications = null;
        // The three strings pair by position with the three ? of the selection: "0" for post, then
        // "1" for each of the two flags.
        String[] whereArgs = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(1)};
        ContentResolver contentResolver = context.getContentResolver();
        // This resolver check runs before the path is chosen, so a null resolver returns null even
        // on the DbHelper path.
        if (contentResolver == null) {
            return null;
        }
        Cursor cursor = null;
        try {

            if (OplusNotifyHelper.isLegacyRom()) {
                // The legacy path uses the Bundle form of query so the limit travels as
                // QUERY_ARG_LIMIT next to the selection. The timed Uri is a separate provider
                // endpoint from the plain notification Uri.
                Bundle args = new Bundle();
                args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "post = ? and hasCancelledTimedDisplay = ? and isMessageTimedDisplay = ?");
                args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, whereArgs);
                args.putString(ContentResolver.QUERY_ARG_LIMIT, String.valueOf(limit));
                cursor = contentResolver.query(MessageUris.TIMED_SPT_NOTIFICATION_URI, null, args, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, "post = ? and hasCancelledTimedDisplay = ? and isMessageTimedDisplay = ?", whereArgs, null, String.valueOf(limit));
            }
            // Iteration starts at the last row and walks backwards, so the list is reversed
            // relative to the cursor: rows A, B, C come back as C, B, A. When moveToLast returns
            // false the cursor is empty and the result stays null.
            if (cursor != null && cursor.moveToLast()) {
                notifications = new LinkedList();
                do {
                    NotificationMessage2 message = NotificationMessage2.fromCursor(cursor);
                    if (message != null) {
                        // The list stores the decryptor's return value, not the object produced by
                        // fromCursor.
                        notifications.add(MessageDecryptor.decryptMessage(message));
                    }
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.errorTaggedThrowable(TAG, e);
            }
        } finally {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getNotProcessedTimedDisplaySptNotificationMessageListWithConditionsAndLimit: finish.");
            }
            if (notifications != null && McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getNotProcessedTimedDisplaySptNotificationMessageListWithConditionsAndLimit size:" + notifications.size());
            }
            closeCursor(cursor);
        }
        return notifications;
    }

    /**
     * Applies the same pending timed-display filter to app_message and returns the rows in reverse
     * cursor order. A row is kept only when both mapping and decryption give non-null, and the
     * object added is the one from fromCursor, not the decrypt return value. It returns null on an
     * empty cursor or an error.
     */
    public static LinkedList<AppMessage> getNotProcessedTimedAppMessages(Context context, int limit) {
        LinkedList<AppMessage> appMessages = null;
        String[] whereArgs = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(1)};
        Cursor cursor = null;
        try {
            // The Bundle is built for both paths, but only the legacy query reads it; the DbHelper
            // call receives the selection and args directly.
            Bundle args = new Bundle();
            args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, whereArgs);
            args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "post = ? and hasCancelledTimedDisplay = ? and isMessageTimedDisplay = ?");
            args.putString(ContentResolver.QUERY_ARG_LIMIT, String.valueOf(limit));
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                // Here the resolver is required only on the legacy path, so a null resolver
                // returns null only there.
                if (contentResolver == null) {
                    return null;
                }
                cursor = contentResolver.query(MessageUris.TIMED_APP_MESSAGE_URI, null, args, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "app_message", null, "post = ? and hasCancelledTimedDisplay = ? and isMessageTimedDisplay = ?", whereArgs, null, "");
            }
            // The walk runs from the last row back to the first, so the list order is reversed, as
            // in the notification variant.
            if (cursor != null && cursor.moveToLast()) {
                appMessages = new LinkedList();
                do {
                    AppMessage message = AppMessage.fromCursor(cursor);
                    if (message != null && AppMessage.decryptMessage(message) != null) {
                        appMessages.add(message);
                    }
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.errorTaggedThrowable(TAG, e);
            }
        } finally {
            if (McsLog.isDebugEnabled()) {
                McsLog.debugTagged(TAG, "getNotProcessedTimedDisplayAppMessageListWithConditionsAndLimit: finish.");
            }
            if (appMessages != null && (McsLog.logEnabled)) {
                McsLog.debugTagged(TAG, "getNotProcessedTimedDisplayAppMessageListWithConditionsAndLimit size:" + appMessages.size());
            }
            closeCursor(cursor);
        }
        return appMessages;
    }


    /**
     * Formats one spt_notification_message row as "globalID,reRankId,score;". For globalID "g1", a
     * csc_biz_macro_map holding reRankId "r2" and a score of 0.75, the result is "g1,r2,0.75;".
     * The cursor must already sit on a row and must contain all three columns.
     */
    @SuppressLint("Range")
    public static String formatRankEntry(Cursor cursor) {
        String globalID = cursor.getString(cursor.getColumnIndex("globalID"));
        // The map column is stored as a blob and deserialized here. A null map gives an empty
        // reRankId, while a map without the key appends the text "null", because StringBuilder
        // prints a null String that way.
        Map cscBizMacroMap = MapSerializer.deserializeMap(cursor.getBlob(cursor.getColumnIndex("csc_biz_macro_map")));
        // The score is read as a double and narrowed to float, so digits beyond float precision,
        // about seven significant ones, are lost in the output.
        float score = (float) cursor.getDouble(cursor.getColumnIndex("score"));
        String reRankId = cscBizMacroMap != null ? (String) cscBizMacroMap.get("reRankId") : "";
        StringBuilder sb = new StringBuilder();
        sb.append(globalID);
        sb.append(",");
        sb.append(reRankId);
        sb.append(",");
        sb.append(score);
        sb.append(";");
        return sb.toString();

    }

    /**
     * Concatenates formatRankEntry for every matching row in cursor order into one string; for
     * example, two rows give "g1,r1,0.5;g2,r2,0.25;". It returns null, not an empty string, when
     * nothing matches or an error occurs. The projection must include globalID, csc_biz_macro_map
     * and score.
     */
    public static String getRankListByArgs(Context context, String[] projection, String whereClause, String[] selectArgs) {
        if (McsLog.isDebugEnabled()) {
            StringLogHelper.logConcatenated("getRankListByArgs() : whereClause :", whereClause, TAG);
        }
        String ranklist = null;
        Cursor cursor = null;
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                // safeQuery already turns a null resolver or a failed query into a null cursor, so
                // on the legacy path only the row loop can throw into the catch below.
                cursor = safeQuery(context, MessageUris.SPT_NOTIFICATION_URI, projection, whereClause, selectArgs, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", projection, whereClause, selectArgs, null, "");
            }
            if (cursor != null && cursor.moveToFirst()) {
                StringBuilder ranklistBuilder = new StringBuilder();
                do {
                    //generate rank list
                    ranklistBuilder.append(formatRankEntry(cursor));
                } while (cursor.moveToNext());
                ranklist = ranklistBuilder.toString();
            }
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        } finally {
            McsLog.debugTagged(TAG, "getRankListByArgs: finish.");
            DbCommonUtil.closeCursor(cursor);
        }
        return ranklist;
    }

    /**
     * Returns the first spt_notification_message row whose key column equals value, decrypted
     * through MessageDecryptor. It returns null when there is no match or an error occurs. key is
     * put into the SQL text and must be a column name.
     */
    public static NotificationMessage2 getSptNotificationByColumn(Context context, String key, String value) {
        if (McsLog.isDebugEnabled()) {
            McsLog.debug("getSptNotificationMessageByMessageId: start.--" + key + ":" + value);
        }
        NotificationMessage2 sptNotification = null;
        Cursor cursor = null;
        try {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(key);
            whereClause.append(" = ? ");
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver != null) {
                    cursor = contentResolver.query(MessageUris.SPT_NOTIFICATION_URI, null, whereClause.toString(), new String[]{value}, null);
                }
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, whereClause.toString(), new String[]{value}, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                sptNotification = NotificationMessage2.fromCursor(cursor);
                sptNotification = MessageDecryptor.decryptMessage(sptNotification);
                if (McsLog.logEnabled) {
                    McsLog.debug("getSptNotificationMessageByMessageId-TaskID=" + sptNotification.getPackageName());
                }
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorTaggedThrowable(TAG, e);
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return sptNotification;
    }

    /**
     * Fixed-column form of the lookup above for messageID, with the same first-row and null rules.
     */
    public static NotificationMessage2 getSptNotificationByMessageId(Context context, String messageID) {
        if (McsLog.isDebugEnabled()) {
            PairLog.logPair("getSptNotificationMessageByMessageId: start.--messageId:", messageID);
        }
        NotificationMessage2 sptNotification = null;
        Cursor cursor = null;
        try {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append("messageID = ? ");

            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver != null) {
                    cursor = contentResolver.query(MessageUris.SPT_NOTIFICATION_URI, null, whereClause.toString(), new String[]{messageID}, null);
                }
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, whereClause.toString(), new String[]{messageID}, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                sptNotification = NotificationMessage2.fromCursor(cursor);
                sptNotification = MessageDecryptor.decryptMessage(sptNotification);
                if (McsLog.logEnabled) {
                    McsLog.debug("getSptNotificationMessageByMessageId-TaskID=" + sptNotification.getPackageName());
                }
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorTaggedThrowable(TAG, e);
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return sptNotification;
    }

    /**
     * Looks up a notification by globalID and returns from inside the try as soon as a row is
     * found. The finally block still closes the cursor before the value reaches the caller, and no
     * match or an error ends in null.
     */
    public static NotificationMessage2 getSptNotificationByGlobalId(Context context, String globalID) {
        if (McsLog.isDebugEnabled()) {
            PairLog.logPair("getSptNotificationByGlobalId: start.--GLOBAL_ID:", globalID);
        }
        Cursor cursor = null;
        try {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append("globalID = ? ");
            String[] whereArgs = {globalID};
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver != null) {
                    cursor = contentResolver.query(MessageUris.SPT_NOTIFICATION_URI, null, whereClause.toString(), whereArgs, null);
                }
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, whereClause.toString(), whereArgs, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                NotificationMessage2 notificationMessage = readSptNotification(cursor);
                return notificationMessage;
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorTaggedThrowable(TAG, e);
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Finds the notification row that matches package, notify id, post state and user all
     * together. The package name goes through encryptPackageName first, so appPackage is compared
     * with the encrypted form. If encryption fails, that method's fallback value is bound instead.
     * It returns null on no match, a missing legacy resolver or an error.
     */
    public static NotificationMessage2 getSptNotificationMessage(Context context, String packageName, int notifyId, int post, int userId) {
        if (McsLog.isDebugEnabled()) {
            McsLog.info("getSptNotificationMessage-,packageName:" + packageName + "      notifyId : " + notifyId);
        }
        NotificationMessage2 sptNotification = null;
        Cursor cursor = null;
        try {
            // The four values follow the order of the four ? in the selection. Integers are turned
            // into text for binding; for example notifyId 7, post 0 and userId 10 bind as "7", "0"
            // and "10".
            String[] whereArgs = {encryptPackageName(packageName), notifyId + "", post + "", userId + ""};
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    return null;
                }
                cursor = contentResolver.query(MessageUris.SPT_NOTIFICATION_URI, null, "appPackage = ? and notifyID = ? and post = ? and userId = ?", whereArgs, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, "appPackage = ? and notifyID = ? and post = ? and userId = ?", whereArgs, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                sptNotification = readSptNotification(cursor);
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorWithLineTag("getSptNotificationMessage--Exception");
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return sptNotification;
    }

    /**
     * Shared row mapper for the spt notification queries. It builds a NotificationMessage2 from
     * the current cursor row and runs it through MessageDecryptor. A null from fromCursor is
     * returned unchanged and decryption is then skipped. The decryptor's return value is not used,
     * so callers get the object that fromCursor built.
     */
    public static NotificationMessage2 readSptNotification(Cursor cursor) {
        NotificationMessage2 notificationMessage = NotificationMessage2.fromCursor(cursor);
        if (notificationMessage != null) {
            MessageDecryptor.decryptMessage(notificationMessage);
        }
        if (McsLog.isDebugEnabled()) {
            McsLog.info("getSptNotificationByMessageId,table=spt_notification_message , messageId=" + notificationMessage);
        }
        return notificationMessage;
    }

    /**
     * Deletes every notification row of the package and reports whether at least one row was
     * removed.
     */
    public static boolean deleteSptNotificationMessages(Context context, String packageName) {
        return deleteMessagesByPackage(context, packageName, "spt_notification_message");
    }

    /**
     * Deletes rows of table whose appPackage equals the encrypted package name and returns true
     * only when rows were removed. An empty encryption result aborts with false before either path
     * runs.
     */
    public static boolean deleteMessagesByPackage(Context context, String packageName, String table) {
        String encryptPackageName = encryptPackageName(packageName);
        if (TextUtils.isEmpty(encryptPackageName)) {
            return false;
        }
        // The non-legacy path deletes directly by table name outside any try, so a DbHelper
        // exception reaches the caller; only the legacy path below catches.
        if (!OplusNotifyHelper.isLegacyRom()) {
            int deleteRes = DbHelper.deleteRowsForProvider(table, "appPackage = ? ", new String[]{encryptPackageName});
            return deleteRes > 0;
        }
        if (context.getContentResolver() == null) {
            return false;
        }
        try {
            // The legacy path needs a mapped Uri, so an unknown table returns false without
            // deleting anything.
            Uri tableUri = getTableUri(table);
            if (tableUri == null) {
                return false;
            }
            return deleteAppPackageItems(context, tableUri, new String[]{encryptPackageName});
        } catch (Exception e) {
            ErrorLog.logError("deleteMessageTableItems--Exception", e);
        }
        return false;
    }


    /**
     * Deletes the rows at tableUri that match "appPackage = ? ", with whereArgs holding exactly
     * one already-encrypted package name. An exception leaves deleteRes at 0, so a failure and "no
     * rows matched" both return false.
     */
    public static boolean deleteAppPackageItems(Context context, Uri tableUri, String[] whereArgs) {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return false;
        }
        int deleteRes = 0;
        try {
            deleteRes = contentResolver.delete(tableUri, "appPackage = ? ", whereArgs);
        } catch (Exception e) {
            ErrorLog.logError("deleteMessageTableItems--Exception", e);
        }
        return deleteRes > 0;
    }


    /**
     * Deletes notification rows whose key column holds any of values. A null or empty array counts
     * as success with nothing to do, so true means either "rows removed" or "nothing to delete".
     * key is passed as the selection string, and each path expands it against the value list in
     * its own way.
     */
    public static boolean deleteSptNotificationMessageListByIds(Context context, String key, String[] values) {
        int messagesListLength = values == null ? 0 : values.length;
        McsLog.debugTagged(TAG, "deleteSptNotificationMessageListByIds targetColumn :" + key + " size :" + messagesListLength);
        if (messagesListLength <= 0) {
            McsLog.debugTagged(TAG, "deleteSptNotificationMessageListByIds will return no need delete action");
            return true;
        }
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Bundle bundle = new Bundle();
            // Bundle for ContentResolver.delete(Uri, Bundle), which exists from Android R on;
            // older SDKs receive the same key and values as positional arguments.
            bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, key);
            bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, values);
            int deleteResult = 0;
            // The version check reads the SDK level through DeviceInfo2, while
            // deleteMessagesByArgs reads Build.VERSION.SDK_INT directly.
            int sdkInt = DeviceInfo2.getSdkInt();
            if (OplusNotifyHelper.isLegacyRom()) {
                if (sdkInt >= Build.VERSION_CODES.R) {
                    deleteResult = contentResolver.delete(MessageUris.DELETE_SPT_NOTIFICATION_LIST_URI, bundle);
                } else {
                    deleteResult = contentResolver.delete(MessageUris.DELETE_SPT_NOTIFICATION_LIST_URI, key, values);
                }
            } else {
                // The non-legacy path ignores the Bundle and deletes by column and value list
                // through DbHelper. Arrays.asList wraps the array as a fixed-size list view.
                deleteResult = DbHelper.deleteWhereInList(context, "spt_notification_message", key, Arrays.asList(values));
            }
            McsLog.debugTagged(TAG, "deleteSptNotificationMessageListByIds -- deleteResult is :" + deleteResult + " result :" + (deleteResult > 0));
            return deleteResult > 0;
        } catch (Exception e) {
            // a failed delete is reported as not deleted
            ErrorLog.logError("deleteSptNotificationMessageListByIds--Exception", e);
        }
        return false;
    }

    /**
     * Sets post on tableName rows whose messageID equals globalID. tableName is passed as
     * updateMessagePost's targetColumn, which that method uses as the table name.
     */
    public static void updateMessagePostByMessageId(Context context, String tableName, String globalID, int post) {
        updateMessagePost(context, tableName, "messageID", globalID, post);
    }

    /**
     * Runs a caller-supplied selection against spt_notification_message and maps every row with
     * readSptNotification, keeping cursor order. It returns null rather than an empty list when
     * nothing matches or an error occurs. A null from the mapper is added to the list as it is.
     */
    public static List<NotificationMessage2> getSptNotificationListByArgs(Context context, String whereClause, String[] selectArgs) {
        if (McsLog.isDebugEnabled()) {
            StringLogHelper.logConcatenated("getSptNotificationListByArgs() : whereClause :", whereClause, TAG);
        }
        LinkedList<NotificationMessage2> sptNotificationList = null;
        Cursor cursor = null;
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                cursor = safeQuery(context, MessageUris.SPT_NOTIFICATION_URI, null, whereClause, selectArgs, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, whereClause, selectArgs, null, "");
            }
            if (cursor != null && cursor.moveToFirst()) {
                sptNotificationList = new LinkedList();
                do {
                    NotificationMessage2 notificationMessage = readSptNotification(cursor);
                    sptNotificationList.add(notificationMessage);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        } finally {
            McsLog.debugTagged(TAG, "getSptNotificationListByArgs: finish.");
            DbCommonUtil.closeCursor(cursor);
        }
        return sptNotificationList;
    }

    /**
     * Single-row form: the first row of a caller-built selection, decrypted, or null.
     */
    public static NotificationMessage2 getSptNotificationByArgs(Context context, String whereClause, String[] selectArgs) {
        if (McsLog.isDebugEnabled()) {
            StringLogHelper.logConcatenated("getSptNotificationByArgs() : whereClause :", whereClause, TAG);
        }
        NotificationMessage2 sptNotification = null;
        Cursor cursor = null;
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                cursor = safeQuery(context, MessageUris.SPT_NOTIFICATION_URI, null, whereClause, selectArgs, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, whereClause, selectArgs, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                sptNotification = readSptNotification(cursor);
            }
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        } finally {
            McsLog.debugTagged(TAG, "getSptNotificationByArgs: finish.");
            DbCommonUtil.closeCursor(cursor);
        }
        return sptNotification;
    }

    /**
     * Builds an AND selection in which each key of equalsValues must equal its value and each key
     * of notEqualsValues must differ from its value, then returns the decrypted matches. A null or
     * empty equalsValues returns null. notEqualsValues must be non-null, because its size is read
     * directly.
     */
    public static List<NotificationMessage2> querySptNotificationsByValues(Context context, ContentValues equalsValues, ContentValues notEqualsValues) {
        Cursor cursor = null;
        if (equalsValues == null || equalsValues.isEmpty()) {
            return null;
        }
        String[] equalsArgs = new String[equalsValues.size()];
        String equalsClause = buildEqualsWhere(equalsValues, equalsArgs);
        String[] notEqualsArgs = new String[notEqualsValues.size()];
        String notEqualsClause = buildNotEqualsWhere(notEqualsValues, notEqualsArgs);
        String where = "";
        // The joining " and " is added only when both parts have terms. With equals {post=0} and
        // notEquals {userId=10} the selection is "post = ?  and userId != ? " with args ["0",
        // "10"]; with an empty notEquals it is just "post = ? ".
        if (equalsArgs.length > 0 && notEqualsArgs.length > 0) {
            where = equalsClause + " and " + notEqualsClause;
        } else {
            where = equalsClause + notEqualsClause;
        }
        // Args are merged in the same order as the clauses, all equality args first and then the
        // inequality args, which matches the placeholder order.
        String[] whereArgs = new String[equalsValues.size() + notEqualsValues.size()];
        for (int i = 0; i < whereArgs.length; i++) {
            if (i < equalsArgs.length) {
                whereArgs[i] = equalsArgs[i];
            } else {
                whereArgs[i] = notEqualsArgs[i - equalsArgs.length];
            }
        }
        // The result list exists before the query, so a failed or empty query returns an empty
        // list; only a missing legacy resolver returns null.
        ArrayList<NotificationMessage2> notifications = new ArrayList();
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    return null;
                }
                cursor = contentResolver.query(MessageUris.SPT_NOTIFICATION_URI, null, where, whereArgs, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, where, whereArgs, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                do {
                    NotificationMessage2 message = NotificationMessage2.fromCursor(cursor);
                    if (message != null) {
                        notifications.add(MessageDecryptor.decryptMessage(message));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.errorWithLineTag("getSptNotificationMessageByLightUpScreenShow--Exception");
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return notifications;
    }

    /**
     * Equality-only version used by the package, user, light-up and first-launch helpers below:
     * each entry becomes "key = ?" joined with and. It returns null for null or empty input, and
     * an empty list when nothing matches or on error.
     */
    public static List<NotificationMessage2> querySptNotifications(Context context, ContentValues contentValues) {
        Cursor cursor = null;
        if (contentValues == null || contentValues.isEmpty()) {
            return null;
        }
        String[] whereArgs = new String[contentValues.size()];
        String where = buildEqualsWhere(contentValues, whereArgs);
        ArrayList<NotificationMessage2> notifications = new ArrayList();
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    return null;
                }
                cursor = contentResolver.query(MessageUris.SPT_NOTIFICATION_URI, null, where, whereArgs, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, where, whereArgs, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                do {
                    NotificationMessage2 message = NotificationMessage2.fromCursor(cursor);
                    if (message != null) {
                        notifications.add(MessageDecryptor.decryptMessage(message));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.errorWithLineTag("getSptNotificationMessageByLightUpScreenShow--Exception");
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return notifications;
    }

    /**
     * Fills whereArgs in place and returns the matching clause text. whereArgs should be sized to
     * the number of keys, and its length caps how many keys are used. The key order is whatever
     * keySet yields, but the clause and the args are written in the same pass, so they stay
     * paired.
     */
    public static String buildEqualsWhere(ContentValues contentValues, String[] whereArgs) {
        StringBuilder whereBuilder = new StringBuilder();
        int argsCount = whereArgs == null ? 0 : whereArgs.length;
        if (argsCount != 0) {
            Iterator<String> iterator = contentValues.keySet().iterator();
            int count = 0;
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Empty keys are skipped without using a slot. With three keys of which one is
                // empty, the clause has two terms and the last slot of whereArgs stays null.
                if (!TextUtils.isEmpty(key)) {
                    if (count > 0) {
                        whereBuilder.append(" and ");
                    }
                    whereBuilder.append(key).append(" = ? ");
                    // getAsString turns stored numbers into text; for example userId 10 becomes
                    // "10".
                    whereArgs[count] = contentValues.getAsString(key);
                    // Stopping at argsCount keeps the loop from writing past the array when it is
                    // shorter than the key set.
                    if (++count >= argsCount) {
                        break;
                    }
                }
            }
        }
        return whereBuilder.toString();
    }

    /**
     * Same contract as buildEqualsWhere, but each term uses !=. The two builders stay separate so
     * querySptNotificationsByValues can join their output with and.
     */
    public static String buildNotEqualsWhere(ContentValues contentValues, String[] selectArgs) {
        StringBuilder whereBuilder = new StringBuilder();
        int argsCount = selectArgs == null ? 0 : selectArgs.length;
        if (argsCount != 0) {
            Iterator<String> iterator = contentValues.keySet().iterator();
            int count = 0;
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)) {
                    if (count > 0) {
                        whereBuilder.append(" and ");
                    }
                    whereBuilder.append(key).append(" != ? ");
                    selectArgs[count] = contentValues.getAsString(key);
                    if (++count >= argsCount) {
                        break;
                    }
                }
            }
        }
        return whereBuilder.toString();
    }

    /**
     * Notifications of one package for one user. appPackage is matched against the encrypted name,
     * and userId is stored as an Integer and converted to text for binding.
     */
    public static List<NotificationMessage2> getSptNotificationsByPackageAndUser(Context context, String packageName, int userId) {
        ContentValues equals = new ContentValues();
        equals.put("appPackage", encryptPackageName(packageName));
        equals.put("userId", userId);
        return querySptNotifications(context, equals);
    }

    /**
     * Every notification flagged with lightUpScreenShow = 1, with no package filter.
     */
    public static List<NotificationMessage2> getLightUpScreenSptNotifications(Context context) {
        ContentValues equals = new ContentValues();
        equals.put("lightUpScreenShow", 1);
        return querySptNotifications(context, equals);
    }

    /**
     * Every notification of one package, regardless of user.
     */
    public static List<NotificationMessage2> getSptNotificationsByPackage(Context context, String packageName) {
        ContentValues equals = new ContentValues();
        equals.put("appPackage", encryptPackageName(packageName));
        return querySptNotifications(context, equals);
    }

    /**
     * Notifications of one package that carry is_first_launch_app = 1.
     */
    public static List<NotificationMessage2> getFirstLaunchSptNotifications(Context context, String packageName) {
        ContentValues equals = new ContentValues();
        equals.put("is_first_launch_app", 1);
        equals.put("appPackage", encryptPackageName(packageName));
        return querySptNotifications(context, equals);
    }

    /**
     * Encrypts a package name with AESUtil so it can be compared with the appPackage column. Any
     * exception yields an empty result, which deleteMessagesByPackage checks for, while the query
     * helpers bind it as it is.
     */
    public static String encryptPackageName(String packageName) {
        String encryptPackageName;
        try {
            encryptPackageName = AESUtil.encrypt(packageName);
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                ExceptionLog.logException(e, new StringBuilder("deleteAppMessage--Exception:"));
            }
            encryptPackageName = "";
        }
        return encryptPackageName;
    }

    /**
     * Reads up to limit notification rows in cursor order, decrypted, and a limit of zero or less
     * becomes DEFAULT_LIMIT. No selection or sort order is passed, so the row order is the
     * provider's default. It returns null only when the legacy resolver is missing, and otherwise
     * a list that may be empty.
     */
    public static List<NotificationMessage2> getLatestSptNotifications(Context context, int limit) {
        ArrayList<NotificationMessage2> notifications = new ArrayList();
        if (limit <= 0) {
            limit = DEFAULT_LIMIT;
        }
        Cursor cursor = null;
        try {
            if (OplusNotifyHelper.isLegacyRom()) {

                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    return null;
                }
                // Only the limit goes into the Bundle; there is no selection key, so no filter
                // applies.
                Bundle args = new Bundle();
                args.putString(ContentResolver.QUERY_ARG_LIMIT, String.valueOf(limit));
                cursor = contentResolver.query(MessageUris.SPT_NOTIFICATION_URI, null, args, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, null, null, null, "" + limit);

            }
            if (cursor != null && cursor.moveToNext()) {
                do {
                    NotificationMessage2 message = NotificationMessage2.fromCursor(cursor);
                    if (message != null) {
                        notifications.add(MessageDecryptor.decryptMessage(message));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.errorWithLineTag("getSptNotificationMessageByLightUpScreenShow--Exception");
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return notifications;
    }

    /**
     * Sets the post column on matching rows. targetColumn is used as the table name, mapped
     * through getTableUri on the legacy path or passed to DbHelper, while targetValue is the
     * column in the selection and id is bound as its value. Failures are logged and not reported.
     */
    public static void updateMessagePost(Context context, String targetColumn, String targetValue, String id, int post) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("post", post);
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(targetValue);
            whereClause.append(" = ? ");
            // Prefixing with "" converts id to text, so a null id becomes the string "null".
            String[] selectionArgs = {"" + id};
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                Uri tableUri = getTableUri(targetColumn);
                // On the legacy path an unmapped table skips the update without any log entry.
                if (tableUri != null) {
                    contentResolver.update(tableUri, contentValues, whereClause.toString(), selectionArgs);
                }
            } else {
                if (!TextUtils.isEmpty(targetColumn)) {
                    DbHelper.updateForProvider(targetColumn, contentValues, whereClause.toString(), selectionArgs);
                }
            }
        } catch (Exception e) {
            ErrorLog.logError("updateMessagePost--Exception", e);
        }
    }

    /**
     * List form of the caller-selection query that never returns null: the list is empty when
     * nothing matches or on error. Its legacy branch resolves the Uri through getTableUri, which
     * gives the same notification Uri as MessageUris.
     */
    public static List<NotificationMessage2> getSptNotificationsByArgs(Context context, String whereClause, String[] selectArgs) {
        ArrayList<NotificationMessage2> result = new ArrayList();
        Cursor cursor = null;
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                cursor = safeQuery(context, getTableUri("spt_notification_message"), null, whereClause, selectArgs, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, whereClause, selectArgs, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                do {
                    NotificationMessage2 message = NotificationMessage2.fromCursor(cursor);
                    if (message != null) {
                        result.add(MessageDecryptor.decryptMessage(message));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.errorWithLineTag("getSptNotificationMessageListByArgs--Exception:" + e);
            }
        } finally {
            McsLog.debugTagged(TAG, "getSptNotificationMessageListByArgs: finish.");
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Reads up to limit spt_data_message rows, walking the cursor from its last row back to the
     * first, so the list is reversed relative to the cursor. Rows that fail mapping or decryption
     * are dropped. It returns null when the cursor is missing or empty, or on error.
     */
    public static LinkedList<SptDataMessage> getSptDataMessageList(Context context, int limit) {
        LinkedList<SptDataMessage> sptDataMessages = null;
        Cursor cursor = null;
        if (McsLog.isDebugEnabled()) {
            McsLog.debugTagged(TAG, "getSptDataMessageList: start.");
        }
        // A limit of zero or less is replaced by DEFAULT_LIMIT before either query runs.
        if (limit <= 0) {
            limit = DEFAULT_LIMIT;
        }
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver != null) {
                    Bundle args = new Bundle();
                    args.putString(ContentResolver.QUERY_ARG_LIMIT, String.valueOf(limit));
                    cursor = contentResolver.query(MessageUris.SPT_DATA_URI, null, args, null);
                }
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_data_message", null, null, null, null, "" + limit);
            }
            if (cursor != null && cursor.moveToLast()) {
                LinkedList<SptDataMessage> messages = new LinkedList();
                do {
                    SptDataMessage message = SptDataMessage.fromCursor(cursor);
                    // The list keeps the object from fromCursor; the decrypt return value only
                    // gates whether the row is kept.
                    if (message != null && SptDataMessage.decryptMessage(message) != null) {
                        messages.add(message);
                    }
                } while (cursor.moveToPrevious());
                sptDataMessages = messages;
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorTaggedThrowable(TAG, e);
            }
        } finally {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getSptDataMessageList: finish.");
            }
            if (sptDataMessages != null && McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getSptDataMessageList size:" + sptDataMessages.size());
            }
            DbCommonUtil.closeCursor(cursor);
        }
        return sptDataMessages;
    }

    /**
     * Reads app_message rows from last to first and stops once limit messages have been kept. On
     * the legacy path the query itself has no limit, so the loop counter is the only cap. The
     * DbHelper path also passes the limit to the query.
     */
    public static LinkedList<AppMessage> getAppMessageList(Context context, int limit) {
        LinkedList<AppMessage> appMessages = null;
        Cursor cursor = null;
        if (McsLog.isDebugEnabled()) {
            McsLog.debugTagged(TAG, "getAppMessageList: start.");
        }
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver != null) {
                    cursor = contentResolver.query(MessageUris.APP_MESSAGE_URI, null, null, null, null);
                }
            } else {
               cursor = DbHelper.queryConditionalForProvider(context, "app_message", null, null, null, null, limit + "");

            }
            if (cursor != null && cursor.moveToLast()) {
                LinkedList<AppMessage> messages = new LinkedList();
                int count = 0;
                do {
                    AppMessage message = AppMessage.fromCursor(cursor);
                    if (message != null && AppMessage.decryptMessage(message) != null) {
                        messages.add(message);
                        ++count;
                    }
                    // The count grows only for kept messages, so rows that fail decryption do not
                    // use up the limit. For example, with rows A, B, C and limit 2, if C fails,
                    // the walk keeps B and then A and stops, giving [B, A].
                    if (count >= limit) {
                        break;
                    }
                } while (cursor.moveToPrevious());
                appMessages = messages;
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorTaggedThrowable(TAG, e);
            }
        } finally {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getAppMessageList: finish.");
            }
            if (appMessages != null && McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getAppMessageList size:" + appMessages.size());
            }
            DbCommonUtil.closeCursor(cursor);
        }
        return appMessages;
    }

    /**
     * Returns the registered app entries, either from the legacy AppRegisterStore or from the
     * app-service database converted to a LinkedList. The non-legacy call receives a boolean
     * derived from the cached version code. Errors leave the result null.
     */
    public static LinkedList<AppRegister> getAppRegisterList(Context context) {
        if (McsLog.isDebugEnabled()) {
            McsLog.debugTagged(TAG, "getAppRegisterList: start.");
        }
        LinkedList<AppRegister> appRegisters = null;
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                appRegisters = AppRegisterStore.getAppRegisterList(context);
            } else {
                appRegisters = RegisterLists.toLinkedList(AppServiceDbUtil.getAllAppRegisters(PackageHelper.getCachedVersionCode(context) > 1013));
            }
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        } finally {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getAppRegisterList: finish.");
            }
        }
        // The size log sits after the finally block and is skipped when the lookup failed and the
        // list stayed null.
        if (appRegisters != null && McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "getAppRegisterList size:" + appRegisters.size());
        }
        return appRegisters;
    }

    /**
     * Collects the globalID values of notification rows matching encrypted package, notifyID and
     * post. It returns null when no row matches, the legacy resolver is missing or an error
     * occurs. It returns an empty list when rows exist but every globalID is empty.
     */
    public static List<String> getSptMessageIdList(Context context, String packageName, int notifyID, int post) {
        if (McsLog.isDebugEnabled()) {
            StringLogHelper.logConcatenated("getSptMessageIdList() : packageName:", packageName, TAG);
        }
        Cursor cursor = null;
        List<String> globalIds = null;
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("appPackage = ? and notifyID = ? and post = ? ");
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    return null;
                }
                cursor = contentResolver.query(MessageUris.SPT_NOTIFICATION_URI, new String[]{"globalID"}, whereClause.toString(), new String[]{encryptPackageName(packageName), notifyID + "", post + ""}, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", new String[]{"globalID"}, whereClause.toString(), new String[]{encryptPackageName(packageName), notifyID + "", post + ""}, null, "");
            }
            // getCount is checked first, so the list is allocated only for a non-empty cursor,
            // pre-sized to the row count.
            if (cursor != null && cursor.getCount() > 0) {
                globalIds = new ArrayList(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        // Index 0 is globalID, because the projection holds only that column.
                        String globalID = cursor.getString(0);
                        if (!TextUtils.isEmpty(globalID)) {
                            globalIds.add(globalID);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            McsLog.errorWithLineTag("getSptMessageIdList--Exception");
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return globalIds;
    }

    /**
     * Returns lightweight summaries, holding globalID and post only, of notification rows selected
     * by encrypted package name and the post argument. The list is empty rather than null when
     * nothing matches or an error occurs, but null if the legacy resolver is missing.
     */
    public static List<BaseMessage2> getSptMessageList(Context context, String packageName, int post) {
        ArrayList<BaseMessage2> baseMessageList = new ArrayList<BaseMessage2>();
        if (McsLog.isDebugEnabled()) {
            McsLog.info("getSptMessageList-,packageName:" + packageName + ",notifyId:" + post);
        }
        Cursor cursor = null;
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    return null;
                }
                cursor = contentResolver.query(MessageUris.SPT_NOTIFICATION_URI, null, "appPackage = ? and notifyID = ? ", new String[]{encryptPackageName(packageName), post + ""}, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, "appPackage = ? and notifyID = ? ", new String[]{encryptPackageName(packageName), post + ""}, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                do {
                    BaseMessage2 baseMessage = readSptNotificationSummary(cursor);
                    baseMessageList.add(baseMessage);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorWithLineTag("getSptMessageIdList--Exception");
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return baseMessageList;
    }

    /**
     * Builds a NotificationMessage2 holding only globalId and postStatus, without decryption; the
     * cursor must contain the globalID and post columns.
     */
    @SuppressLint("Range")
    public static NotificationMessage2 readSptNotificationSummary(Cursor cursor) {
        NotificationMessage2 notificationMessage = new NotificationMessage2();
        notificationMessage.globalId = cursor.getString(cursor.getColumnIndex("globalID"));
        notificationMessage.postStatus = cursor.getInt(cursor.getColumnIndex("post"));
        return notificationMessage;
    }

    /**
     * Full decrypted notifications of one package in one post state, skipping rows that map to
     * null. The list is empty on no match or error, and the method returns null only if the legacy
     * resolver is missing.
     */
    public static List<BaseMessage2> getSptMessagesByPackageAndPost(Context context, String packageName, int post) {
        ArrayList<BaseMessage2> baseMessageList = new ArrayList<BaseMessage2>();
        Cursor cursor = null;
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    return null;
                }
                cursor = contentResolver.query(MessageUris.SPT_NOTIFICATION_URI, null, "appPackage = ? and post = ?", new String[]{encryptPackageName(packageName), post + ""}, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_notification_message", null, "appPackage = ? and post = ?", new String[]{encryptPackageName(packageName), post + ""}, null, "");

            }
            if (cursor != null && cursor.moveToNext()) {
                do {
                    NotificationMessage2 notificationMessage = readSptNotification(cursor);
                    if (notificationMessage != null) {
                        baseMessageList.add(notificationMessage);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.errorWithLineTag("getSptMessageIdList--Exception");
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return baseMessageList;
    }

    /**
     * Fetches an app's config from AppRegisterStore on both ROM paths alike. An empty package name
     * returns null without a lookup, and exceptions also give null.
     */
    public static AppConfigBean getAppConfig(Context context, String packageName, int notifyChannel) {
        if (McsLog.isDebugEnabled()) {
            McsLog.info("getAppConfig");
        }
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return AppRegisterStore.getAppConfig(context, packageName, notifyChannel);
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorWithLineTag("getAppConfig--Exception");
            }
        }
        return null;
    }

    /**
     * Counts the rows of tableName that match the selection. The legacy path asks the provider
     * through a custom call method, passing the clause and args in a Bundle and reading the count
     * from callResult. A null reply counts as 0. Nothing here catches exceptions, so provider or
     * DbHelper errors reach the caller.
     */
    public static long getTableCount(Context context, String tableName, String selectClause, String[] selectArgs) {
        if (McsLog.isDebugEnabled())
            McsLog.debugTagged(TAG, " getTableCountByArgs()  table:" + tableName + " whereClause :" + selectClause);
        if (OplusNotifyHelper.isLegacyRom()) {
            ContentResolver contentResolver = context.getContentResolver();
            Bundle param = new Bundle();
            param.putString("selectClause", selectClause);
            param.putStringArray("selectArgs", selectArgs);
            Bundle result = contentResolver.call(getTableUri(tableName), "getTableItemCount", tableName, param);
            if (result == null) {
                return 0L;
            }
            // Bundle.getLong returns 0 for a missing key, so a reply without callResult also reads
            // as 0.
            return result.getLong("callResult");
        } else {
            return DbHelper.countRows(context, tableName, selectClause, selectArgs);
        }

    }

    /**
     * Reads one spt_data_message row by column, maps it with callKitFromCursor and replaces it
     * with the decrypted result. It returns null on no match or error.
     */
    public static CallKitMessage getCallkitDataMessageByColumn(Context context, String keyName, String value) {
        if (McsLog.isDebugEnabled()) {
            StringLogHelper.logConcatenated("getCallkitDataMessageByID: start.--messageId:", value, TAG);
        }
        CallKitMessage callkitDataMessage = null;
        Cursor cursor = null;
        try {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(keyName);
            whereClause.append(" = ? ");
            String[] whereArgs = {value};
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver != null) {
                    // CallKit messages are read from the spt_data_message table, through
                    // callKitFromCursor.
                    cursor = contentResolver.query(MessageUris.SPT_DATA_URI, null, whereClause.toString(), whereArgs, null);
                }
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "spt_data_message", null, whereClause.toString(), whereArgs, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                callkitDataMessage = CallKitMessage.callKitFromCursor(cursor);
                callkitDataMessage = CallKitMessage.decryptMessage(callkitDataMessage);
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorTaggedThrowable(TAG, e);
            }
        } finally {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getCallkitDataMessageByID: finish.");
            }
            DbCommonUtil.closeCursor(cursor);
        }
        return callkitDataMessage;
    }



    /**
     * Builds a RevokeMessage from the first revoke_message row with the given messageID, reading
     * the fields column by column with no decryption. Any exception resets the result to null, so
     * a partly filled object is never returned.
     */
    @SuppressLint("Range")
    public static RevokeMessage getRevokeMessageByMessageId(Context context, String messageId) {
        if (McsLog.isDebugEnabled()) {
            PairLog.logPair("getRevokeMessageByMessageId: start.--messageId:", messageId);
        }
        RevokeMessage revokeMessage = null;
        Cursor cursor = null;
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                // On this path safeQuery handles a missing resolver by returning null, which
                // leaves the result null.
                cursor = safeQuery(context, MessageUris.REVOKE_MESSAGE_URI, null, "messageID = ? ", new String[]{messageId}, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "revoke_message", null, "messageID = ? ", new String[]{messageId}, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                revokeMessage = new RevokeMessage();
                revokeMessage.packageName = cursor.getString(cursor.getColumnIndex("messageID"));
                revokeMessage.revokeMessageId = cursor.getString(cursor.getColumnIndex("messageID"));
                revokeMessage.displayType = cursor.getInt(cursor.getColumnIndex("post"));
                revokeMessage.appId = cursor.getString(cursor.getColumnIndex("appPackage"));
                // mapping to notifyID
                revokeMessage.retryCount = cursor.getInt(cursor.getColumnIndex("notifyID"));
                revokeMessage.messageId = cursor.getString(cursor.getColumnIndex("appID"));
                revokeMessage.revokeTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                revokeMessage.sendType = cursor.getInt(cursor.getColumnIndex("channelType"));
                revokeMessage.messageType = cursor.getString(cursor.getColumnIndex("messageType"));
                revokeMessage.notifyChannel = cursor.getInt(cursor.getColumnIndex("userId"));
                if (McsLog.logEnabled) {
                    McsLog.info("getRevokeMessageByMessageId,table=revoke_message , messageId=" + revokeMessage);
                }
            }
        } catch (Exception e) {
            revokeMessage = null;
            McsLog.errorWithLineTag("getRevokeMessageByMessageId--Exception");
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return revokeMessage;
    }

    /**
     * Reads every revoke_message row, walking from the last row back to the first, so the list is
     * reversed relative to the cursor. It returns null when the table is empty, the legacy
     * resolver is missing or reading fails.
     */
    @SuppressLint("Range")
    public static LinkedList<RevokeMessage> getRevokeMessageList(Context context) {
        if (McsLog.isDebugEnabled()) {
            McsLog.debugTagged(TAG, "getRevokeMessageList: start.");
        }
        Cursor cursor = null;
        LinkedList<RevokeMessage> revokeMessageList = null;
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    return null;
                }
                cursor = contentResolver.query(MessageUris.REVOKE_MESSAGE_URI, null, null, null, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "revoke_message", null, null, null, null, "");
            }
            if (cursor != null && cursor.moveToLast()) {
                LinkedList<RevokeMessage> revokeMessageList2 = new LinkedList<>();
                do {
                    RevokeMessage revokeMessage2 = new RevokeMessage();
                    revokeMessage2.globalId = cursor.getString(cursor.getColumnIndex("messageID"));
                    revokeMessage2.displayType = cursor.getInt(cursor.getColumnIndex("post"));
                    revokeMessage2.appId = cursor.getString(cursor.getColumnIndex("appPackage"));
                    // mapping to notifyID
                    revokeMessage2.retryCount = cursor.getInt(cursor.getColumnIndex("notifyID"));
                    revokeMessage2.messageId = cursor.getString(cursor.getColumnIndex("appID"));
                    revokeMessage2.revokeTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                    revokeMessage2.notifyChannel = cursor.getInt(cursor.getColumnIndex("userId"));
                    revokeMessageList2.add(revokeMessage2);
                } while (cursor.moveToPrevious());
                revokeMessageList = revokeMessageList2;
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorTagged(TAG, "getRevokeMessageList--Exception:" + e.getMessage());
            }
        } finally {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getRevokeMessageList: finish.");
            }
            if (revokeMessageList != null && McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getRevokeMessageList size:" + revokeMessageList.size());
            }
            DbCommonUtil.closeCursor(cursor);
        }
        return revokeMessageList;
    }


    /**
     * Returns the messageID of a revoke row that matches encrypted package, notify id, post and
     * user. Every matching row is visited and the last non-empty id in cursor order wins; with no
     * usable id the result is null.
     */
    public static String getRevokeMessageId(Context context, String packageName, int notifyId, int post, int userId) {
        Cursor cursor = null;
        StringBuilder sb = new StringBuilder();
        sb.append("appPackage = ? and notifyID = ? and post = ? and userId = ? ");
        String messageId = null;
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                cursor = safeQuery(context, MessageUris.REVOKE_MESSAGE_URI, new String[]{"messageID"}, sb.toString(), new String[]{encryptPackageName(packageName), notifyId + "", post + "", userId + ""}, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "revoke_message", new String[]{"messageID"}, sb.toString(), new String[]{encryptPackageName(packageName), notifyId + "", post + "", userId + ""}, null, "");

            }
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(0);
                        if (!TextUtils.isEmpty(id)) {
                            messageId = id;
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            McsLog.errorWithLineTag("getRevokeMessageId--Exception");
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return messageId;
    }

    /**
     * Lists the revoke messageIDs for a package, notify id and post. The resolver is fetched and
     * null-checked before the path is chosen, so a missing resolver returns null on both paths.
     * packageName is bound as given, without going through encryptPackageName.
     */
    public static List<String> getRevokeMessageIds(Context context, String packageName, int notifyId, int post) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        if (contentResolver == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("appPackage = ? and notifyID = ? and post = ? ");
        ArrayList<String> messageIds = null;
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                cursor = contentResolver.query(MessageUris.REVOKE_MESSAGE_URI, new String[]{"messageID"}, sb.toString(), new String[]{packageName, notifyId + "", post + ""}, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "revoke_message", new String[]{"messageID"}, sb.toString(), new String[]{packageName, notifyId + "", post + ""}, null, "");
            }
            // The list is created only for a non-empty cursor, so an empty result stays null,
            // while rows with only empty ids give an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<String> ids = new ArrayList<String>(cursor.getCount());
                messageIds = ids;
                if (cursor.moveToFirst()) {
                    do {
                        String messageId = cursor.getString(0);
                        if (!TextUtils.isEmpty(messageId)) {
                            ids.add(messageId);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            McsLog.errorWithLineTag("getRevokeMessageIdList--Exception" + e);
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return messageIds;
    }

    /**
     * Summaries of revoke rows selected by package name and the post argument, converted by
     * toMessageList. An empty package returns an empty list at once, and a missing legacy resolver
     * returns null.
     */
    public static List<BaseMessage2> getRevokeMessagesByPackage(Context context, String packageName, int post) {
        List<BaseMessage2> baseMessageList = new ArrayList<BaseMessage2>();
        if (TextUtils.isEmpty(packageName)) {
            return baseMessageList;
        }
        Cursor cursor = null;
        try {
            if (OplusNotifyHelper.isLegacyRom()) {

                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    return null;
                }
                cursor = contentResolver.query(MessageUris.REVOKE_MESSAGE_URI, null, "appPackage = ? and notifyID = ?", new String[]{packageName, post + ""}, null);
                // The conversion runs inside the try while the cursor is still open; the finally
                // block closes it afterwards.
                baseMessageList = toMessageList(cursor);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "revoke_message", null, "appPackage = ? and notifyID = ?", new String[]{packageName, post + ""}, null, "");
                baseMessageList = toMessageList(cursor);
            }
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.errorWithLineTag("getRevokeMessageIdList--Exception");
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return baseMessageList;
    }

    /**
     * Maps each row, starting with the first through moveToNext, to a revoke summary; a null or
     * empty cursor yields an empty list. The cursor is not closed here, because the caller owns
     * it.
     */
    public static List<BaseMessage2> toMessageList(Cursor cursor) {
        ArrayList<BaseMessage2> result = new ArrayList<>();
        if (cursor != null && cursor.moveToNext()) {
            do {
                BaseMessage2 revokeMessage = readRevokeMessageSummary(cursor);
                result.add(revokeMessage);
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Fills only globalId, messageType, displayType and notifyChannel of a new RevokeMessage,
     * taken from the messageID, messageType, post and userId columns.
     */
    @SuppressLint("Range")
    public static RevokeMessage readRevokeMessageSummary(Cursor cursor) {
        RevokeMessage revokeMessage = new RevokeMessage();
        revokeMessage.globalId = cursor.getString(cursor.getColumnIndex("messageID"));
        revokeMessage.messageType = cursor.getString(cursor.getColumnIndex("messageType"));
        revokeMessage.displayType = cursor.getInt(cursor.getColumnIndex("post"));
        revokeMessage.notifyChannel = cursor.getInt(cursor.getColumnIndex("userId"));
        return revokeMessage;
    }

    /**
     * Revoke rows for a package in one post state, read with more columns than the summary form:
     * notifyID, messageID, messageType, post, appPackage, channelType and userId. The list is
     * empty on no match or error, and the method returns null only if the legacy resolver is
     * missing.
     */
    @SuppressLint("Range")
    public static List<BaseMessage2> getRevokeMessagesByPackageAndPost(Context context, String packageName, int post) {
        ArrayList<BaseMessage2> list = new ArrayList<>();
        if (McsLog.isDebugEnabled()) {
            McsLog.info("getRevokeMessageIdList-,packageName:" + packageName);
        }
        Cursor cursor = null;
        try {
            if (OplusNotifyHelper.isLegacyRom()) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    return null;
                }
                cursor = contentResolver.query(MessageUris.REVOKE_MESSAGE_URI, null, "appPackage = ? and post = ?", new String[]{packageName, post + ""}, null);
            } else {
                cursor = DbHelper.queryConditionalForProvider(context, "revoke_message", null, "appPackage = ? and post = ?", new String[]{packageName, post + ""}, null, "");
            }
            if (cursor != null && cursor.moveToNext()) {
                do {
                    RevokeMessage revokeMessage = new RevokeMessage();
                    revokeMessage.retryCount = cursor.getInt(cursor.getColumnIndex("notifyID"));
                    revokeMessage.globalId = cursor.getString(cursor.getColumnIndex("messageID"));
                    revokeMessage.messageType = cursor.getString(cursor.getColumnIndex("messageType"));
                    revokeMessage.displayType = cursor.getInt(cursor.getColumnIndex("post"));
                    revokeMessage.appId = cursor.getString(cursor.getColumnIndex("appPackage"));
                    revokeMessage.sendType = cursor.getInt(cursor.getColumnIndex("channelType"));
                    revokeMessage.notifyChannel = cursor.getInt(cursor.getColumnIndex("userId"));
                    list.add(revokeMessage);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorWithLineTag("getRevokeMessageIdList--Exception");
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Deletes the tableName rows whose messageID is in the list, through deleteMessagesByArgs.
     */
    public static void deleteMessagesByMessageIds(Context context, String tableName, List<String> messageIdList) {
        deleteMessagesByArgs(context, tableName, "messageID", messageIdList);
    }

    /**
     * Deletes rows whose targetColumn equals any of values. The non-legacy path hands the list to
     * DbHelper and returns, outside the try. On Android R or newer the legacy path sends the
     * column and the values in a Bundle under conditionName and conditionValues to the table Uri.
     * Older versions use the list-delete Uri with targetColumn as the selection string. Errors on
     * the legacy branches are logged.
     */
    public static void deleteMessagesByArgs(Context context, String tableName, String targetColumn, List<String> values) {
        if (!OplusNotifyHelper.isLegacyRom()) {
            DbHelper.deleteWhereIn(context, tableName, targetColumn, values);
            return;
        }
        try {
            // SDK_INT greater than Q is the same as at least R, the level at which
            // ContentResolver.delete(Uri, Bundle) exists.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                Uri tableUri = getTableUri(tableName);
                if (tableUri == null) {
                    return;
                }
                ContentResolver contentResolver = context.getContentResolver();
                // toCharSequenceList drops empty ids and returns null for a null or empty list, in
                // which case the Bundle carries a null list.
                ArrayList<CharSequence> conditionValues = toCharSequenceList(values);
                Bundle bundle = new Bundle();
                bundle.putString("conditionName", targetColumn);
                bundle.putCharSequenceArrayList("conditionValues", conditionValues);
                contentResolver.delete(tableUri, bundle);
            } else {
                // toArray(new String[0]) copies the values into a right-sized array; a null values
                // list throws here and is caught below.
                deleteWithUri(context, getDeleteListUriByTableName(tableName), targetColumn, values.toArray(new String[0]));
            }
        } catch (Exception e) {
            ErrorLog.logError("deleteMessageInTableByArgs--Exception", e);
        }

    }

    /**
     * Deletes the rows whose targetColumn is in values with a single IN selection. getTableUri is
     * checked on both paths, so even the DbHelper path runs only for the four mapped tables.
     */
    public static void deleteMessagesByColumnIn(Context context, String tableName, String targetColumn, List<String> values) {
        try {
            Uri tableUri = getTableUri(tableName);
            if (tableUri == null) {
                return;
            }
            StringBuilder sbArgs = new StringBuilder();
            // One placeholder is written per value: three values give "?,?,?" and the clause "col
            // IN (?,?,?)", with args in list order.
            for (int i = 0; i < values.size(); i++) {
                sbArgs.append("?");
                if (i < values.size() - 1) {
                    sbArgs.append(",");
                }
            }
            String[] whereArgs = values.toArray(new String[0]);
            String whereClause = targetColumn + " IN (" + sbArgs + ")";
            if (OplusNotifyHelper.isLegacyRom()) {
                context.getContentResolver().delete(tableUri, whereClause, whereArgs);
            } else {
                DbHelper.deleteRowsForProvider(tableName, whereClause, whereArgs);
            }
        } catch (Exception e) {
            ErrorLog.logError("deleteMessageByID--Exception", e);
        }
    }

    /**
     * Copies the non-empty strings into a CharSequence list for Bundle.putCharSequenceArrayList;
     * for example ["a", "", "b"] becomes ["a", "b"]. Null or empty input returns null, and a list
     * of only empty strings returns an empty list.
     */
    public static ArrayList<CharSequence> toCharSequenceList(List<String> values) {
        int valuesLength = values == null ? 0 : values.size();
        if (valuesLength == 0) {
            return null;
        }
        ArrayList<CharSequence> result = new ArrayList<>(valuesLength);
        int i = 0;
        while (i < valuesLength) {
            CharSequence tempValue = values.get(i);
            if (!TextUtils.isEmpty(tempValue)) {
                result.add(tempValue);
            }
            i++;
        }
        return result;
    }

    /**
     * Allocates a String array of nulls with the given length; a negative length throws
     * NegativeArraySizeException.
     */
    public static String[] newStringArray(int i) {
        return new String[i];
    }

    /**
     * Same allocation as newStringArray under a different name.
     */
    public static String[] createStringArray(int length) {
        return new String[length];
    }

    /**
     * Deletes the rows where targetColumn equals targetValues[0]; further elements of the array
     * are not used. The selection comes from DbCommonUtil.buildEqualsWhere. Nothing is deleted
     * when that returns null, the column is empty, or the array is null or empty.
     */
    public static void deleteMessageByValue(Context context, String tableName, String targetColumn, String[] targetValues) {
        if (!TextUtils.isEmpty(targetColumn) && targetValues != null && targetValues.length != 0) {
            ContentValues equals = new ContentValues();
            equals.put(targetColumn, targetValues[0]);
            WhereClause whereClause = DbCommonUtil.buildEqualsWhere(equals);
            if (whereClause == null) {
                return;
            }
            // The legacy branch catches and logs errors, while the DbHelper branch runs outside
            // any try.
            if (OplusNotifyHelper.isLegacyRom()) {
                try {
                    Uri tableUri = getTableUri(tableName);
                    if (tableUri == null) {
                        return;
                    }
                    context.getContentResolver().delete(tableUri, whereClause.clause, whereClause.args);
                } catch (Exception e) {
                    ErrorLog.logError("deleteMessageInTableByArgs--Exception", e);
                }
            } else {
                DbHelper.deleteRowsForProvider(tableName, whereClause.clause, whereClause.args);
            }
        }
    }

   /**
    * Deletes the rows where messageIdName equals messageIdValue and returns the deleted row count.
    * It returns -1 for an unmapped legacy table or any exception, so 0 means the delete ran but
    * matched nothing.
    */
   public static int deleteMessageById(Context context, String tableName, String messageIdName, String messageIdValue) {
       try {
           if (OplusNotifyHelper.isLegacyRom()) {
               ContentValues equals = new ContentValues();
               equals.put(messageIdName, messageIdValue);
               Uri tableUri = getTableUri(tableName);
               if (tableUri == null) {
                   return -1;
               }
               String selectClause = messageIdName + " = ? ";
               String[] selectArgs = {messageIdValue};
               return context.getContentResolver().delete(tableUri, selectClause, selectArgs);
           } else {
               return DbHelper.deleteRowsForProvider(tableName, messageIdName + " = ? ", new String[]{messageIdValue});
           }
       } catch (Exception e) {
           ErrorLog.logError("deleteMessageByID--Exception", e);
           return -1;
       }
   }

    /**
     * Removes every app_message row of the package through deleteMessagesByPackage and drops the
     * result.
     */
    public static void deleteAppMessages(Context context, String packageName) {
        deleteMessagesByPackage(context, packageName, "app_message");
    }

    /**
     * Converts the int id to text for a messageID match; for example 42 deletes the rows whose
     * messageID is "42". The row count is discarded.
     */
    public static void deleteMessageByIntId(Context context, String tableName, int id) {
        deleteMessageByMessageId(context, tableName, String.valueOf(id));
    }

    /**
     * String form of the messageID delete; the count returned by deleteMessageById is dropped.
     */
    public static void deleteMessageByMessageId(Context context, String tableName, String messageId) {
        deleteMessageById(context, tableName, "messageID", messageId);
    }

    /**
     * Empties tableName. The legacy path passes a null selection and null args to deleteByArgs,
     * which by the ContentResolver.delete convention removes every row at the table Uri; an
     * unmapped table does nothing.
     */
    public static void deleteAllMessages(Context context, String tableName) {
        if (!OplusNotifyHelper.isLegacyRom()) {
            DbHelper.deleteAllInTable(context, tableName);
        } else {
            deleteByArgs(context, tableName, null, null);
        }
    }

    /**
     * Deletes the rows whose appPackage is in packageNames with a single IN selection, and null or
     * empty input returns at once. The names are bound as given; for example [a, b] gives
     * "appPackage IN (?,?)" with args [a, b].
     */
    public static void deleteMessagesByPackages(Context context, String tableName, List<String> packageNames) {
        if (packageNames == null || packageNames.isEmpty()) {
            return;
        }
        final List<String> pgNames = packageNames;
        StringBuilder sbArgs = new StringBuilder();
        for (int i = 0; i < pgNames.size(); i++) {
            sbArgs.append("?");
            if (i < pgNames.size() - 1) {
                sbArgs.append(",");
            }
        }
        // The stream copies the names into an array in list order, which matches the placeholder
        // order. A null element would throw on toString, outside any try.
        String[] whereArgs = pgNames.stream().map(String::toString).toArray(String[]::new);
        String whereClause = "appPackage IN (" + sbArgs + ")";
        if (!OplusNotifyHelper.isLegacyRom()) {
            DbHelper.deleteRowsForProvider(tableName, whereClause, whereArgs);
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return;
        }
        try {
            Uri tableUri = getTableUri(tableName);
            if (tableUri == null) {
                return;
            }
            // The inner try logs delete failures, so the outer catch only sees exceptions raised
            // before the delete, such as from the Uri lookup.
            try {
                McsLog.debug("whereClause:" + whereClause + ", selectionArgs:" + Arrays.toString(whereArgs));
                contentResolver.delete(tableUri, whereClause, whereArgs);
            } catch (Exception e) {
                McsLog.errorWithLineTag("deleteMessageTableItems--Exception" + e);
            }
        } catch (Exception e) {
            ErrorLog.logError("deleteMessageTableItems--Exception", e);
        }
    }

    /**
     * Deletes the tableName rows that match whereClause and whereArgs; both may be null, which
     * means every row. An empty table name returns early. The legacy path goes through
     * deleteWithUri, which ignores the null Uri of an unmapped table.
     */
    public static void deleteByArgs(Context context, String tableName, String whereClause, String[] whereArgs) {
        if (TextUtils.isEmpty(tableName)) {
            return;
        }

        if (OplusNotifyHelper.isLegacyRom()) {
            deleteWithUri(context, getTableUri(tableName), whereClause, whereArgs);
        } else {
            DbHelper.deleteRowsForProvider(tableName, whereClause, whereArgs);
        }
    }


    /**
     * @param tableUri        different query target
     * @param whereClause     select clause,maybe null or ""
     * @param whereArgs       args for selectclause,if "xxx = ?",then whereArgs is []{"xxx"};
     */
    public static void deleteWithUri(Context context, Uri tableUri, String whereClause, String[] whereArgs) {
        // The Uri, the clause and the arg count are logged before the null check, so a null Uri
        // still shows up in debug logs.
        if (McsLog.isDebugEnabled()) {
            String tag = TAG;
            IntLogAppender.appendAndLog(new StringBuilder("deleteItemInTableByConditionsWithUri() : uri:").append(tableUri)
                            .append(" selectClause:").append(whereClause).append(" whereArgs size:"),
                    whereArgs == null ? 0 : whereArgs.length, tag);
        }
        if (tableUri == null) {
            return;
        }
        try {
            // The deleted row count is discarded, and exceptions are logged and swallowed.
            context.getContentResolver().delete(tableUri, whereClause, whereArgs);
        } catch (Exception e) {
            ErrorLog.logError("deleteAllMessageInTable--Exception", e);
        }
    }

    /**
     * Annotation type with no elements that serves here as a constant holder. Interface fields are
     * implicitly public static final, so each Uri is parsed once when the type is initialized. The
     * table Uris serve reads, updates and deletes, while the timed, list-delete and task-status
     * Uris are separate provider endpoints.
     */
    public @interface MessageUris {
        Uri SPT_NOTIFICATION_URI = Uri.parse("content://com.heytap.mcs.data.share/spt_notification_message");
        Uri SPT_DATA_URI = Uri.parse("content://com.heytap.mcs.data.share/spt_data_message");
        Uri APP_MESSAGE_URI = Uri.parse("content://com.heytap.mcs.data.share/app_message");
        Uri REVOKE_MESSAGE_URI = Uri.parse("content://com.heytap.mcs.data.share/revoke_message");
        Uri SMS_MESSAGE_URI = Uri.parse("content://com.heytap.mcs.data.share/sms_message");
        /**
         * Timed-display endpoints, queried with a Bundle that carries selection and limit by the
         * two getNotProcessedTimed methods.
         */
        Uri TIMED_SPT_NOTIFICATION_URI = Uri.parse("content://com.heytap.mcs.data.share/timed_display_spt_notification_limited");
        Uri TIMED_APP_MESSAGE_URI = Uri.parse("content://com.heytap.mcs.data.share/timed_display_app_message_limited");
        /**
         * List-delete endpoints, chosen by getDeleteListUriByTableName and used directly by the
         * spt notification id-list delete.
         */
        Uri DELETE_SPT_NOTIFICATION_LIST_URI = Uri.parse("content://com.heytap.mcs.data.share/delete_spt_notification_message_list");
        Uri DELETE_SPT_DATA_LIST_URI = Uri.parse("content://com.heytap.mcs.data.share/delete_spt_data_message_list");
        Uri DELETE_APP_MESSAGE_LIST_URI = Uri.parse("content://com.heytap.mcs.data.share/delete_app_message_list");
        Uri DELETE_REVOKE_LIST_URI = Uri.parse("content://com.heytap.mcs.data.share/delete_revoke_message_list");
        /**
         * Target of updateSptTaskStatus, which calls it with no selection.
         */
        Uri TASK_STATUS_UPDATE_URI = Uri.parse("content://com.heytap.mcs.data.share/timed_task_status_update");
    }
}
