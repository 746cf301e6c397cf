/*
 * Stores incoming push messages of four kinds as rows in database tables and reads them back as
 * message objects, with every write, count, query and delete going through TableOperations. Each
 * add method calls an insert method, which copies the message's getters into a
 * ContentValuesBuilder and passes many text fields through
 * InstanceHolder.getInstance().encodeMessage; insertValues then writes the row, and the add method
 * turns the int result into a boolean. Voip messages first pass through handleVoipMessage, which
 * counts stored call rows with the same package, notify id, call type and call action before
 * choosing between a short call row and a full row. Readers fetch a limited number of rows,
 * rebuild a message from each cursor row and close the cursor, while deletes match on the globalID
 * column.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.heytap.onepush.message.bean.BaseMessage;
import com.heytap.onepush.message.bean.NotificationMessage;
import com.heytap.onepush.message.bean.OneClickAction;
import com.heytap.onepush.message.bean.TaldalorMessage;
import com.heytap.onepush.message.bean.SptMessage;
import com.heytap.onepush.message.bean.VoipMessage;

import app.context.AppContextHolder;
import app.log3.Logger2;
import app.storage2.ContentValuesBuilders;
import app.util6.GsonHelper;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import welsaria.PushServiceFacade.InstanceHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers over three tables: taldalor_msg, welsaria_spt_msg and welsaria_notifi_msg.
 * Notification and voip messages share welsaria_notifi_msg.
 */
public class WelsaRiaDbUtil {
    /**
     * Tag given to every Logger2 and ErrorLogger call in this class that takes a tag.
     */
    public static final String TAG = "WelsaRiaDBUtil";

    /**
     * Returns -1 without touching the table when contentValues is null; otherwise returns whatever
     * TableOperations.insertRow returns, which the add methods count as success only when it is
     * above zero.
     */
    public static int insertValues(Context context, String tableName, ContentValues contentValues) {
        if (contentValues == null) {
            return -1;
        }
        return TableOperations.insertRow(context, tableName, contentValues);
    }

    /**
     * Failures arrive as -1, from null values or a caught exception, so they give false; a result
     * of 1 gives true, while 0 also gives false.
     */
    public static boolean addTaldalorMessage(Context context, TaldalorMessage taldalorMessage) {
        int insertTaldalorMessage = insertTaldalorMessage(context, taldalorMessage);
        Logger2.infoWithTag(TAG, "addTaldalorMessage ret:" + insertTaldalorMessage);
        return insertTaldalorMessage > 0;
    }

    /**
     * Same contract as addTaldalorMessage: true only when the insert result is above zero.
     */
    public static boolean addSptMessage(Context context, SptMessage sptMessage) {
        int insertSptMessage = insertSptMessage(context, sptMessage);
        Logger2.infoWithTag(TAG, "addSptMessage ret:" + insertSptMessage);
        return insertSptMessage > 0;
    }

    /**
     * Same contract as the other add methods: a result of -1 from a caught exception gives false.
     */
    public static boolean addNotificationMessage(Context context, NotificationMessage notificationMessage) {
        int insertNotificationMessage = insertNotificationMessage(context, notificationMessage);
        Logger2.infoWithTag(TAG, "addSptNotificationMessage ret:" + insertNotificationMessage);
        return insertNotificationMessage > 0;
    }

    /**
     * handleVoipMessage returns -2 or 0 after writing only the short call row for a matched call,
     * so those outcomes also give false, the same as a failed insert (-1).
     */
    public static boolean addVoipMessage(Context context, VoipMessage voipMessage) {
        int handleVoipMessage = handleVoipMessage(context, voipMessage);
        Logger2.infoWithTag(TAG, "addTaldalorMessage ret:" + handleVoipMessage);
        return handleVoipMessage > 0;
    }

    /**
     * Returns -1 if encoding the package throws, -2 after recording a call action that matches a
     * stored call row, 0 after recording a caller cancel that matches a stored call row, and
     * otherwise the result of insertVoipMessage. Example: a call action with notifyId 7 that finds
     * a stored row with the same package, notifyId 7, the same call type and call_action 1 writes
     * one more four-column row and returns -2.
     */
    public static int handleVoipMessage(Context context, VoipMessage voipMessage) {
        String appPackage;
        try {
            // An encoder failure here ends the method before any table is counted or written.
            appPackage = InstanceHolder.getInstance().encodeMessage(voipMessage.getAppPackage());
        } catch (Exception e) {
            ErrorLogger.log("handleVoipMessage e: ", e, TAG);
            return -1;
        }
        int notifyId = voipMessage.getNotifyId();
        int callType = voipMessage.getCallType();
        // A call action or caller cancel that matches a stored call row does not insert a new row
        if (voipMessage.isCallAction()) {
            // callAction 1 marks a call action; the same four values act first as the count filter
            // and then, on a match, as the row written.
            ContentValues callValues = buildCallValues(appPackage, notifyId, callType, 1);
            // The package passes through encodeMessage, as in stored rows, both to look up rows
            // and in the row written below.
            if (updateNotificationMessage(callValues)) {
                // The inserted row sets only the four call columns, so globalID, content and every
                // display column are left out of it.
                insertNotificationValues(callValues);
                return -2;
            }
        } else if (voipMessage.isCallerCancel()) {
            // callAction 0 marks a caller cancel, so only stored rows whose call_action is 0 count
            // as a match here.
            ContentValues callValues = buildCallValues(appPackage, notifyId, callType, 0);
            if (updateNotificationMessage(callValues)) {
                insertNotificationValues(callValues);
                return 0;
            }
        }
        // Reached when the message is neither a call action nor a caller cancel, or when no stored
        // row matched; a first call action with no earlier match is therefore stored as a full
        // voip row.
        int insertVoipMessage = insertVoipMessage(context, voipMessage);
        Logger2.infoWithTag(TAG, "addVoipMessage ret:" + insertVoipMessage);
        return insertVoipMessage;
    }

    /**
     * Only counts rows in welsaria_notifi_msg and changes nothing. It is true when
     * countEntriesByValues reports at least one match.
     */
    public static boolean updateNotificationMessage(ContentValues contentValues) {
        return TableOperations.countEntriesByValues("welsaria_notifi_msg", contentValues) > 0L;
    }

    /**
     * An exception from deleteAllRows is logged and swallowed, so the caller gets no sign that the
     * table was not cleared.
     */
    public static void deleteAllMessages(Context context, String tableName) {
        try {
            TableOperations.deleteAllRows(context, tableName);
            Logger2.debugWithTag(TAG, "deleteAllMessage " + tableName);
        } catch (Exception e) {
            Logger2.errorMessage("deleteAllMessage--Exception" + e);
        }
    }

    /**
     * An exception also returns false.
     */
    public static boolean deleteMessageById(Context context, String tableName, String globalId) {
        try {
            // globalId is bound as a selection argument rather than joined into the clause, and
            // the boolean from deleteRowsMatching is returned unchanged.
            boolean deleteRowsMatching = TableOperations.deleteRowsMatching(context, tableName, "globalID = ? ", new String[]{globalId});
            Logger2.debugWithTag(TAG, "deleteMessageByID globalID:" + globalId + " => " + deleteRowsMatching);
            return deleteRowsMatching;
        } catch (Exception e) {
            Logger2.errorMessage("deleteMessageByID--Exception" + e);
            return false;
        }
    }

    /**
     * Deletes every row whose globalID is one of the list's entries in a single call. A null list
     * throws at the latest at list.size(), and the catch turns that into false.
     */
    public static boolean deleteMessagesByIds(Context context, String tableName, List<String> list) {
        try {
            boolean deleteRowsIn = TableOperations.deleteRowsIn(context, tableName, "globalID", list);
            Logger2.debugWithTag(TAG, "deleteMessageByIDs " + list.size());
            return deleteRowsIn;
        } catch (Exception e) {
            Logger2.errorMessage("deleteMessageByID--Exception" + e);
            return false;
        }
    }

    public static boolean deleteNotificationMessageById(Context context, String globalId) {
        return deleteMessageById(context, "welsaria_notifi_msg", globalId);
    }

    /**
     * The boolean from deleteMessageById is dropped, so a failed delete goes unreported to the
     * caller.
     */
    public static void deleteTaldalorMessageById(Context context, String globalId) {
        deleteMessageById(context, "taldalor_msg", globalId);
    }

    public static boolean deleteSptMessageById(Context context, String globalId) {
        return deleteMessageById(context, "welsaria_spt_msg", globalId);
    }

    /**
     * Takes the app-wide context from AppContextHolder instead of a parameter, which lets
     * handleVoipMessage call it with only the values; the insert result is discarded.
     */
    public static void insertNotificationValues(ContentValues contentValues) {
        TableOperations.insertRow(AppContextHolder.getContext(), "welsaria_notifi_msg", contentValues);
    }

    /**
     * Performs the same delete as deleteNotificationMessageById but discards the result.
     */
    public static void removeNotificationMessageById(Context context, String globalId) {
        deleteMessageById(context, "welsaria_notifi_msg", globalId);
    }

    /**
     * Reads up to n rows from welsaria_notifi_msg, which holds both notification and voip rows.
     * Each row is tried as a NotificationMessage first and as a VoipMessage only if that yields
     * null. Rows neither one reads are dropped, so the array can hold fewer than n items.
     */
    public static BaseMessage[] getNotificationMessages(Context context, int n) {
        // A null cursor, or one with no first row, leaves messages as the empty ArrayList and
        // yields a zero-length array.
        Cursor cursor = TableOperations.queryWithLimit(context, "welsaria_notifi_msg", n);
        List<BaseMessage> messages = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            LinkedList<BaseMessage> linkedList = new LinkedList<>();
            do {
                NotificationMessage messageByCursor = NotificationMessage.getMessageByCursor(cursor);
                if (messageByCursor != null) {
                    linkedList.add(messageByCursor);
                } else {
                    VoipMessage voipMessageByCursor = VoipMessage.getMessageByCursor(cursor);
                    if (voipMessageByCursor != null) {
                        linkedList.add(voipMessageByCursor);
                    }
                }
            } while (cursor.moveToNext());
            messages = linkedList;
        }
        // The cursor is closed only after the loop has read every row; the isClosed check skips
        // the close when it is already closed.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // An array sized to the list lets toArray fill and return that same array.
        return messages.toArray(new BaseMessage[messages.size()]);
    }

    public static TaldalorMessage[] getTaldalorMessages(Context context, int n) {
        // Same read pattern as getNotificationMessages, but every row is read as a single message
        // type.
        Cursor cursor = TableOperations.queryWithLimit(context, "taldalor_msg", n);
        List<TaldalorMessage> messages = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            LinkedList<TaldalorMessage> linkedList = new LinkedList<>();
            do {
                TaldalorMessage messageByCursor = TaldalorMessage.getMessageByCursor(cursor);
                // continue inside a do-while jumps to the moveToNext() condition, so an unreadable
                // row is skipped and the loop still advances.
                if (messageByCursor == null) {
                    continue;
                }
                linkedList.add(messageByCursor);
            } while (cursor.moveToNext());
            messages = linkedList;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return messages.toArray(new TaldalorMessage[messages.size()]);
    }

    public static SptMessage[] getSptMessages(Context context, int n) {
        Cursor cursor = TableOperations.queryWithLimit(context, "welsaria_spt_msg", n);
        List<SptMessage> messages = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            LinkedList<SptMessage> linkedList = new LinkedList<>();
            do {
                SptMessage messageByCursor = SptMessage.getMessageByCursor(cursor);
                // Skips unreadable rows the same way, with the cursor still advancing through the
                // moveToNext() condition.
                if (messageByCursor == null) {
                    continue;
                }
                linkedList.add(messageByCursor);
            } while (cursor.moveToNext());
            messages = linkedList;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return messages.toArray(new SptMessage[messages.size()]);
    }

    /**
     * appID and appPackage are encoded, while globalID, regId and the content bytes are stored as
     * given. An exception while building the values means insertValues is never reached, and the
     * method returns -1.
     */
    public static int insertTaldalorMessage(Context context, TaldalorMessage taldalorMessage) {
        int insertValues;
        try {
            ContentValuesBuilders.ContentValuesBuilder entry = new ContentValuesBuilders.ContentValuesBuilder();
            entry.putString("globalID", taldalorMessage.getMessageId());
            entry.putInt("messageID", taldalorMessage.getInboxID());
            entry.putInt("messageType", taldalorMessage.getMessageType());
            entry.putString("appID", InstanceHolder.getInstance().encodeMessage(taldalorMessage.getAppId()));
            entry.putString("appPackage", InstanceHolder.getInstance().encodeMessage(taldalorMessage.getAppPackage()));
            entry.putBytes("content", taldalorMessage.getData());
            // Priority 1 becomes "high"; any other value, for example 0 or 2, becomes "normal".
            entry.putString("priority", taldalorMessage.getPriority() == 1 ? "high" : "normal");
            entry.putLong("createTime", taldalorMessage.getCreateTime());
            entry.putInt("userId", taldalorMessage.getUserId());
            entry.putInt("taldalorType", taldalorMessage.getTaldalorType());
            entry.putLong("showTtl", taldalorMessage.getShowTtl());
            entry.putLong("sequence", taldalorMessage.getSeq());
            entry.putString("regId", taldalorMessage.getRegId());
            entry.putInt("need_verify_regId", taldalorMessage.getVerifyRegId());
            entry.putLong("arriveTime", taldalorMessage.getArriveTime());
            insertValues = insertValues(context, "taldalor_msg", entry.values);
            Logger2.infoWithTag(TAG, "insertTaldalorMessage " + taldalorMessage.getMessageId() + " finish." + insertValues);
        } catch (Exception e) {
            insertValues = -1;
            ErrorLogger.log("insertSptMessage e:", e, TAG);
        }
        return insertValues;
    }

    /**
     * Unlike the taldalor row, description is also encoded and written, and no taldalorType column
     * is set.
     */
    public static int insertSptMessage(Context context, SptMessage sptMessage) {
        int insertValues;
        try {
            ContentValuesBuilders.ContentValuesBuilder entry = new ContentValuesBuilders.ContentValuesBuilder();
            entry.putString("globalID", sptMessage.getMessageId());
            entry.putInt("messageID", sptMessage.getInboxID());
            entry.putString("appID", InstanceHolder.getInstance().encodeMessage(sptMessage.getAppId()));
            entry.putString("appPackage", InstanceHolder.getInstance().encodeMessage(sptMessage.getAppPackage()));
            entry.putInt("messageType", sptMessage.getMessageType());
            // content is an encoded string here, while taldalor_msg stores it as bytes.
            entry.putString("content", InstanceHolder.getInstance().encodeMessage(sptMessage.getData()));
            entry.putString("priority", sptMessage.getPriority() == 1 ? "high" : "normal");
            entry.putLong("createTime", sptMessage.getCreateTime());
            entry.putInt("userId", sptMessage.getUserId());
            entry.putString("description", InstanceHolder.getInstance().encodeMessage(sptMessage.getDescription()));
            entry.putLong("showTtl", sptMessage.getShowTtl());
            entry.putLong("sequence", sptMessage.getSeq());
            entry.putString("regId", sptMessage.getRegId());
            entry.putInt("need_verify_regId", sptMessage.getVerifyRegId());
            entry.putLong("arriveTime", sptMessage.getArriveTime());
            insertValues = insertValues(context, "welsaria_spt_msg", entry.values);
            Logger2.infoWithTag(TAG, "addSptMessage" + sptMessage.getMessageId() + " finish." + insertValues);
        } catch (Exception e) {
            insertValues = -1;
            ErrorLogger.log("insertSptMessage e:", e, TAG);
        }
        return insertValues;
    }

    /**
     * Message-specific fields come from the getters, while flags such as forcedDelivery 1,
     * badgeCounter -1, importantLevel 5 and all three showAt flags are the same for every
     * notification row.
     */
    public static int insertNotificationMessage(Context context, NotificationMessage notificationMessage) {
        int insertValues;
        try {
            ContentValuesBuilders.ContentValuesBuilder entry = new ContentValuesBuilders.ContentValuesBuilder();
            entry.putString("globalID", notificationMessage.getMessageId());
            entry.putInt("messageID", notificationMessage.getInboxID());
            entry.putString("appPackage", InstanceHolder.getInstance().encodeMessage(notificationMessage.getAppPackage()));
            entry.putString("content", InstanceHolder.getInstance().encodeMessage(notificationMessage.getBody()));
            entry.putString("title", InstanceHolder.getInstance().encodeMessage(notificationMessage.getTitle()));
            entry.putInt("forcedDelivery", 1);
            entry.putInt("distinctBycontent", 0);
            entry.putString("appID", InstanceHolder.getInstance().encodeMessage(notificationMessage.getAppId()));
            entry.putString("priority", notificationMessage.getPriority() == 1 ? "high" : "normal");
            entry.putString("logo", InstanceHolder.getInstance().encodeMessage(notificationMessage.getImage()));
            entry.putLong("createTime", notificationMessage.getCreateTime());
            entry.putBoolean("showAtLockScreen", true);
            entry.putBoolean("showAtTopScreen", true);
            entry.putBoolean("showAtDisturb", true);
            entry.putString("channel", notificationMessage.getChannel());
            entry.putInt("badgeCounter", -1);
            entry.putLong("showTtl", notificationMessage.getShowTtl());
            entry.putInt("channelType", 1);
            entry.putInt("autoDeleteMessage", 0);
            entry.putInt("importantLevel", 5);
            entry.putInt("app_notification_verify", 0);
            entry.putInt("display_number", -1);
            entry.putBoolean("lightUpScreenShow", false);
            entry.putInt("post", 0);
            entry.putInt("isMessageTimedDisplay", 0);
            entry.putLong("arriveTime", notificationMessage.getArriveTime());
            entry.putInt("messageDisplayStyle", 0);
            entry.putInt("isCommercial", 0);
            entry.putInt("userId", notificationMessage.getUserId());
            entry.putInt("notifyID", notificationMessage.getNotifyId());
            entry.putString("subTitle", notificationMessage.getSubTitle());
            entry.putInt("style", notificationMessage.getStyle());
            entry.putInt("actionType", notificationMessage.getClickActionType());
            entry.putString("actionUri", InstanceHolder.getInstance().encodeMessage(notificationMessage.getClickActionUri()));
            entry.putString("actionActivity", InstanceHolder.getInstance().encodeMessage(notificationMessage.getClickActionActivity()));
            entry.putString("actionUrl", InstanceHolder.getInstance().encodeMessage(notificationMessage.getClickActionUrl()));
            entry.putString("actionParams", InstanceHolder.getInstance().encodeMessage(notificationMessage.getActionParameters()));
            // mediumPictureUrl, subTitle, channel and regId are written without encodeMessage,
            // unlike pictureUrl and the action columns.
            entry.putString("mediumPictureUrl", notificationMessage.getMediumPictureUrl());
            entry.putString("pictureUrl", InstanceHolder.getInstance().encodeMessage(notificationMessage.getBigPictureUrl()));
            entry.putString("regId", notificationMessage.getRegId());
            entry.putInt("messageType", notificationMessage.getMessageType());
            entry.putInt("need_verify_regId", notificationMessage.getVerifyRegId());
            insertValues = insertValues(context, "welsaria_notifi_msg", entry.values);
            Logger2.infoWithTag(TAG, "addSptNotificationMessage " + notificationMessage.getMessageId() + " finish." + insertValues);
        } catch (Exception e) {
            insertValues = -1;
            // Failures here go through Logger2.errorWithCause rather than ErrorLogger, the logger
            // the other insert failures use.
            Logger2.errorWithCause(TAG, e);
        }
        return insertValues;
    }

    /**
     * Writes a voip call into the same table as notifications, with the shared display columns
     * plus the call columns call_type, call_action, click_action, accept_action and showing_time.
     */
    public static int insertVoipMessage(Context context, VoipMessage voipMessage) {
        int insertValues;
        try {
            ContentValuesBuilders.ContentValuesBuilder entry = new ContentValuesBuilders.ContentValuesBuilder();
            entry.putString("globalID", voipMessage.getMessageId());
            entry.putInt("messageID", voipMessage.getInboxID());
            entry.putString("appPackage", InstanceHolder.getInstance().encodeMessage(voipMessage.getAppPackage()));
            entry.putString("content", InstanceHolder.getInstance().encodeMessage(voipMessage.getBody()));
            entry.putString("title", InstanceHolder.getInstance().encodeMessage(voipMessage.getTitle()));
            entry.putInt("forcedDelivery", 1);
            entry.putInt("distinctBycontent", 0);
            entry.putString("appID", InstanceHolder.getInstance().encodeMessage(voipMessage.getAppId()));
            entry.putString("priority", voipMessage.getPriority() == 1 ? "high" : "normal");
            entry.putString("logo", InstanceHolder.getInstance().encodeMessage(voipMessage.getImage()));
            entry.putLong("createTime", voipMessage.getCreateTime());
            entry.putBoolean("showAtLockScreen", true);
            entry.putBoolean("showAtTopScreen", true);
            entry.putBoolean("showAtDisturb", true);
            // Channel, subTitle and category are fixed values here instead of coming from the
            // message.
            entry.putString("channel", "push_oplus_category_voip");
            entry.putInt("badgeCounter", -1);
            entry.putLong("showTtl", voipMessage.getShowTtl());
            entry.putInt("channelType", 1);
            entry.putInt("autoDeleteMessage", 0);
            entry.putInt("importantLevel", 5);
            entry.putInt("app_notification_verify", 0);
            entry.putInt("display_number", -1);
            entry.putBoolean("lightUpScreenShow", false);
            entry.putInt("post", 0);
            entry.putInt("isMessageTimedDisplay", 0);
            entry.putLong("arriveTime", voipMessage.getArriveTime());
            // Video calls get 16 and all other calls 15; the same number fills both
            // messageDisplayStyle and style.
            int style = voipMessage.isVideoType() ? 16 : 15;
            entry.putInt("messageDisplayStyle", style);
            entry.putInt("isCommercial", 0);
            entry.putInt("userId", voipMessage.getUserId());
            entry.putInt("notifyID", voipMessage.getNotifyId());
            entry.putString("subTitle", "");
            entry.putInt("style", style);
            // The image is stored twice: as given in mediumPictureUrl and encoded in pictureUrl.
            entry.putString("mediumPictureUrl", voipMessage.getImage());
            entry.putString("pictureUrl", InstanceHolder.getInstance().encodeMessage(voipMessage.getImage()));
            entry.putInt("isCommercial", 0);
            // A null click action throws on the next line; the catch turns that into -1 with no
            // row inserted.
            OneClickAction clickAction = voipMessage.getClickAction();
            entry.putInt("actionType", clickAction.getClickActionType());
            entry.putString("actionActivity", InstanceHolder.getInstance().encodeMessage(clickAction.getClickActionActivity()));
            entry.putString("actionUrl", InstanceHolder.getInstance().encodeMessage(clickAction.getClickActionUrl()));
            entry.putString("actionParams", InstanceHolder.getInstance().encodeMessage(clickAction.getActionParameters()));
            entry.putInt("call_type", voipMessage.getCallType());
            // Holds the message's own value; handleVoipMessage later counts rows with 1 for a call
            // action and 0 for a caller cancel.
            entry.putInt("call_action", voipMessage.getCallAction());
            // The click and accept actions are also kept whole as JSON strings beside the separate
            // encoded action columns.
            entry.putString("click_action", GsonHelper.toJson(voipMessage.getClickAction()));
            entry.putString("accept_action", GsonHelper.toJson(voipMessage.getAcceptAction()));
            entry.putLong("sequence", voipMessage.getSequence());
            entry.putInt("showing_time", voipMessage.getDuration());
            entry.putString("category", "IM");
            entry.putString("regId", voipMessage.getRegId());
            entry.putInt("need_verify_regId", voipMessage.getVerifyRegId());
            entry.putInt("messageType", voipMessage.getMessageType());
            insertValues = insertValues(context, "welsaria_notifi_msg", entry.values);
            Logger2.infoWithTag(TAG, "insertSptVoipMessage finish" + insertValues + ", messageId: " + voipMessage.getMessageId() + ", notifyId: " + voipMessage.getNotifyId());
        } catch (Exception e) {
            insertValues = -1;
            ErrorLogger.log("insertSptVoipMessage e: ", e, TAG);
        }
        return insertValues;
    }

    /**
     * Only these four columns are set.
     */
    public static ContentValues buildCallValues(String appPackage, int notifyId, int callType, int callAction) {
        // handleVoipMessage uses these values both as the filter for counting stored rows and as
        // the row inserted when a match is found.
        ContentValuesBuilders.ContentValuesBuilder contentValuesBuilder = new ContentValuesBuilders.ContentValuesBuilder();
        contentValuesBuilder.putString("appPackage", appPackage);
        contentValuesBuilder.putInt("notifyID", notifyId);
        contentValuesBuilder.putInt("call_type", callType);
        contentValuesBuilder.putInt("call_action", callAction);
        return contentValuesBuilder.values;
    }
}
