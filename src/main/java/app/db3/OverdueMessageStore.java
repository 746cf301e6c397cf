/*
 * Writes messages into the notification_overdue table and reads them back as message objects, with
 * every database call going through DbUtils. addNotificationOverdue turns a message into column
 * values with an expiry time in showOverdueTime. The read methods rebuild a NotificationMessage2
 * when a row has a non-empty globalID and an AppMessage otherwise. Several columns hold fields
 * under other names (retryCount in notifyID, title in miniProgramPkg, extraData in
 * notificationGroup, notifyChannel in userId, clientVersion in message_source), so the writer and
 * all readers must change that mapping together. The ByArgs methods build an equality WHERE clause
 * from column names and hand the values over separately as selection arguments.
 */
package app.db3;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.callkit.SptNotificationMessageUtil;
import app.database.ContentBuilders;
import app.database.DbCommonUtil;
import app.notification.StringLogHelper;
import app.launch.ErrorLog;
import app.log.McsLog;

import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import java.util.LinkedList;
import java.util.List;

/**
 * All members are static and no state is kept between calls apart from the TAG constant.
 */
public class OverdueMessageStore {
    public static final String TAG = "e";

    /**
     * Inserts one row per call; any exception, including one from the insert, is caught and only
     * logged when logging is on, so the caller gets no result or error back.
     */
    public static void addNotificationOverdue(Context context, BaseMessage2 baseMessage2) {

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "addNotificationOverdue() will add message into overdue table .");
        }

        try {

            ContentBuilders.Builder builder = new ContentBuilders.Builder();
            // Default expiry is the delivery time in seconds, turned into milliseconds and added
            // to now: deliveryTime 60 with now at 1,000,000 ms gives 1,060,000. The branches below
            // put showOverdueTime again for some notifications.
            builder.putLong("showOverdueTime", (baseMessage2.getDeliveryTime() * 1000L) + System.currentTimeMillis());

            if (baseMessage2 instanceof NotificationMessage2) {

                NotificationMessage2 message = (NotificationMessage2) baseMessage2;

                // With a material notify id the expiry is the earlier of endTime and the default:
                // endTime 1,030,000 against 1,060,000 keeps 1,030,000. This check runs first, so a
                // message that also matches isTypeCode11 takes this branch.
                if (message.hasMaterialNotifyId()) {
                    long left = message.getEndTime();
                    long right = baseMessage2.getDeliveryTime() * 1000L + System.currentTimeMillis();
                    left = Math.min(left, right);
                    builder.putLong("showOverdueTime", left);
                } else if (message.isTypeCode11()) {
                    builder.putLong("showOverdueTime", message.getEndTime());
                }
            }

            // The identifier column depends on the kind: filtered kinds and 4114 store globalID,
            // 4098 stores the package name in taskID, and any other kind stores neither. Rows
            // without globalID are read back as AppMessage, so only the globalID kinds come back
            // as notifications.
            if (SptNotificationMessageUtil.isFilteredType(baseMessage2.getMessageKind())
                    || baseMessage2.getMessageKind() == 4114) {

                builder.putEncryptedString("globalID", ((NotificationMessage2) baseMessage2).globalId, false);

            } else if (baseMessage2.getMessageKind() == 4098) {
                builder.putEncryptedString("taskID", baseMessage2.getPackageName(), false);
            }

            builder.putEncryptedString("appPackage", baseMessage2.getAppId(), false);
            builder.putEncryptedString("miniProgramPkg", baseMessage2.getTitle(), false);
            builder.putInteger("notifyID", baseMessage2.retryCount);
            builder.putEncryptedString("notificationGroup", baseMessage2.getExtraData(), false);
            builder.putLong("firstPostNotifyTime", baseMessage2.getTimestamp());
            builder.putInteger("userId", baseMessage2.getNotifyChannel());
            builder.putEncryptedString("message_source", baseMessage2.getClientVersion(), false);

            // The insert result is only logged; nothing is returned to the caller.
            int ret = DbUtils.addDataToDb(context, "notification_overdue", builder.values);

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "addNotificationOverdue result :" + ret);
            }

        } catch (Exception e) {
            if (McsLog.logEnabled) {
                ErrorLog.logError("addNotificationOverdue--Exception", e);
            }
        }

    }

    /**
     * Deletes rows where every given column equals its argument. Columns and arguments pair by
     * position; their counts are logged but not compared, so the caller must pass one argument per
     * column.
     */
    public static void deleteMessageInTableByArgs(Context context, String table, String[] whereColumns, String[] whereArgs) {
        StringBuilder args = new StringBuilder();
        int length = 0;
        int whereNum = (whereColumns == null ? 0 : whereColumns.length);
        int argsNum = (whereArgs == null ? 0 : whereArgs.length);

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "getNotificationOvdueByArgs: whereSize :" + whereNum + " whereArgsSize:" + argsNum);
        }

        // Columns {"appPackage", "notifyID"} give "appPackage = ? AND notifyID = ? "; the trailing
        // space after each "?" separates it from the next "AND ". Null or empty columns leave the
        // clause as an empty string.
        for (int i = length; i < whereNum; i++) {
            if (i > length) args.append("AND ");
            args.append(whereColumns[i]);
            args.append(" = ? ");
        }

        try {
            // The outcome is only logged; exceptions are caught here and the caller gets nothing
            // back.
            boolean res = DbUtils.deleteMessagesByArgs(context, table, args.toString(), whereArgs);

            McsLog.debug("deleteMessageInTableByArgs--" + res);

        } catch (Exception e) {
            ErrorLog.logError("deleteMessageInTableByArgs--Exception", e);
        }
    }

    /**
     * Passes straight through to DbUtils with no try block, so any exception from the delete
     * reaches the caller.
     */
    public static boolean deleteMessagesInTable(Context context, String table, String argument, List<String> args) {
        return DbUtils.deleteMessagesByIds(context,table, argument,  args);
    }

    /**
     * Builds the same equality clause as deleteMessageInTableByArgs and returns the first matching
     * row as a message, or null when nothing matches or an exception is caught.
     */
    public static BaseMessage2 getNotificationOverdueByArgs(Context context, String table, String[] whereColumns, String[] whereArgs) {

        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("getNotificationOvdueByArgs: start..--table:", table, TAG);
        }

        try {
            StringBuilder args = new StringBuilder();
            int whereNum = (whereColumns == null ? 0 : whereColumns.length);
            int argsNum = (whereArgs == null ? 0 : whereArgs.length);

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getNotificationOvdueByArgs: whereSize :" + whereNum + " whereArgsSize:" + argsNum);
            }

            for (int i = 0; i < whereNum; i++) {
                if (i > 0) args.append("AND ");
            	args.append(whereColumns[i]);
            	args.append(" = ? ");
            }

            // The return value leaves through the finally block, so the finish log line is written
            // on success too.
            return getNotificationOverdue(context, table, args.toString(), whereArgs);

        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.errorTaggedThrowable(TAG, e);
            }
        } finally {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getNotificationOvdueByArgs: finish.");
            }
            DbCommonUtil.closeCursor(null);
        }
        return null;
    }

    /**
     * Reads only the first row of the result, even when more rows match. Returns null when the
     * cursor is null, has no rows, or a read throws.
     */
    public static BaseMessage2 getNotificationOverdue(Context context, String table, String argsTemplate, String[] realArgs) {
        BaseMessage2 message2;
        Cursor cursor = null;

        try {
            // argsTemplate holds the "?" placeholders and realArgs their values in the same order.
            cursor = DbUtils.queryTableCountForProvider(table, argsTemplate, realArgs);
            if (cursor != null && cursor.moveToNext()) {
                String globalId = cursor.getString(cursor.getColumnIndex("globalID"));
                // rows with a global id are notifications, the others app messages
                if (!TextUtils.isEmpty(globalId)) {

                    NotificationMessage2 notificationMessage = new NotificationMessage2();
                    notificationMessage.globalId = cursor.getString(cursor.getColumnIndex("globalID"));
                    notificationMessage.retryCount = cursor.getInt(cursor.getColumnIndex("notifyID"));
                    notificationMessage.appId = cursor.getString(cursor.getColumnIndex("appPackage"));
                    // deliveryTime receives the stored expiry in milliseconds, not the seconds
                    // value that addNotificationOverdue multiplied.
                    notificationMessage.deliveryTime = cursor.getLong(cursor.getColumnIndex("showOverdueTime"));
                    notificationMessage.extraData = cursor.getString(cursor.getColumnIndex("notificationGroup"));
                    notificationMessage.title = cursor.getString(cursor.getColumnIndex("miniProgramPkg"));
                    notificationMessage.notifyChannel = cursor.getInt(cursor.getColumnIndex("userId"));
                    notificationMessage.clientVersion = cursor.getString(cursor.getColumnIndex("message_source"));
                    message2 = notificationMessage;
                } else {
                    // App message rows skip miniProgramPkg, so a title stored for such a row is
                    // not read back.
                    message2 = new AppMessage();
                    message2.packageName = cursor.getString(cursor.getColumnIndex("taskID"));
                    message2.retryCount = cursor.getInt(cursor.getColumnIndex("notifyID"));
                    message2.appId = cursor.getString(cursor.getColumnIndex("appPackage"));
                    message2.deliveryTime = cursor.getLong(cursor.getColumnIndex("showOverdueTime"));
                    message2.extraData = cursor.getString(cursor.getColumnIndex("notificationGroup"));
                    message2.notifyChannel = cursor.getInt(cursor.getColumnIndex("userId"));
                    message2.clientVersion = cursor.getString(cursor.getColumnIndex("message_source"));
                }

            } else {
                message2 = null;
            }

        } catch (Exception e) {
            message2 = null;

            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, e.toString());
            }
        } finally {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getNotificationOvdueByArgs: finish.");
            }
            // Closing in finally releases the cursor on the success, empty and exception paths
            // alike.
            DbCommonUtil.closeCursor(cursor);
        }

        return message2;

    }

    /**
     * Reads every row of the table. Returns null rather than an empty list when the table is
     * empty, the cursor is null, or any read throws.
     */
    public static LinkedList<BaseMessage2> getNotificationOverdueList(Context context) {

        if (McsLog.isLogEnabled()) {
            McsLog.debug("getNotificationOverdueList: start.");
        }

        Cursor cursor = null;
        LinkedList<BaseMessage2> messages = null;

        try {

            cursor = DbUtils.queryTable(context, "notification_overdue");

            // rows are read from last to first; the list is only returned once all rows were read
            if (cursor != null && cursor.moveToLast()) {
                LinkedList<BaseMessage2> readMessages = new LinkedList<BaseMessage2>();
                // Rows A, B, C in cursor order come out as the list C, B, A.
                do {
                    String globalId = cursor.getString(cursor.getColumnIndex("globalID"));
                    if (!TextUtils.isEmpty(globalId)) {
                        NotificationMessage2 nlog = new NotificationMessage2();
                        nlog.globalId = cursor.getString(cursor.getColumnIndex("globalID"));
                        nlog.retryCount = cursor.getInt(cursor.getColumnIndex("notifyID"));
                        nlog.appId = cursor.getString(cursor.getColumnIndex("appPackage"));
                        nlog.extraData = cursor.getString(cursor.getColumnIndex("notificationGroup"));
                        nlog.deliveryTime = cursor.getLong(cursor.getColumnIndex("showOverdueTime"));
                        nlog.title = cursor.getString(cursor.getColumnIndex("miniProgramPkg"));
                        nlog.notifyChannel = cursor.getInt(cursor.getColumnIndex("userId"));
                        nlog.clientVersion = cursor.getString(cursor.getColumnIndex("message_source"));
                        readMessages.add(nlog);

                    } else {
                        AppMessage appMessage = new AppMessage();
                        appMessage.packageName = cursor.getString(cursor.getColumnIndex("taskID"));
                        appMessage.retryCount = cursor.getInt(cursor.getColumnIndex("notifyID"));
                        appMessage.appId = cursor.getString(cursor.getColumnIndex("appPackage"));
                        appMessage.deliveryTime = cursor.getLong(cursor.getColumnIndex("showOverdueTime"));
                        appMessage.extraData = cursor.getString(cursor.getColumnIndex("notificationGroup"));
                        appMessage.notifyChannel = cursor.getInt(cursor.getColumnIndex("userId"));
                        appMessage.clientVersion = cursor.getString(cursor.getColumnIndex("message_source"));
                        readMessages.add(appMessage);
                    }

                } while (cursor.moveToPrevious());

                messages = readMessages;
            }

        } catch (Exception e) {

            // This error is logged even when logging is off, unlike the other catch blocks in this
            // class.
            McsLog.errorTagged(TAG, e.getMessage());

        } finally {

            if (McsLog.logEnabled) {
                McsLog.debug("getNotificationOverdueList: finish.");
            }

            if (messages != null && McsLog.logEnabled) {
                McsLog.debug("getNotificationOverdueList size:" + messages.size());
            }

            DbCommonUtil.closeCursor(cursor);

        }

        return messages;
    }

    /**
     * Fetches at most length rows chosen by a condition on showOverdueTime against currentTime,
     * ordered by orderField. Returns null when no row comes back.
     */
    @SuppressLint("Range")
    public static LinkedList<BaseMessage2> getNotificationOverdueListByTime(Context context, long currentTime, int length, String orderField) {

        Cursor cursor = null;

        LinkedList<BaseMessage2> messages = null;

        ContentValues cv = new ContentValues();

        // currentTime goes in as the condition value for showOverdueTime; how it is compared is
        // decided by queryConditionalTableWithOperator.
        cv.put("showOverdueTime", currentTime);

        try {

            cursor = DbUtils.queryConditionalTableWithOperator(context, "notification_overdue", null, cv, false, length, orderField);

            if (cursor != null && cursor.moveToLast()) {
                // The list exists before the loop, so an exception partway through returns the
                // rows read so far instead of null, unlike getNotificationOverdueList.
                messages = new LinkedList<BaseMessage2>();
                do {

                    String globalId = cursor.getString(cursor.getColumnIndex("globalID"));
                    if (!TextUtils.isEmpty(globalId)) {
                        NotificationMessage2 msg2 = new NotificationMessage2();
                        msg2.globalId = cursor.getString(cursor.getColumnIndex("globalID"));
                        msg2.retryCount = cursor.getInt(cursor.getColumnIndex("notifyID"));
                        msg2.appId = cursor.getString(cursor.getColumnIndex("appPackage"));
                        // Here the expiry goes into showTime, whereas the other readers put it
                        // into deliveryTime.
                        msg2.showTime = cursor.getLong(cursor.getColumnIndex("showOverdueTime"));
                        msg2.extraData = cursor.getString(cursor.getColumnIndex("notificationGroup"));
                        // firstPostNotifyTime holds the timestamp addNotificationOverdue took from
                        // getTimestamp().
                        msg2.preloadTime = cursor.getLong(cursor.getColumnIndex("firstPostNotifyTime"));

                        msg2.sequenceNo = cursor.getInt(cursor.getColumnIndex("is_notification_with_icon"));

                        // bizAppPackageName copies appId, which was read from appPackage just
                        // above.
                        msg2.bizAppPackageName = msg2.appId;

                        msg2.title = cursor.getString(cursor.getColumnIndex("miniProgramPkg"));
                        msg2.notifyChannel = cursor.getInt(cursor.getColumnIndex("userId"));
                        msg2.clientVersion = cursor.getString(cursor.getColumnIndex("message_source"));
                        messages.add(msg2);

                    } else {
                        AppMessage appMessage = new AppMessage();
                        appMessage.packageName = cursor.getString(cursor.getColumnIndex("taskID"));
                        appMessage.retryCount = cursor.getInt(cursor.getColumnIndex("notifyID"));
                        appMessage.appId = cursor.getString(cursor.getColumnIndex("appPackage"));
                        appMessage.showTime = cursor.getLong(cursor.getColumnIndex("showOverdueTime"));
                        appMessage.extraData = cursor.getString(cursor.getColumnIndex("notificationGroup"));
                        appMessage.notifyChannel = cursor.getInt(cursor.getColumnIndex("userId"));
                        appMessage.clientVersion = cursor.getString(cursor.getColumnIndex("message_source"));

                        messages.add(appMessage);
                    }

                    // Leaves the loop once the first row has been read, giving the same
                    // last-to-first order as getNotificationOverdueList.
                    if (!cursor.moveToPrevious()) break;

                } while (true);

            }

        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "exception happened :" + e.getLocalizedMessage());
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }

        return messages;
    }

    /**
     * Updates rows where one column equals updateCondition: column "globalID" with condition "abc"
     * runs "globalID = ? " with arguments {"abc"}. Returns true only when at least one row
     * changed; an exception leaves res at 0 and so returns false.
     */
    public static boolean updateMessage(Context context, String table, String column, String updateCondition, ContentValues contentValues) {
        boolean updateStatus = false;
        int res = 0;
        try {

            String[] selectionArgs = {updateCondition};
            res = DbUtils.updateTableContent(table, contentValues, column + " = ? ", selectionArgs);

        } catch (Exception e) {

            ErrorLog.logError("updateMessage--Exception", e);

        }

        if (res > 0) {
            updateStatus = true;
        }

        return updateStatus;
    }


}
