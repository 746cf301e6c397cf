/*
 * Reads and writes instant-download notification rows in the spt_notification_message table,
 * keeping each row's message_status and serialized extension in step with the in-memory
 * NotificationMessage2. Lookups describe their filter as ContentValues whose keys are SQL
 * condition fragments, turn it into a selection string and argument list through
 * SqlConditionBuilder, and decode each matching row with NotificationMessage2.fromCursor and
 * MessageDecryptor. Package names are stored encrypted, so every package filter encrypts its input
 * the same way before comparing. Most update methods first set the new status, then derive button,
 * title and content text from that status, then write the rebuilt extra to both the row, matched
 * by globalID, and the message object.
 */
package download;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.callkit.SqlConditionBuilder;
import app.common.AppResources;
import app.database.DbCommonUtil;
import app.database.DbHelper;
import app.database.MessageDecryptor;
import app.db3.OverdueMessageStore;
import app.log.McsLog;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageStore;
import app.push.notify.StatisticEventBuilder;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.ActionMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.push.proto.PushProto;
import com.heytap.push.proto.StorageProto;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Database Utils for Instant Download.
 */

public class InstantDownloadDbUtil {
    /**
     * Used as the log tag and also passed to SqlConditionBuilder whenever a query condition is
     * built.
     */
    public static final String TAG = "DownloadDBUtil";

    /**
     * Removes rows from spt_notification_message through DbHelper.deleteAllInTable, which is given
     * only the context and the table name, so no condition reaches the delete.
     */
    public static void clearTable() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("target_type  in (1,2)", "");
        DbHelper
                .deleteAllInTable(BaseApplication.getAppContext(), "spt_notification_message");
    }

    /**
     * Insert message in SQLite.
     *
     * @param notificationMessage the notification message
     */
    public static void insertMessage(NotificationMessage2 notificationMessage) {
        // The columns the lookups below select on are written here, since the update methods
        // change only message_status and extension.
        ContentValues values = new ContentValues();
        values.put("globalID", notificationMessage.globalId);
        values.put("target_type", notificationMessage.getTargetType());
        // The stored package is the encrypted form, which is why every lookup by package passes
        // its argument through encryptPackageName or quotePackageName before comparing.
        values.put("target_package", MessageStore.encryptPackageName(notificationMessage.getTargetPackage()));
        values.put("post", notificationMessage.getPost());
        // The starting status decides which lookups can find the row: for example
        // getMessageByPackageStatus matches only status 1, and getActiveMessage matches only the
        // listed active statuses.
        values.put("message_status", notificationMessage.getMessageStatus());
        // The row goes in through DbHelper.insertRowInTransaction; globalID is the column every
        // update method below uses to find it again.
        DbHelper.insertRowInTransaction(BaseApplication.getAppContext(), "spt_notification_message", values);
    }

    /**
     * Exists as a one-argument String function so getMessagesByPackages can pass it as a method
     * reference into stream().map when building an IN list.
     */
    public static String toSqlLiteral(String targetPackage) {
        return quotePackageName(targetPackage);
    }

    /**
     * encrypt the package name and wrap it in single quotes.
     *
     * @param targetPackage the package name
     * @return quoted encrypted package name
     */
    public static String quotePackageName(String targetPackage) {
        // The result is meant to be spliced straight into SQL text rather than bound as an
        // argument; for a package p it yields a quote, encryptPackageName(p), and a closing quote.
        return "'" + MessageStore.encryptPackageName(targetPackage) + "'";
    }

    /**
     * get message from sql with special package.
     *
     * @param context the context
     * @param pkgName the pkgName
     * @return NotificationMessage2
     */
    @Nullable
    public static NotificationMessage2 getMessageByPackage(Context context, String pkgName) {
        // Only target_type 1 is matched here, with no post or message_status filter, so a row in
        // any status can be returned.
        ContentValues itemValues = new ContentValues();
        itemValues.put("target_type = ? ",
                String.valueOf(1));
        // Each key holds a placeholder and its value is the argument bound to it;
        // SqlConditionBuilder combines the keys into the selection.
        itemValues.put("target_package = ? ", MessageStore.encryptPackageName(pkgName));
        // Returns the first matching row, or null when none matches or the query throws.
        return queryMessage(context, itemValues);
    }

    /**
     * get at most 10 posted messages from sql whose message_status is not 9.
     *
     * @param context the context
     * @return list
     */
    @Nullable
    public static List<NotificationMessage2> getPostedMessages(Context context) {
        ContentValues itemValues = new ContentValues();
        // Keys such as this one carry their whole condition inline and are given an empty-string
        // value.
        itemValues.put("target_type  in (1,2)", "");
        itemValues.put("post = ? ", 1);
        itemValues.put("message_status != ? ",
                9);
        List<String> args = new ArrayList<>();
        // Fills args with the bound values in the order the builder emits the placeholders, then
        // the list is turned into the String array the query takes.
        StringBuilder conditionSql = SqlConditionBuilder.generateConditionalSQLStringAndArgs(TAG, itemValues, args);
        String[] objs = args.toArray(new String[0]);
        Cursor cursor = null;
        List<NotificationMessage2> messages = null;
        try {
            cursor = DbHelper.queryConditionalForProvider(context,
                    "spt_notification_message", null, conditionSql.toString(), objs, null, "10");
            if (cursor != null && cursor.moveToFirst()) {
                // The list is created only once a first row exists, so an empty result returns
                // null rather than an empty list.
                messages = new LinkedList<>();
                do {
                    // A row that fromCursor returns null for is skipped by the decrypt step but
                    // still added below, so callers can meet null entries in the list.
                    NotificationMessage2 message = NotificationMessage2.fromCursor(cursor);
                    if (message != null) {
                        MessageDecryptor.decryptMessage(message);
                    }
                    if (McsLog.isLogEnabled()) {
                        McsLog.info(
                                "getSptNotificationByMessageId,table=spt_notification_message , messageId=" + message);
                    }
                    messages.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure midway is only logged; the method then returns whatever rows were
            // collected before it, or null if none were.
            McsLog.errorTaggedThrowable(TAG, e);
        } finally {
            McsLog.debugTagged(TAG, "getSptNotificationListByArgs: finish.");
            // Runs on success and failure alike, so the cursor is closed on every path.
            DbCommonUtil.closeCursor(cursor);
        }
        return messages;
    }

    /**
     * query messages from sql matching the given values.
     *
     * @param context      the context
     * @param itemValues   the itemValues
     * @param orderBy      orderBy
     * @param priorityRank priorityRank
     * @return list
     */
    public static List<NotificationMessage2> queryMessages(
            Context context, ContentValues itemValues, String orderBy, String priorityRank) {
        // Same cursor loop as getPostedMessages, but the caller supplies the condition, orderBy
        // and the last query argument; passing nulls leaves order and row count unbounded.
        List<String> args = new ArrayList<>();
        StringBuilder conditionSql = SqlConditionBuilder.generateConditionalSQLStringAndArgs(TAG, itemValues, args);
        String[] objs = args.toArray(new String[0]);
        Cursor cursor = null;
        List<NotificationMessage2> messages = null;
        try {
            cursor = DbHelper.queryConditionalForProvider(context,
                    "spt_notification_message", null, conditionSql.toString(), objs, orderBy,
                    priorityRank);
            // As in getPostedMessages, no matching rows yields null, not an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                messages = new LinkedList<>();
                do {
                    NotificationMessage2 message = NotificationMessage2.fromCursor(cursor);
                    if (message != null) {
                        MessageDecryptor.decryptMessage(message);
                    }
                    if (McsLog.isLogEnabled()) {
                        McsLog.info(
                                "getSptNotificationByMessageId,table=spt_notification_message , messageId=" + message);
                    }
                    messages.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        } finally {
            McsLog.debugTagged(TAG, "getSptNotificationListByArgs: finish.");
            DbCommonUtil.closeCursor(cursor);
        }
        // May hold null entries for rows fromCursor could not decode, and may be partial if the
        // loop threw.
        return messages;
    }

    /**
     * get posted message of the package with message_status 1 or 0.
     *
     * @param context the context
     * @param pkgName pkgName
     * @return notificationMessage
     */
    @Nullable
    public static NotificationMessage2 getPendingMessageByPackage(Context context, String pkgName) {
        ContentValues itemValues = new ContentValues();
        // Matches posted rows of either target type whose status is 0 or 1, for the one encrypted
        // package.
        itemValues.put("target_type  in (1,2)", "");
        itemValues.put("target_package = ? ", MessageStore.encryptPackageName(pkgName));
        itemValues.put("message_status  in (1,0)", "");
        itemValues.put("post = ? ", 1);
        // If several rows match, queryMessage still reads only the first, and without an ORDER BY
        // SQL gives no fixed row order.
        return queryMessage(context, itemValues);
    }

    /**
     * get content text for the message status.
     *
     * @param notification the notification
     * @return content text
     */
    public static String getContentText(NotificationMessage2 notification) {
        // Status picks whether the stored content is shown: for example status 3 returns "", while
        // status 1 or 9 falls through and returns getContent().
        switch (notification.getMessageStatus()) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 12:
                return "";
            default:
                break;
        }
        // Reached for every status not listed above, including 1, 9 and 11.
        return notification.getContent();
    }

    /**
     * get title for the message status.
     *
     * @param notification the notification
     * @param progress     the progress
     * @return title
     */
    @SuppressLint("StringFormatInvalid")
    public static String getTitle(NotificationMessage2 notification, int progress) {
        String appName = "";
        // A missing extra leaves appName as "", so the title still formats, just without the app
        // name.
        if (notification.getMessageExtra() != null) {
            appName = notification.getMessageExtra().getLocalDownloadingMessage().getAppName();
        }
        // Each listed status selects a format resource filled with appName; only 0 and 2 add the
        // progress value.
        switch (notification.getMessageStatus()) {
            case 0:
            case 2:
                return BaseApplication.getAppContext().getString(AppResources.ResString.instant_downloading_title,
                        appName, progress + "%");

            case 3:
                return BaseApplication.getAppContext().getString(AppResources.ResString.instant_pause_title,
                        appName);

            case 5:
                return BaseApplication.getAppContext().getString(AppResources.ResString.instant_installing_title,
                        appName);

            case 4:
                return BaseApplication.getAppContext().getString(AppResources.ResString.instant_download_error_title,
                        appName);

            case 7:
                return BaseApplication.getAppContext().getString(AppResources.ResString.instant_install_error_title,
                        appName);

            case 12:
                return BaseApplication.getAppContext().getString(AppResources.ResString.instant_download_error,
                        appName);

            default:
                break;
        }
        // Statuses outside the switch, such as 1 and 9, keep the message's own title.
        return notification.getTitle();
    }

    /**
     * get button name for the message status.
     *
     * @param notification the download message
     * @return button text
     */
    public static String getButtonText(NotificationMessage2 notification) {
        // Status 1 shares the downloading label with 0 and 2 here, although getTitle and
        // getContentText do not list 1.
        switch (notification.getMessageStatus()) {
            case 0:
            case 1:
            case 2:
                return BaseApplication.getAppContext().getString(AppResources.ResString.instant_downloading_button);

            case 4:
                return BaseApplication.getAppContext().getString(AppResources.ResString.instant_download_error_button);

            case 3:
                return BaseApplication.getAppContext().getString(AppResources.ResString.instant_pause_button);

            default:
                // Statuses 5, 7, 9, 11 and 12 get an empty label, so a button built for them
                // carries an empty name.
                return "";
        }
    }

    /**
     * update message to downloading status.
     *
     * @param notification notification
     * @param percent      percent
     */
    public static void updateDownloadingStatus(Context context, NotificationMessage2 notification,
                                               int percent) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG,
                    "InstantDownloadNotification updateDownloadingMessageStatus " + notification.getMessageStatus()
                            + "percent " + percent);
        }
        // A row still at status 1 moves to 0, and any other status moves to 2; both show the same
        // title, content and button below.
        if (1 == notification.getMessageStatus()) {
            // The status must be set before the button, title and content are built, because those
            // three helpers read it.
            notification.setMessageStatus(0);
        } else {
            notification.setMessageStatus(2);
        }

        // Built after the status change, so the label is the downloading one; click action type 21
        // is also used by updatePausedStatus.
        PushProto.Button button = PushProto.Button.newBuilder().setName(getButtonText(notification))
                .setClickActionType(21).build();

        // Starts from the stored downloading message and overwrites only button, percent, title
        // and content; this dereferences getMessageExtra() directly, so it must not be null here.
        StorageProto.LocalDownloadingMessage localDownloadingMessage =
                StorageProto.LocalDownloadingMessage.newBuilder(
                                notification.getMessageExtra().getLocalDownloadingMessage())
                        .setButton(button).setPercent(percent).setTitle(getTitle(notification, percent))
                        .setContent(getContentText(notification)).build();

        // The extra is rebuilt with the new downloading message, and any other fields of the extra
        // are carried over by toBuilder.
        StorageProto.MessageExtra extra = notification.getMessageExtra().toBuilder()
                .setLocalDownloadingMessage(localDownloadingMessage).build();
        ContentValues values = new ContentValues();
        values.put("message_status", notification.getMessageStatus());
        // The whole extra is stored as protobuf bytes in the extension column.
        values.put("extension", extra.toByteArray());
        // The message object gets the same extra that is written, so callers holding it see what
        // the row now holds.
        notification.getMessageExtInfo().setMessageExtra(extra);
        // Only message_status and extension change, and only in rows whose globalID equals the
        // message's.
        DbHelper.updateRows("spt_notification_message",
                values, new String[]{"globalID"}, new String[]{notification.globalId});
    }

    /**
     * update message to pause status.
     *
     * @param notification notification
     * @param percent      percent
     */
    public static void updatePausedStatus(Context context, NotificationMessage2 notification,
                                          int percent) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG,
                    "InstantDownloadNotification updatePauseMessageStatus " + notification.getMessageStatus()
                            + "percent " + percent);
        }
        // Set first so getButtonText, getTitle and getContentText pick the pause label and title
        // and empty content.
        notification.setMessageStatus(3);
        // Uses click action type 21, the same as the downloading update.
        PushProto.Button button = PushProto.Button.newBuilder().setName(getButtonText(notification))
                .setClickActionType(21).build();
        StorageProto.LocalDownloadingMessage localDownloadingMessage =
                StorageProto.LocalDownloadingMessage.newBuilder(
                                notification.getMessageExtra().getLocalDownloadingMessage())
                        .setButton(button).setPercent(percent).setTitle(getTitle(notification, percent))
                        .setContent(getContentText(notification)).build();
        // Apart from the fixed status 3, this follows the same rebuild-and-write steps as
        // updateDownloadingStatus.
        StorageProto.MessageExtra extra = notification.getMessageExtra().toBuilder()
                .setLocalDownloadingMessage(localDownloadingMessage).build();
        ContentValues values = new ContentValues();
        values.put("message_status", notification.getMessageStatus());
        values.put("extension", extra.toByteArray());
        notification.getMessageExtInfo().setMessageExtra(extra);
        DbHelper.updateRows("spt_notification_message",
                values, new String[]{"globalID"}, new String[]{notification.globalId});
    }

    /**
     * update message to status 9 and clear its tracks.
     *
     * @param notification notification
     * @param percent      percent
     */
    public static void updateDownloadErrorStatus(Context context, NotificationMessage2 notification,
                                                 int percent) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "InstantDownloadNotification updateInstalledMessageStatus "
                    + notification.getMessageStatus() + "percent " + percent);
        }
        // Status 9 is not in any helper switch, so the button label is "", and title and content
        // fall back to the message's own title and content.
        notification.setMessageStatus(9);
        // Click action type 0 here, unlike the 21 used while downloading or paused.
        PushProto.Button button = PushProto.Button.newBuilder().setName(getButtonText(notification))
                .setClickActionType(0).build();
        StorageProto.LocalDownloadingMessage localDownloadingMessage =
                StorageProto.LocalDownloadingMessage.newBuilder(
                                notification.getMessageExtra().getLocalDownloadingMessage())
                        .setButton(button).setPercent(percent).setTitle(getTitle(notification, percent))
                        .setContent(getContentText(notification)).build();
        // Unlike the other status updates, this one also drops the tracks from the extra before
        // saving it.
        StorageProto.MessageExtra extra = notification.getMessageExtra().toBuilder()
                .clearTracks()
                .setLocalDownloadingMessage(localDownloadingMessage).build();
        ContentValues values = new ContentValues();
        values.put("message_status", notification.getMessageStatus());
        values.put("extension", extra.toByteArray());
        notification.getMessageExtInfo().setMessageExtra(extra);
        // Writes status 9, so the row no longer matches getActiveMessage,
        // getPendingMessageByPackage or getValidMessageByPackage, and is excluded by
        // getPostedMessages.
        DbHelper.updateRows("spt_notification_message",
                values, new String[]{"globalID"}, new String[]{notification.globalId});
    }

    /**
     * update message to installing status.
     *
     * @param notification notification of database
     * @param percent      percent
     */
    public static void updateInstallingStatus(Context context, NotificationMessage2 notification,
                                              int percent) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "InstantDownloadNotification updateInstallMessageStatus "
                    + notification.getMessageStatus() + "percent " + percent);
        }
        // Status 5 gives the installing title, empty content and, from getButtonText, no label.
        notification.setMessageStatus(5);
        StorageProto.LocalDownloadingMessage localDownloadingMessage =
                StorageProto.LocalDownloadingMessage.newBuilder(
                                notification.getMessageExtra().getLocalDownloadingMessage())
                        .clearButton()
                        .setPercent(percent).setTitle(getTitle(notification, percent))
                        .setContent(getContentText(notification)).build();
        // Same rebuild as the other updates; only the local downloading message inside the extra
        // changes.
        StorageProto.MessageExtra extra = notification.getMessageExtra().toBuilder()
                .setLocalDownloadingMessage(localDownloadingMessage).build();
        ContentValues values = new ContentValues();
        values.put("message_status", notification.getMessageStatus());
        values.put("extension", extra.toByteArray());
        notification.getMessageExtInfo().setMessageExtra(extra);
        DbHelper.updateRows("spt_notification_message",
                values, new String[]{"globalID"}, new String[]{notification.globalId});
    }

    /**
     * update message status after installation.
     *
     * @param notification notification of database
     * @param percent      percent
     * @param status       true to set status 4 with a button, false to set status 12 without one
     */
    public static void updateInstalledStatus(Context context, NotificationMessage2 notification,
                                             int percent, boolean status) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG,
                    "InstantDownloadNotification updateInstalledMessageStatus " + notification.getMessageStatus()
                            + "percent " + percent);
        }
        // The builder starts from the stored downloading message; the branch below decides the
        // status and whether a button is kept.
        StorageProto.LocalDownloadingMessage.Builder builder =
                StorageProto.LocalDownloadingMessage.newBuilder(
                        notification.getMessageExtra().getLocalDownloadingMessage());

        // This check runs before any status is set, so it looks at the message as it arrives.
        if (DownloadHelper.isStatus5(notification)) {
            // Status 7 selects the install error title and empty content, with no button.
            notification.setMessageStatus(7);
            builder.clearButton();
        } else if (status) {
            // Status 4 gets the download error title and, from getButtonText, the download error
            // label, with click action type 0.
            notification.setMessageStatus(4);
            PushProto.Button button = PushProto.Button.newBuilder().setName(getButtonText(notification))
                    .setClickActionType(0).build();
            builder.setButton(button);
        } else {
            // Status 12 selects the instant_download_error title and empty content, with no
            // button.
            notification.setMessageStatus(12);
            builder.clearButton();
        }
        // Title and content are built only now, after the branch has fixed the status they depend
        // on.
        StorageProto.LocalDownloadingMessage localDownloadingMessage =
                builder.setPercent(percent).setTitle(getTitle(notification, percent))
                        .setContent(getContentText(notification)).build();
        StorageProto.MessageExtra extra = notification.getMessageExtra().toBuilder()
                .setLocalDownloadingMessage(localDownloadingMessage).build();
        ContentValues values = new ContentValues();
        values.put("message_status", notification.getMessageStatus());
        values.put("extension", extra.toByteArray());
        notification.getMessageExtInfo().setMessageExtra(extra);
        // Only message_status and extension are written, matched by globalID.
        DbHelper.updateRows("spt_notification_message",
                values, new String[]{"globalID"}, new String[]{notification.globalId});
    }

    /**
     * delete the message if it is overdue, otherwise update it.
     *
     * @param context      context
     * @param notification notification of database
     */
    public static void updateOverdueStatus(Context context, NotificationMessage2 notification) {
        // 判断是否需要删除消息
        BaseMessage2 baseMessage =
                OverdueMessageStore
                        .getNotificationOverdueByArgs(context, "notification_overdue",
                                new String[]{"globalID"}, new String[]{notification.globalId});

        // A message is removed only when an overdue record exists and its delivery time is at or
        // before the current time; no record, or a later time, takes the update branch.
        if (baseMessage != null && baseMessage.getDeliveryTime() <= System.currentTimeMillis()) {
            // 消息强制过期，直接删除
            MessageStore.deleteMessageById(context, "spt_notification_message",
                    "globalID", notification.globalId);
            // The overdue record is deleted as well, so the same globalID cannot be matched again
            // in either table.
            OverdueMessageStore.deleteMessageInTableByArgs(
                    context,
                    "notification_overdue",
                    new String[]{"globalID"},
                    new String[]{notification.globalId});
            // 上报消息不展示埋点
            EventModel.Builder builder = new EventModel.Builder(context)
                    .baseInfo(notification);
            // The client id goes into the statistics event together with the message base info and
            // the scene keys appended below.
            String clientId = OpenIdInfo.getInstance().getClientId();
            // The event is sent through OplusStatistics after both deletes have been issued.
            OplusStatistics.onCommon(context,
                    StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, builder, clientId,
                                    "push_no_broadcast_by_scene")
                            .appendKey("push_scene", "download_complete")
                            .appendKey("no_show_type", "download_listener_timeout")
                            .appendKey("material_id", notification.getMaterialId())
                            .create());
        } else {
            // Status 9 keeps the row stored but outside every active-status filter in this class.
            notification.setMessageStatus(9);
            notification.getNotificationOption().setRing(false);
            notification.getNotificationOption().setVibrate(false);
            // Recomputed after the ring and vibrate flags are cleared, from the message in its
            // changed state.
            notification.setMessageDisplayStyle(
                    NotificationMessage2.computeDisplayStyle(notification));

            // Reads the extra held in getMessageExtInfo(), not getMessageExtraProto(), and writes
            // the result back to the same holder.
            StorageProto.MessageExtra messageExtra = notification.getMessageExtInfo().getMessageExtra();
            // 更新数据库
            messageExtra = messageExtra.toBuilder().clearTracks().build();
            // Besides status and extension, this path also writes the notification option as JSON
            // and the display style, since both changed above.
            ContentValues contentValues = new ContentValues();
            contentValues.put("message_status", notification.getMessageStatus());
            contentValues.put("messageNotificationOption",
                    MaterialImages.toJson(notification.getNotificationOption()));
            contentValues.put("messageDisplayStyle", notification.getMessageDisplayStyle());
            contentValues.put("extension", messageExtra.toByteArray());
            // Like the update methods, the in-memory holder gets the same extra as the row.
            notification.getMessageExtInfo().setMessageExtra(messageExtra);
            // 更新数据库
            DbHelper.updateRows("spt_notification_message",
                    contentValues, new String[]{"globalID"}, new String[]{notification.globalId});
        }
    }

    /**
     * update message to canceled status.
     *
     * @param notification notification
     * @param percent               integer
     */
    public static void updateCancelStatus(Context context, NotificationMessage2 notification,
                                          int percent) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG,
                    "InstantDownloadNotification updateCancelMessageStatus " + notification.getMessageStatus()
                            + "percent " + percent);
        }
        // Only the status column is written; the extension and its downloading message keep their
        // earlier values.
        notification.setMessageStatus(11);
        ContentValues values = new ContentValues();
        values.put("message_status", notification.getMessageStatus());
        // Status 11 is outside every active-status list, so the row stops matching the active
        // lookups.
        DbHelper.updateRows("spt_notification_message",
                values, new String[]{"globalID"}, new String[]{notification.globalId});
    }

    /**
     * update message status.
     *
     * @param notification notification
     * @param status       status
     */
    public static void updateStatus(NotificationMessage2 notification, int status) {
        // Any value is accepted and written as is; no button, title, content or extension is
        // rebuilt.
        notification.setMessageStatus(status);
        ContentValues values = new ContentValues();
        values.put("message_status", notification.getMessageStatus());
        // Rows are matched by globalID; the in-memory status is changed even though this call
        // returns nothing.
        DbHelper.updateRows("spt_notification_message",
                values, new String[]{"globalID"},
                new String[]{notification.globalId});
    }

    /**
     * query message.
     *
     * @param context    context
     * @param itemValues itemValues
     * @return NotificationMessage2
     */
    public static NotificationMessage2 queryMessage(Context context, ContentValues itemValues) {
        List<String> args = new ArrayList<>();
        StringBuilder conditionSql = SqlConditionBuilder.generateConditionalSQLStringAndArgs(TAG, itemValues, args);
        String[] objs = args.toArray(new String[0]);
        NotificationMessage2 itemModel = null;
        Cursor cursor = null;
        try {
            cursor = DbHelper.queryConditionalForProvider(context,
                    "spt_notification_message", null, conditionSql.toString(), objs, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                // fromCursor may yield null, in which case decryption is skipped and null is
                // returned.
                itemModel = NotificationMessage2.fromCursor(cursor);
                if (itemModel != null) {
                    MessageDecryptor.decryptMessage(itemModel);
                }
                if (McsLog.isLogEnabled()) {
                    // The logged count is the number of rows matched, which can be larger than the
                    // one message returned.
                    McsLog.info("queryDownloadSptNotificationMessage,table=spt_notification_message"
                            + " , messageId=" + itemModel + ",count:" + cursor.getCount());
                }
            }
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        } finally {
            McsLog.debugTagged(TAG, "queryDownloadSptNotificationMessage: finish.");
            DbCommonUtil.closeCursor(cursor);
        }
        // Null when nothing matched, when the row could not be decoded, or when the query threw.
        return itemModel;
    }

    /**
     * get a posted download message with status 1, 0, 2, 3, 4, 5, 7 or 12.
     *
     * @param context context
     * @return DownloadMessage.
     */
    public static NotificationMessage2 getActiveMessage(Context context) {
        ContentValues itemValues = new ContentValues();
        itemValues.put("target_type  in (1,2)", "");
        // Active means any of the statuses 0, 1, 2, 3, 4, 5, 7 and 12; 9 and 11 are left out.
        itemValues.put("message_status in ( 1,0,2,3,4,5,7,12)", "");
        itemValues.put("post = ? ", 1);
        // If more than one posted row is active, which one comes back is not fixed, since the
        // query has no ORDER BY.
        return queryMessage(context, itemValues);
    }

    /**
     * get posted download message of the package, unless its action state is not inactive.
     *
     * @param context context
     * @param pkgName pkgName
     * @return DownloadMessage.
     */
    public static NotificationMessage2 getValidMessageByPackage(Context context, String pkgName) {
        ContentValues itemValues = new ContentValues();
        itemValues.put("target_type  in (1,2)", "");
        itemValues.put("message_status in ( 1,0,2,3,4,5,7,12)", "");
        itemValues.put("target_package = ? ", MessageStore.encryptPackageName(pkgName));
        itemValues.put("post = ? ", 1);
        NotificationMessage2 message = queryMessage(context, itemValues);
        // The message is rejected only when ext info and its downloading info both exist and that
        // status differs from STATUS_INACTIVE.
        if (message != null && message.getMessageExtInfo() != null
                && message.getMessageExtInfo().getLocalDownloadingInfo() != null
                && message.getMessageExtInfo().getLocalDownloadingInfo().getStatus() != ActionMessage.STATUS_INACTIVE) {
            // Example: a matched row whose downloading info status is anything but STATUS_INACTIVE
            // returns null, as if no row matched.
            return null;
        } else {
            // Also reached when ext info or downloading info is null, so such rows are returned
            // unchecked.
            return message;
        }
    }

    /**
     * get messages with target type 2.
     *
     * @param context context
     * @return list
     */
    public static List<NotificationMessage2> getSecondaryMessages(Context context) {
        ContentValues itemValues = new ContentValues();
        // Matches every target_type 2 row, with no post or status filter.
        itemValues.put("target_type = ? ", String.valueOf(
                2));
        // Returns null rather than an empty list when no such row exists.
        return queryMessages(context, itemValues, null, null);
    }

    /**
     * get messages of the given packages.
     *
     * @param context  context
     * @param packages packages
     * @return list
     */
    public static List<NotificationMessage2> getMessagesByPackages(
            Context context, List<String> packages) {
        // A null or empty list returns null at once, before any query is built.
        if (packages == null || packages.isEmpty()) {
            return null;
        }
        ContentValues itemValues = new ContentValues();
        itemValues.put("target_type = ? ", String.valueOf(
                1));
        // Builds a literal IN list with an empty-string value: for packages a and b the key
        // becomes target_package in with the quoted encrypted forms of a and b, comma-separated.
        itemValues.put("target_package  in ("
                        + packages.stream().map(InstantDownloadDbUtil::toSqlLiteral)
                        .collect(Collectors.joining(",")) + ")",
                "");
        // Only target_type 1 rows match, and duplicate packages in the input just repeat an entry
        // in the IN list.
        return queryMessages(context, itemValues, null, null);
    }

    /**
     * get the posted message of the package with message_status 1.
     *
     * @param context context
     * @param pkgName pkgName
     * @return NotificationMessage2.
     */
    public static NotificationMessage2 getMessageByPackageStatus(Context context, String pkgName) {
        ContentValues itemValues = new ContentValues();
        itemValues.put("target_type  in (1,2)", "");
        itemValues.put("target_package = ? ", MessageStore.encryptPackageName(pkgName));
        // Only status 1 matches, a narrower filter than getPendingMessageByPackage, which also
        // accepts 0.
        itemValues.put("message_status = ? ", 1);
        itemValues.put("post = ? ", 1);
        // Returns the first match or null, as queryMessage does.
        return queryMessage(context, itemValues);
    }

}
