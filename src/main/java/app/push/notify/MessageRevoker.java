/*
 * Revokes pushed messages of several kinds: notifications, badge deeplinks, app messages and data
 * messages. It finds their stored rows, checks the shown notification through NotificationHelper
 * (whose result counts as the revoke's success), and falls back to an encrypted broadcast to the
 * target app when that check fails and the app's SDK supports it; it then reports statistics
 * events and queues deletion of the rows on the database write thread. Callers enter through
 * revokeMessageByType for one message id, revokeByTypeAndNotifyId for one notify id, or
 * dispatchRevokePkgMessage for a whole package. The RevokeMessage passed in is mutated along the
 * way (type, channel, package, retry count), so after a call its fields reflect the last message
 * handled. The static pendingNotifyIds list is filled by collectRevokableNotifications, drained by
 * removePendingRevoke during filtering and finished by revokeRemainNotifications, so those calls
 * must keep the order dispatchRevokePkgMessage uses.
 */
package app.push.notify;

import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.cipher.CryptoUtil;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.BaseMessage3;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.addition.deepthinker.IntLogAppender;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.utils.ThreadUtils;

import app.callkit.BadgeUtil;
import app.callkit.SptNotificationMessageUtil;
import app.context.AppContextHolder;
import app.db3.DbUtils;
import app.db3.OverdueMessageStore;
import app.intent.SafeIntentSender;
import app.launch.DebugLog;
import app.log.McsLog;
import app.openid.OpenIdInfo;
import packageutil.PackageHelper;
import app.push.dispatch2.MessageStore;
import app.text.StringAppendUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and works on the RevokeMessage it is given; pendingNotifyIds is the only
 * state kept between calls.
 */
public class MessageRevoker {
    /**
     * Log tag passed to the log appenders in this class.
     */
    public static final String TAG = "p0";
    /**
     * Ids, as decimal text, of active third-party notifications still awaiting a revoke broadcast
     * during a package revoke. It is null until the first collection and is replaced by a new list
     * on each non-empty collection.
     */
    public static List<String> pendingNotifyIds;

    /**
     * Reports whether a stored message exists for this revoke, and on a hit marks the revoke as
     * type "1". A positive retryCount is used as a notify id to look up the app's stored messages;
     * otherwise the revoke message id is looked up by global id. A null or empty lookup, or an
     * empty revoke message id, gives false and leaves the message type unchanged.
     */
    public static boolean revokeTransmitData(Context context, RevokeMessage revokeMessage) {
        boolean bIsFind = true;
        if (revokeMessage.retryCount > 0) {
            List<BaseMessage2> list = MessageStore.getSptMessageList(context, revokeMessage.getAppId(), revokeMessage.retryCount);
            if (list == null || list.size() <= 0) {
                return false;
            }
            revokeMessage.setMessageType("1");
        } else if (!TextUtils.isEmpty(revokeMessage.getRevokeMessageId())) {
            BaseMessage2 sptNotification = MessageStore.getSptNotificationByGlobalId(context, revokeMessage.getRevokeMessageId());
            if (sptNotification != null) {
                if (McsLog.isLogEnabled()) {
                    IntLogAppender.appendAndLog(new StringBuilder("revokeMessageInTransmitData :isWelsaria :").append(sptNotification.isNewClientVersion()).append(";notifyId:"), sptNotification.retryCount, TAG);
                }
                // When isNewClientVersion is false and retryCount is not positive, the looked-up
                // object's retry count becomes its notify id plus 4096, so notifyId 7 gives 4103.
                if (!sptNotification.isNewClientVersion() && sptNotification.retryCount <= 0) {
                    sptNotification.setRetryCount(sptNotification.getNotifyId() + 4096);
                }

                revokeMessage.setMessageType("1");
            } else {
                bIsFind = false;
            }
        } else {
            bIsFind = false;
        }
        return bIsFind;
    }

    /**
     * Returns true unless NotificationHelper.isNotificationShown reports false for some active
     * notification of the app in the revoke's channel. Each notification is checked, and one false
     * is enough to make the result false. As a side effect it records the ids of third-party
     * notifications in pendingNotifyIds.
     */
    public static boolean collectRevokableNotifications(Context context, RevokeMessage revokeMessage) {
        List<StatusBarNotification> list = NotificationHelper.getInstance().getActiveNotifications(
                context, revokeMessage.getAppId(), "", revokeMessage.getNotifyChannel(), false
        );
        boolean romSupport = true;
        // With no active notifications the method returns true at once and leaves pendingNotifyIds
        // holding whatever an earlier call put there.
        if (list == null || list.size() == 0) {
            return romSupport;
        }

        pendingNotifyIds = new ArrayList();

        for (StatusBarNotification statusBarNotification : list) {
            if (!NotificationHelper.getInstance().isNotificationShown(context, revokeMessage.getAppId(), statusBarNotification.getId(), revokeMessage.getNotifyChannel())) {
                romSupport = false;
            }
            // 该渠道下的三方普通通知
            if (isThirdPartyNotification(statusBarNotification)) {
                // Keeps every ungrouped notification, and grouped ones whose flags lack bit 512; a
                // grouped notification with that bit set is left out. Ids are kept as text, so id
                // 4103 is stored as "4103".
                if (statusBarNotification.getNotification().getGroup() == null || (statusBarNotification.getNotification().flags & 512) == 0) {
                    pendingNotifyIds.add(statusBarNotification.getId() + "");
                }
            }
        }
        return romSupport;
    }


    /**
     * Sends a revoke broadcast for every id still left in pendingNotifyIds, but only when the
     * app's SDK supports it and romSupport is false. It must run after filterRevokeList, which
     * removes the ids it has already handled.
     */
    public static void revokeRemainNotifications(Context context, RevokeMessage revokeMessage, boolean supportSdk, boolean romSupport) {
        if (pendingNotifyIds != null && pendingNotifyIds.size() != 0) {
            if (McsLog.isLogEnabled()) {
                DebugLog.logFlag("revokeMessageInR isSupport : ", supportSdk);
            }
            if (!supportSdk) {
                return;
            }

            // ROM版本直接通知应用去处理
            if (romSupport) {
                return;
            }

            if (McsLog.logEnabled) {
                McsLog.debug("revokeNotificationRemain size : " + pendingNotifyIds.size());
            }

            // Each pass overwrites retryCount and sets type "4" on the shared revoke message
            // before broadcasting, so afterwards it holds the last id sent. Parsing never meets
            // non-numeric text here because the ids were built from integers.
            for (String notifyIdText : pendingNotifyIds) {
                int parseInt = Integer.parseInt(notifyIdText);
                revokeMessage.setRetryCount(parseInt);
                revokeMessage.setMessageType("4");
                // A null id list means the intent carries no statistics extra.
                sendRevokeBroadcastIfSupported(context, revokeMessage, "push_revoke_delete", null, parseInt, revokeMessage.getNotifyChannel());
            }
        }
    }

    /**
     * Revokes a data message by its id. It prefers the stored revoke row and falls back to the
     * stored notification table; with neither it returns an empty list. The stored retry count
     * becomes the notify id passed on, and the display type becomes the state, so display type 1
     * takes the delete path in revokeMessageAndReport.
     */
    public static List<String> revokeDataMessageById(Context context, RevokeMessage revokeMessage) {
        int replyID;
        int displayType;
        RevokeMessage storedMessage = MessageStore.getRevokeMessageByMessageId(context, revokeMessage.getRevokeMessageId());
        if (storedMessage != null) {
            replyID = storedMessage.retryCount;
            displayType = storedMessage.getDisplayType();
            // Type, package and channel come from the stored row, so the later statistics and
            // deleteRevokeRecords use the row's own type.
            revokeMessage.setMessageType(storedMessage.getMessageTypeValue());
            revokeMessage.setPackageName(storedMessage.getPackageName());
            revokeMessage.setNotifyChannel(storedMessage.getNotifyChannel());
        } else {
            BaseMessage2 sptNotification = MessageStore.getSptNotificationByGlobalId(context, revokeMessage.getRevokeMessageId());
            if (sptNotification == null) {
                return new ArrayList();
            }
            if (McsLog.isLogEnabled()) {
                IntLogAppender.appendAndLog(new StringBuilder("revokeSptDataMessageByMessageID :isWelsaria :").append(sptNotification.isNewClientVersion()).append(";notifyId:"), sptNotification.retryCount, TAG);
            }
            // A non-taldalor notification with no positive retryCount gets notifyId + 4096 as its id;
            // for example, notifyId 7 becomes 4103. The value is read back as replyID just below.
            if (!sptNotification.isNewClientVersion() && sptNotification.retryCount <= 0) {
                sptNotification.setRetryCount(sptNotification.getNotifyId() + 4096);
            }
            replyID = sptNotification.retryCount;
            displayType = sptNotification.getDisplayType();
            revokeMessage.setMessageType("1");
            revokeMessage.setPackageName(sptNotification.getPackageName());
            revokeMessage.setClientVersion(sptNotification.getClientVersion());
        }

        return revokeSingleMessage(context, revokeMessage, replyID, displayType, revokeMessage.getRevokeMessageId());
    }

    /**
     * Revokes everything the app has under one notify id. It merges the stored notifications for
     * that id with revoke rows in both post states, then revokes and reports each one with its
     * rows deleted. The returned list gathers the ids that each revoke reported.
     */
    public static List<String> revokeAllByNotifyId(Context context, RevokeMessage revokeMessage, int notifyId) {
        List<BaseMessage2> mergeList = new ArrayList();

        List<BaseMessage2> postList = MessageStore.getSptMessageList(context, revokeMessage.getAppId(), notifyId);
        List<BaseMessage2> notPostList = new ArrayList();
        for (int post = 0; post <= 1; post++) {
            List<String> idList = MessageStore.getRevokeMessageIds(context, revokeMessage.getAppId(), notifyId, post);
            // A null id list from the store is treated as empty.
            for (String id : idList == null ? new ArrayList<String>() : idList) {
                RevokeMessage stored = MessageStore.getRevokeMessageByMessageId(context, id);
                if (stored != null) {
                    // The row's global id is set to the id it was found under, so the later report
                    // and delete key on it.
                    stored.globalId = id;
                    notPostList.add(stored);
                }
            }
        }

        if (postList != null) {
            mergeList.addAll(postList);
        }

        if (notPostList != null) {
            mergeList.addAll(notPostList);
        }

        String taskID = "";
        List<String> taskIdList = new ArrayList();

        // With nothing stored, the notification is still revoked under notifyId + 4096 in the
        // current user's channel, with state 1 and an empty task id. Apps in the multi-app list
        // get a second attempt in channel 999.
        if (mergeList.size() == 0) {
            revokeMessage.setNotifyChannel(AppContextHolder.getUserId());

            taskIdList.addAll(revokeSingleMessage(context, revokeMessage, notifyId + 4096, 1, taskID));

            if (PackageHelper.isInMultiAppList(revokeMessage.getAppId())) {
                revokeMessage.setNotifyChannel(999);

                taskIdList.addAll(revokeSingleMessage(context, revokeMessage, notifyId + 4096, 1, taskID));
            }
            return taskIdList;
        }

        for (BaseMessage2 messageBase : mergeList) {
            // The program shows its own notification under notifyId + 4096; a data message's app
            // shows it under the id it was handed, which its revoke row holds.
            int shownId = notifyId + 4096;
            if (SptNotificationMessageUtil.isFilteredType(messageBase.getMessageKind())) {
                BaseMessage3 sptNotification = (NotificationMessage2) messageBase;
                revokeMessage.setNotifyChannel(sptNotification.getNotifyChannel());
                revokeMessage.setMessageType("1");
                revokeMessage.setClientVersion(sptNotification.getClientVersion());

                taskID = sptNotification.globalId;
            } else if (messageBase instanceof RevokeMessage) {
                RevokeMessage daaMessage = (RevokeMessage) messageBase;
                revokeMessage.setMessageType(daaMessage.getMessageTypeValue());
                revokeMessage.setNotifyChannel(daaMessage.getNotifyChannel());
                taskID = daaMessage.globalId;
                shownId = "4".equals(daaMessage.getMessageTypeValue()) ? daaMessage.retryCount : shownId;
            }

            // Each message's display type is passed as the state, and wipDb true makes
            // revokeMessageAndReport delete the rows it reports.
            taskIdList.addAll(revokeMessageAndReport(context, revokeMessage, shownId, messageBase.getDisplayType(), taskID, true, null));
        }
        return taskIdList;
    }

    /**
     * Revokes one stored notification by its global id; an unknown id gives an empty list. Rows
     * are deleted here rather than inside revokeMessageAndReport (wipDb false), so the group count
     * below still includes the revoked message.
     */
    public static List<String> revokeNotificationMessageById(Context context, RevokeMessage revokeMessage) {
        NotificationMessage2 sptNotification = MessageStore.getSptNotificationByGlobalId(context, revokeMessage.getRevokeMessageId());
        if (sptNotification == null) {
            return new ArrayList();
        }
        if (McsLog.isLogEnabled()) {
            IntLogAppender.appendAndLog(new StringBuilder("revokeSptNotificationMessageByMessageID :isWelsaria :").append(sptNotification.isNewClientVersion()).append(";notifyId:"), sptNotification.retryCount, TAG);
        }
        // Same id rule as in revokeDataMessageById: notifyId 7 gives 4103 when the message is not
        // taldalor and retryCount is not positive.
        if (!sptNotification.isNewClientVersion() && sptNotification.retryCount <= 0) {
            sptNotification.setRetryCount(sptNotification.getNotifyId() + 4096);
        }
        revokeMessage.setPackageName(sptNotification.getPackageName());
        revokeMessage.setNotifyChannel(sptNotification.getNotifyChannel());
        revokeMessage.setClientVersion(sptNotification.getClientVersion());

        int replyId = sptNotification.retryCount;
        int displayType = sptNotification.getDisplayType();
        // Passing the notification lets revokeMessageAndReport use the material-id check when the
        // message has one.
        List<String> taskIdList = revokeMessageAndReport(context, revokeMessage, replyId, displayType, revokeMessage.getRevokeMessageId(), false, sptNotification);

        if (McsLog.logEnabled) {
            StringLogAppender.appendAndLog(new StringBuilder("revokeSptNotificationMessageByMessageID :after revoke message :"), sptNotification.globalId, TAG);
        }

        // The count includes the message being revoked, hence the minus one. A group with 1 row
        // gives 0 and is handled; a group with 3 rows gives 2 and is skipped. So the title-keyed
        // call below runs only when this message is the group's last row.
        if (displayType == 1 && sptNotification.hasTitle()
                && DbUtils.getTableCount(
                context,
                "notification_overdue",
                "notificationGroup = ?",
                new String[]{
                        sptNotification.getExtraData()
                }
        ) - 1 <= 0) {
            String title = sptNotification.getTitle();
            // The group-level notification is addressed by the title's hash code, or by -1 when
            // the title is empty.
            int hashCode = TextUtils.isEmpty(title) ? -1 : title.hashCode();
            NotificationHelper.getInstance().isNotificationShown(
                    context, sptNotification.getAppId(), hashCode, sptNotification.getNotifyChannel()
            );
        }
        // An empty task list, as returned when a state-1 revoke fails, queues no deletion.
        deleteRevokeRecords(context, taskIdList, revokeMessage.getMessageKind(), revokeMessage.getMessageTypeValue());
        return taskIdList;
    }


    /**
     * Revokes a notification by notify id. The app's stored messages in post state 0 for that id
     * become the transmit ids, and the overdue row stored under notifyId + 4096 becomes the
     * overdue id; both go through handleMessageIds. Afterwards a mini-program group entry may be
     * revoked, and the overdue row is deleted here because handleMessageIds was told not to.
     */
    public static List<String> revokeNotificationByNotifyId(Context context, RevokeMessage revokeMessage, int notifyId) {
        List<String> deleteTransListIdList = new ArrayList();
        List<String> deleteOveListIdList = new ArrayList();

        String packageName = revokeMessage.getAppId();
        List<String> transmitIdList = MessageStore.getSptMessageIdList(context, packageName, notifyId, 0);

        List<String> overdueIdList = null;
        // The overdue row is looked up with the offset id as text, so notify id 7 is queried as
        // "4103".
        BaseMessage2 notificationMessage = OverdueMessageStore.getNotificationOverdue(
                context, "notification_overdue", "appPackage = ? and notifyID = ? ",
                new String[]{revokeMessage.getAppId(), (notifyId + 4096) + ""});
        if (notificationMessage != null) {
            overdueIdList = new ArrayList();
            overdueIdList.add(notificationMessage.getMessageId());
            // The overdue row's channel replaces the revoke's channel before any check or
            // broadcast.
            revokeMessage.setNotifyChannel(notificationMessage.getNotifyChannel());
        }

        if (transmitIdList != null) {
            deleteTransListIdList.addAll(transmitIdList);
        }
        if (overdueIdList != null) {
            deleteOveListIdList.addAll(overdueIdList);
        }

        // The notification is shown under notifyId + 4096 (its retryCount), which is what is cancelled.
        List<String> taskIdList = handleMessageIds(context, revokeMessage, notifyId + 4096, deleteTransListIdList, deleteOveListIdList, false);

        String messageGroup = notificationMessage == null ? null : notificationMessage.getExtraData();

        // A group name containing ".mini." marks a mini-program group; an empty or missing group
        // gives false.
        boolean isGroup = TextUtils.isEmpty(messageGroup) ? false : messageGroup.contains(".mini.");

        boolean isMiniProgram = notificationMessage != null && (notificationMessage.hasTitle() || isGroup);

        if (McsLog.isLogEnabled()) {
            McsLog.debugTag(TAG, " revokeSptNotificationMessageByNotifyId : isMiniGroup :" + isGroup + " isMiniProgram:" + isMiniProgram);
        }

        // isMiniProgram is true only with a non-null overdue row, so its extra data can be read
        // here. The minus one follows the same last-row rule as in revokeNotificationMessageById.
        if (isMiniProgram && DbUtils.getTableCount(
                context,
                "notification_overdue",
                "notificationGroup = ?",
                new String[]{
                        (notificationMessage.getExtraData())
                }
        ) - 1 <= 0) {
            // Here the key is the hash of the mini group id rather than of the title, with -1 for
            // an empty id.
            String title = extractMiniGroupId(notificationMessage.getExtraData());
            int hashCode = TextUtils.isEmpty(title) ? -1 : title.hashCode();
            NotificationHelper.getInstance().isNotificationShown(
                    context, notificationMessage.getAppId(), hashCode, notificationMessage.getNotifyChannel()
            );
        }

        // The delete is queued after the group count, so the count above still sees this row. The
        // transmit rows were already queued for deletion inside handleMessageIds.
        deleteRevokeRecords(context, deleteOveListIdList, revokeMessage.getMessageKind(), revokeMessage.getMessageTypeValue());

        return taskIdList;
    }


    /**
     * Before calling filterMessageForRevoke, which reads both fields, this sets the revoke's retry
     * count and type from each message. Kind-filtered notifications get "1", kind 4114 gets "19",
     * and any other message is taken to be a RevokeMessage and lends its own type. Only the
     * messages filterMessageForRevoke hands back are returned.
     */
    public static List<BaseMessage2> filterRevokeList(Context context, List<BaseMessage2> list, RevokeMessage revokeMessage, boolean romSupport, boolean supportSdk) {
        ArrayList<BaseMessage2> withdrawList = new ArrayList();
        for (BaseMessage2 message : list) {
            revokeMessage.setRetryCount(message.retryCount);
            if (SptNotificationMessageUtil.isFilteredType(message.getMessageKind())) {
                revokeMessage.setMessageType("1");
            } else if (message.getMessageKind() == 4114) {
                revokeMessage.setMessageType("19");
            } else {
                revokeMessage.setMessageType(((RevokeMessage) message).getMessageTypeValue());
            }
            BaseMessage2 doRevoke = filterMessageForRevoke(context, revokeMessage, message, romSupport, supportSdk);
            if (doRevoke != null) {
                withdrawList.add(doRevoke);
            }
        }
        return withdrawList;
    }

    /**
     * Reports a badge deeplink revoke. Display type 1 ends the message's life cycle with end type
     * badge_revoke; any other display type records the message as not shown, with the same reason.
     * Both events carry the device and client ids.
     */
    public static void reportBadgeRevoke(Context context, NotificationMessage2 notificationMessage) {
        int displayType = notificationMessage.getDisplayType();

        EventModel.Builder builder = new EventModel.Builder(context);

        if (displayType == 1) {
            builder.eventName("push_life_cycle_end")
                    .baseInfo(notificationMessage)
                    .deviceID(OpenIdInfo.getInstance().getDeviceId())
                    .clientID(OpenIdInfo.getInstance().getClientId());
            builder.appendKey("end_type", "badge_revoke");
            OplusStatistics.onCommon(context, builder.create());
        } else {
            builder.eventName("push_no_broadcast")
                    .baseInfo(notificationMessage)
                    .deviceID(OpenIdInfo.getInstance().getDeviceId())
                    .clientID(OpenIdInfo.getInstance().getClientId());
            builder.appendKey("no_show_type", "badge_revoke");
            OplusStatistics.onCommon(context, builder.create());
        }
    }

    /**
     * Reports posted messages under push_revoke_delete and unposted ones under push_revoke, each
     * as a list of global ids.
     */
    public static void statisticRevokeMessage(Context context, RevokeMessage revokeMessage, List<BaseMessage2> postList, List<BaseMessage2> notPostList) {
        List<String> postRevokeIdList = extractMessageIds(postList);
        List<String> notPostRevokeIdList = extractMessageIds(notPostList);
        if (McsLog.isLogEnabled()) {
            McsLog.debug("statisticRevokeMessage ： postList : " + postList.size() + "notPostList : " + notPostRevokeIdList.size());
        }
        StatisticUtil.statisticMessage(context, revokeMessage, postRevokeIdList, "push_revoke_delete", null);
        StatisticUtil.statisticMessage(context, revokeMessage, notPostRevokeIdList, "push_revoke", null);
    }

    /**
     * Removes the message's id from pendingNotifyIds first, so revokeRemainNotifications will not
     * broadcast for it again. The message is kept for the caller when romSupport is true, its
     * display type is not 1, or the revoke type is "1". Otherwise it is broadcast to the app if
     * the SDK supports it, and it is dropped either way.
     */
    public static BaseMessage2 filterMessageForRevoke(Context context, RevokeMessage revokeMessage, BaseMessage2 base, boolean romSupport, boolean supportSdk) {
        removePendingRevoke(revokeMessage);

        if (romSupport || base.getDisplayType() != 1 || "1".equals(revokeMessage.getMessageTypeValue())) {
            return base;
        } else if (supportSdk) {
            // The broadcast uses, as its notify id, the retry count that filterRevokeList just
            // copied from this message.
            doRevokeMessage(context, revokeMessage, "push_revoke_delete", base, revokeMessage.retryCount, true);
        } else if (McsLog.isLogEnabled()) {
            McsLog.debug("doRevokeMessageByMessage supportSdk is false");
        }
        return null;
    }

    /**
     * Unposted messages (post 0) are returned as queried; posted ones go through filterRevokeList,
     * which may broadcast and drop some of them.
     */
    public static List<BaseMessage2> collectRevokeMessagesForPkg(Context context, RevokeMessage revokeMessage, int post, boolean romSupport, boolean supportSdk) {
        List<BaseMessage2> revokeList = new ArrayList();
        List<BaseMessage2> list = queryRevokeMessagesByPkg(context, revokeMessage.getAppId(), post);

        if (post == 0) {
            revokeList.addAll(list);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("dispatchRevokePkgMessageByPost not post revokeList : " + revokeList.size());
            }
            return revokeList;
        }
        List<BaseMessage2> filterList = filterRevokeList(context, list, revokeMessage, romSupport, supportSdk);
        if (McsLog.isLogEnabled()) {
            McsLog.debug("dispatchRevokePkgMessageByPost post revokeList : " + filterList.size());
        }
        return filterList;
    }

    /**
     * Sorts both lists into four revoke types by message kind, then queues one delete for each
     * type under kind 4108, so each row goes to the tables of its type. Revoke rows of type "4"
     * form one group, and every other revoke row type is deleted as type "3". Empty groups queue
     * nothing.
     */
    public static void deleteRevokeMessages(Context context, List<BaseMessage2> postList, List<BaseMessage2> notPostList) {
        List<BaseMessage2> mergeList = new ArrayList();
        mergeList.addAll(postList);
        mergeList.addAll(notPostList);
        if (McsLog.isLogEnabled()) {
            McsLog.debug("deleteRevokeMessageByPkgInSql ： allList : " + mergeList.size());
        }
        ArrayList<String> sptIdList = new ArrayList();
        ArrayList<String> daaList = new ArrayList();
        ArrayList<String> appList = new ArrayList();
        ArrayList<String> badgeDeeplinkList = new ArrayList();

        for (BaseMessage2 messageBase : mergeList) {
            if (SptNotificationMessageUtil.isFilteredType(messageBase.getMessageKind())) {
                NotificationMessage2 sptMessage = (NotificationMessage2) messageBase;
                sptIdList.add(sptMessage.globalId);
            } else if (messageBase.getMessageKind() == 4114) {
                NotificationMessage2 badgeMessage = (NotificationMessage2) messageBase;
                badgeDeeplinkList.add(badgeMessage.globalId);
            } else {
                RevokeMessage storedMessage = (RevokeMessage) messageBase;
                if ("4".equals(storedMessage.getMessageTypeValue())) {
                    daaList.add(storedMessage.globalId);
                } else {
                    appList.add(storedMessage.globalId);
                }
            }
        }
        deleteRevokeRecords(context, badgeDeeplinkList, 4108, "19");
        deleteRevokeRecords(context, sptIdList, 4108, "1");
        deleteRevokeRecords(context, daaList, 4108, "4");
        deleteRevokeRecords(context, appList, 4108, "3");
    }

    /**
     * Queues deletion of the given ids on the database write thread and returns at once, so the
     * rows may still exist right after the call. A null or empty list queues nothing. The list is
     * used by reference inside the task, so callers should not change it after passing it.
     */
    public static void deleteRevokeRecords(final Context context, final List<String> deleteListId, int type, final String revokeMsgType) {
        if (McsLog.isLogEnabled()) {
            StringBuilder appendDebug = new StringBuilder("deleteRevokeMessageInSql: deleteListSize is ");
            StringAppendUtil.appendParts(appendDebug, deleteListId == null ? 0 : deleteListId.size(), " type:", type, " revokeMsgType:");
            StringLogAppender.appendAndLog(appendDebug, revokeMsgType, TAG);
        }
        if (deleteListId == null) {
            return;
        }
        if (deleteListId.size() == 0) {
            return;
        }
        final int typeFinal = type;
        ThreadUtils.executeDbWrite(new Runnable() {
            public void run() {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("deleteRevokeMessageInSql " +
                            " type : " + typeFinal + " revokeMsgType : " + revokeMsgType +
                            " size : " + deleteListId.size());
                }
                // Under kind 4108 the revoke type picks the tables. Types "1" and "19" share the
                // notification tables, and an unknown type deletes nothing. Any other kind deletes
                // overdue rows by task id and revoke rows by message id.
                if (typeFinal == 4108) {
                    if ("1".equals(revokeMsgType)) {
                        MessageStore.deleteMessagesByArgs(context, "spt_notification_message", "globalID", deleteListId);
                        OverdueMessageStore.deleteMessagesInTable(context, "notification_overdue", "globalID", deleteListId);
                    } else if ("3".equals(revokeMsgType)) {
                        MessageStore.deleteMessagesByArgs(context, "app_message", "taskID", deleteListId);
                        OverdueMessageStore.deleteMessagesInTable(context, "notification_overdue", "taskID", deleteListId);
                        MessageStore.deleteMessagesByArgs(context, "revoke_message", "messageID", deleteListId);
                    } else if ("4".equals(revokeMsgType)) {
                        MessageStore.deleteMessagesByArgs(context, "spt_data_message", "globalID", deleteListId);
                        MessageStore.deleteMessagesByArgs(context, "revoke_message", "messageID", deleteListId);
                    } else if ("19".equals(revokeMsgType)) {
                        MessageStore.deleteMessagesByArgs(context, "spt_notification_message", "globalID", deleteListId);
                        OverdueMessageStore.deleteMessagesInTable(context, "notification_overdue", "globalID", deleteListId);
                    }
                } else {
                    OverdueMessageStore.deleteMessagesInTable(context, "notification_overdue", "taskID", deleteListId);
                    MessageStore.deleteMessagesByArgs(context, "revoke_message", "messageID", deleteListId);
                }
            }
        });
    }

    /**
     * Revokes every stored message of a package, and the order of steps matters.
     * collectRevokableNotifications fills pendingNotifyIds, the posted pass removes ids as it
     * filters, and revokeRemainNotifications then broadcasts only what is left. Statistics and
     * deletes use the two lists as collected, and badge deeplinks are cleared last.
     */
    public static void dispatchRevokePkgMessage(Context context, RevokeMessage revokeMessage) {
        boolean supportSdk = isPushSupported(context, revokeMessage.getAppId());
        boolean romSupport = collectRevokableNotifications(context, revokeMessage);
        if (McsLog.isLogEnabled()) {
            DebugLog.logFlag("dispatchRevokePkgMessage romSupport : ", romSupport);
        }
        List<BaseMessage2> revokeListPost = collectRevokeMessagesForPkg(context, revokeMessage, 1, romSupport, supportSdk);
        List<BaseMessage2> revokeListNotPost = collectRevokeMessagesForPkg(context, revokeMessage, 0, romSupport, supportSdk);

        statisticRevokeMessage(context, revokeMessage, revokeListPost, revokeListNotPost);
        deleteRevokeMessages(context, revokeListPost, revokeListNotPost);
        revokeRemainNotifications(context, revokeMessage, supportSdk, romSupport);
        revokeBadgeDeeplinkMessages(context, revokeListPost, revokeListNotPost);
    }

    /**
     * Revokes one message and queues deletion of whatever it reports, without a notification
     * object for the material-id check.
     */
    public static List<String> revokeSingleMessage(Context context, RevokeMessage revokeMessage, int notifyId, int state, String messageId) {
        return revokeMessageAndReport(context, revokeMessage, notifyId, state, messageId, true, null);
    }

    /**
     * Decides by revoke level. Level 2 reports messageId and checks the notification through
     * NotificationHelper; if the check fails with state 1, it broadcasts to the app and returns an
     * empty list, skipping statistics and deletion. Level 1 with state 1 does nothing and returns
     * an empty list; with any other state it reports the revoke's own message id as a success. Any
     * other level reports success with an empty list. State 0 reports push_revoke, state 1 reports
     * push_revoke_delete, and any other state sends no event.
     */
    public static List<String> revokeMessageAndReport(Context context, RevokeMessage revokeMessage, int notifyId, int state, String messageId, boolean wipDb, NotificationMessage2 notificationMessage) {
        List<String> taskIdList = new ArrayList();

        boolean suc = false;
        if (revokeMessage.getRevokeLevel() == 2) {
            taskIdList.add(messageId);
            // A message with a material notify id is checked through all of its notifications
            // rather than by the single notify id.
            if (notificationMessage != null && notificationMessage.hasMaterialNotifyId()) {
                suc = NotificationHelper.getInstance().isAnyNotificationShown(context, notificationMessage);
            } else {
                suc = NotificationHelper.getInstance().isNotificationShown(context, revokeMessage.getAppId(), notifyId, revokeMessage.getNotifyChannel());
            }

            if (!suc && state == 1) {
                sendRevokeBroadcastIfSupported(context, revokeMessage, "push_revoke_delete", taskIdList, notifyId, AppContextHolder.getUserId());
                // Multi-app packages get the same broadcast in channel 999 as well as in the
                // current user's channel.
                if (PackageHelper.isInMultiAppList(revokeMessage.getAppId())) {
                    sendRevokeBroadcastIfSupported(context, revokeMessage, "push_revoke_delete", taskIdList, notifyId, 999);
                }
                return new ArrayList();
            }
        } else if (revokeMessage.getRevokeLevel() == 1) {
            if (state == 1) {
                return taskIdList;
            }

            taskIdList.add(revokeMessage.getRevokeMessageId());
            suc = true;
        } else {
            suc = true;
        }

        HashMap<String, String> params = new HashMap<>();

        params.put("failed_type", suc ? "success" : "revoke_notification_failed");
        // The statistics carry the notification's client version when a notification is given.
        if (notificationMessage != null) {
            revokeMessage.setClientVersion(notificationMessage.getClientVersion());
        }

        if (state == 0) {
            StatisticUtil.statisticMessage(context, revokeMessage, taskIdList, "push_revoke", params);
        } else if (state == 1) {
            StatisticUtil.statisticMessage(context, revokeMessage, taskIdList, "push_revoke_delete", params);
        }

        if (wipDb) {
            deleteRevokeRecords(context, taskIdList, revokeMessage.getMessageKind(), revokeMessage.getMessageTypeValue());
        }

        return taskIdList;
    }

    /**
     * Handles the transmit ids and overdue ids stored for one notify id. Both lists must be
     * non-null, since isEmpty is called on them without a check. Transmit ids are always reported
     * under push_revoke and deleted. Overdue ids are handled only at level 2, and are deleted only
     * when the check succeeds and wipDb is true.
     */
    public static List<String> handleMessageIds(Context context, RevokeMessage revokeMessage, int notifyId, List<String> transmitIdList, List<String> overdueIdList, boolean wipDb) {
        boolean suc;
        List<String> taskIdList = new ArrayList();

        // With nothing stored, the notification under notifyId is still checked, with a broadcast
        // fallback.
        if (transmitIdList.isEmpty() && overdueIdList.isEmpty()) {
            // 通知rom进行撤回
            handleNoNotifications(context, revokeMessage, notifyId);
            return taskIdList;
        }

        if (revokeMessage.getRevokeLevel() == 2) {
            suc = NotificationHelper.getInstance().isNotificationShown(context, revokeMessage.getAppId(), notifyId, revokeMessage.getNotifyChannel());
            // On success the overdue ids join the returned list; on failure they are only
            // broadcast, and are neither returned nor deleted.
            if (suc) {
                if (overdueIdList != null && overdueIdList.size() != 0) {
                    if (wipDb) {
                        deleteRevokeRecords(context, overdueIdList, revokeMessage.getMessageKind(), revokeMessage.getMessageTypeValue());
                    }

                    taskIdList.addAll(overdueIdList);
                }
            } else {
                if (overdueIdList != null && overdueIdList.size() != 0) {
                    sendRevokeBroadcastIfSupported(context, revokeMessage, "push_revoke_delete", overdueIdList, revokeMessage.retryCount, AppContextHolder.getUserId());

                    if (PackageHelper.isInMultiAppList(revokeMessage.getAppId())) {
                        sendRevokeBroadcastIfSupported(context, revokeMessage, "push_revoke_delete", overdueIdList, revokeMessage.retryCount, 999);
                    }
                }
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("failed_type", suc ? "success" : "revoke_notification_failed");

            // Overdue ids are reported under push_revoke_delete whether the check succeeded or
            // failed, with the outcome in failed_type.
            StatisticUtil.statisticMessage(context, revokeMessage, overdueIdList, "push_revoke_delete", params);
        } else {
            // Level 1 with no transmit ids returns an empty list and reports nothing, leaving any
            // overdue ids in place.
            if ((revokeMessage.getRevokeLevel() == 1) && transmitIdList.isEmpty()) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("revokeNotifyId [" + notifyId + "] is showing ... ");
                }
                return taskIdList;
            }
        }

        // Transmit rows are deleted whatever wipDb says.
        taskIdList.addAll(transmitIdList);
        StatisticUtil.statisticMessage(context, revokeMessage, transmitIdList, "push_revoke", null);
        deleteRevokeRecords(context, transmitIdList, revokeMessage.getMessageKind(), revokeMessage.getMessageTypeValue());

        return taskIdList;
    }


    /**
     * Stored notifications come first, then revoke rows, both filtered by package and post status.
     */
    public static List<BaseMessage2> queryRevokeMessagesByPkg(Context context, String pkg, int msgStatus) {
        List<BaseMessage2> list = new ArrayList();
        list.addAll(MessageStore.getSptMessagesByPackageAndPost(context, pkg, msgStatus));
        list.addAll(MessageStore.getRevokeMessagesByPackageAndPost(context, pkg, msgStatus));
        return list;
    }

    /**
     * A null list gives an empty list. Every entry contributes its global id, cast by kind as in
     * deleteRevokeMessages.
     */
    public static List<String> extractMessageIds(List<BaseMessage2> messageList) {
        List<String> messageIdList = new ArrayList();
        if (messageList == null) {
            return messageIdList;
        }
        for (BaseMessage2 message : messageList) {
            if (SptNotificationMessageUtil.isFilteredType(message.getMessageKind()) || message.getMessageKind() == 4114) {
                NotificationMessage2 notificationMessage = (NotificationMessage2) message;
                messageIdList.add(notificationMessage.globalId);
            } else {
                RevokeMessage storedMessage = (RevokeMessage) message;
                messageIdList.add(storedMessage.globalId);
            }
        }
        return messageIdList;
    }

    /**
     * Builds the data extra of the revoke broadcast. msg_command is always "1", and a
     * RevokeMessage also adds its type, giving {"msg_command":"1","revoke_msg_type":"4"} for a
     * type "4" row. On a JSONException the object built so far is returned.
     */
    public static String buildRevokeDataJson(BaseMessage2 mcsMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("msg_command", "1");
            if (mcsMessage instanceof RevokeMessage) {
                jsonObject.putOpt("revoke_msg_type", ((RevokeMessage) mcsMessage).getMessageTypeValue());
            }
        } catch (JSONException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug(e.toString());
            }
        }

        return jsonObject.toString();
    }

    /**
     * Joins the ids with commas and drops the trailing comma, so ["a","b"] gives "a,b"; a null or
     * empty list gives an empty value.
     */
    public static String buildRevokedIdsJson(List<String> revokedIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            StringBuffer taskIdBuffer = new StringBuffer();
            if (revokedIds != null && revokedIds.size() != 0) {
                for (String taskId : revokedIds) {
                    taskIdBuffer.append(taskId + ",");
                }
            }

            // The emptiness check guards deleteCharAt. A list holding only "" leaves ",", which
            // shrinks to "".
            if (!TextUtils.isEmpty(taskIdBuffer.toString())) {
                taskIdBuffer.deleteCharAt(taskIdBuffer.length() - 1);
            }

            jsonObject.putOpt("revoked_message_id", taskIdBuffer);
        } catch (JSONException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug(e.toString());
            }
        }

        return jsonObject.toString();
    }


    /**
     * Tells whether the app's SDK can handle the revoke broadcast; the result gates every
     * broadcast sent through sendRevokeBroadcastIfSupported.
     */
    public static boolean isPushSupported(Context context, String packageName) {
        return RevokeSupportHelper.isSdkVersionSupported(context, packageName);
    }


    /**
     * Any notification not posted by the "android" package counts as third party.
     */
    public static boolean isThirdPartyNotification(StatusBarNotification statusBarNotification) {
        return !"android".equals(statusBarNotification.getOpPkg());
    }

    /**
     * Takes the part after the underscore from a name containing mcs.mini.group_, so
     * "x.mcs.mini.group_42" gives "42". A name with more than one underscore splits into more than
     * two parts and comes back whole, as does any name without that marker. An empty or null name
     * gives "".
     */
    public static String extractMiniGroupId(String groupName) {
        if (TextUtils.isEmpty(groupName)) {
            return "";
        }

        if (groupName.contains("mcs.mini.group_")) {
            String[] groupId = groupName.split("_");
            return (groupId == null ? 0 : groupId.length) == 2 ? groupId[1] : groupName;
        } else {
            return groupName;
        }
    }

    /**
     * Removes one occurrence of the revoke's retry count, as text, from pendingNotifyIds. Nothing
     * happens when the list is null or empty, or lacks that id.
     */
    public static void removePendingRevoke(RevokeMessage revokeMessage) {
        if (pendingNotifyIds == null || pendingNotifyIds.size() == 0) {
            return;
        }

        if (pendingNotifyIds.contains(revokeMessage.retryCount + "")) {
            pendingNotifyIds.remove(revokeMessage.retryCount + "");

            if (McsLog.isLogEnabled()) {
                McsLog.debug("doRevokeMessageByMessage remove : " + revokeMessage.retryCount);
            }
        }
    }

    /**
     * Clears the app deeplink for each kind 4114 message with display type 1, and reports every
     * kind 4114 message, posted or not. Other kinds and null entries are skipped.
     */
    public static void revokeBadgeDeeplinkMessages(Context context, List<BaseMessage2> postList, List<BaseMessage2> notPostList) {
        List<BaseMessage2> allList = new ArrayList<>();
        allList.addAll(postList);
        allList.addAll(notPostList);
        if (allList.isEmpty()) {
            return;
        }
        for (BaseMessage2 messageBase : allList) {
            if (messageBase != null && messageBase.getMessageKind() == 4114) {
                NotificationMessage2 sptNotification = (NotificationMessage2) messageBase;
                int displayType = sptNotification.getDisplayType();
                if (displayType == 1) {
                    BadgeUtil.clearAppDeeplink(context, sptNotification);
                }
                reportBadgeRevoke(context, sptNotification);
                if (McsLog.isLogEnabled()) {
                    StringLogAppender.appendAndLog(new StringBuilder("revokeAndDeleteBadgeDeeplinkMessageUI: after revoke message :"), sptNotification.globalId, TAG);
                }
            }
        }
    }

    /**
     * Revokes one badge deeplink message by global id; an unknown id gives an empty list. Level 2
     * deletes the rows and clears the deeplink when the display type is 1. Level 1 acts only on
     * messages whose display type is not 1 and never clears the deeplink. Any other level does
     * nothing, and only the paths that act send the badge revoke report.
     */
    public static List<String> revokeBadgeDeeplinkMessageById(Context context, RevokeMessage revokeMessage) {
        NotificationMessage2 sptNotification = MessageStore.getSptNotificationByGlobalId(context, revokeMessage.getRevokeMessageId());
        if (sptNotification == null) {
            return new ArrayList();
        }
        revokeMessage.setNotifyChannel(sptNotification.getNotifyChannel());

        List<String> taskIdList = new ArrayList();
        int displayType = sptNotification.getDisplayType();
        if (revokeMessage.getRevokeLevel() == 2) {
            taskIdList.add(revokeMessage.getRevokeMessageId());
            // Rows are deleted as type "19", which reaches the notification tables only when the
            // revoke's kind is 4108.
            deleteRevokeRecords(context, taskIdList, revokeMessage.getMessageKind(), "19");
            if (displayType == 1) {
                BadgeUtil.clearAppDeeplink(context, sptNotification);
            }
        } else if (revokeMessage.getRevokeLevel() == 1) {
            if (displayType == 1) {
                return taskIdList;
            }
            taskIdList.add(revokeMessage.getRevokeMessageId());
            deleteRevokeRecords(context, taskIdList, revokeMessage.getMessageKind(), "19");
        } else {
            return taskIdList;
        }
        reportBadgeRevoke(context, sptNotification);

        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("revokeBadgeDeeplinkMessageByMessageID :after revoke message :"), sptNotification.globalId, TAG);
        }
        return taskIdList;
    }

    /**
     * On a successful check it reports push_revoke_delete with a single empty-string id. On
     * failure it broadcasts without an id list to the current user's channel, and for multi-app
     * packages also to channel 999, and reports nothing here.
     */
    public static void handleNoNotifications(Context context, RevokeMessage revokeMessage, int notifyId) {
        boolean suc = NotificationHelper.getInstance().isNotificationShown(context, revokeMessage.getAppId(), notifyId, revokeMessage.getNotifyChannel());
        String eventId = "push_revoke_delete";

        HashMap<String, String> params = new HashMap<>();
        params.put("failed_type", suc ? "success" : "revoke_notification_failed");
        if (suc) {
            ArrayList<String> taskIdList = new ArrayList<>();
            taskIdList.add("");
            StatisticUtil.statisticMessage(context, revokeMessage, taskIdList, eventId, params);
        } else {
            sendRevokeBroadcastIfSupported(context, revokeMessage, "push_revoke_delete", null, revokeMessage.retryCount, AppContextHolder.getUserId());

            if (PackageHelper.isInMultiAppList(revokeMessage.getAppId())) {
                sendRevokeBroadcastIfSupported(context, revokeMessage, "push_revoke_delete", null, revokeMessage.retryCount, 999);
            }
        }
    }

    /**
     * Revoke rows in post state 0 become the transmit ids and those in post state 1 the overdue
     * ids. They are then checked under notifyId + 4096 with wipDb true, so overdue rows are
     * deleted after a successful level-2 check.
     */
    public static List<String> revokeNotifyMessagesByNotifyId(Context context, RevokeMessage revokeMessage, int notifyId) {
        List<String> deleteTransListIdList = new ArrayList();
        List<String> deleteOveListIdList = new ArrayList();


        List<String> transListIdList = MessageStore.getRevokeMessageIds(context, revokeMessage.getAppId(), notifyId, 0);

        List<String> oveListIdList = MessageStore.getRevokeMessageIds(context, revokeMessage.getAppId(), notifyId, 1);

        if (transListIdList != null) {
            deleteTransListIdList.addAll(transListIdList);
        }
        if (oveListIdList != null) {
            deleteOveListIdList.addAll(oveListIdList);
        }

        return handleMessageIds(context, revokeMessage, notifyId + 4096, deleteTransListIdList, deleteOveListIdList, true);
    }

    /**
     * Revokes an app message by its id through its stored revoke row, using the row's retry count
     * as the notify id and its display type as the state. Unlike revokeDataMessageById, it keeps
     * the revoke's own type and channel.
     */
    public static List<String> revokeAppMessageById(Context context, RevokeMessage revokeMessage) {
        BaseMessage2 sptNotification = MessageStore.getRevokeMessageByMessageId(context, revokeMessage.getRevokeMessageId());
        if (sptNotification == null) {
            return new ArrayList();
        }

        int replyId = sptNotification.retryCount;
        int displayType = sptNotification.getDisplayType();
        revokeMessage.setPackageName(sptNotification.getPackageName());

        return revokeSingleMessage(context, revokeMessage, replyId, displayType, revokeMessage.getRevokeMessageId());
    }

    /**
     * Copies the message's retry count and type onto the revoke, then broadcasts the message's
     * global id in the message's own channel; a null message sends nothing. The statistic flag
     * decides whether the broadcast is sent at all.
     */
    public static void doRevokeMessage(Context context, RevokeMessage revokeMessage, String eventId, BaseMessage2 base, int notifyId, boolean statistic) {
        List<String> taskIdList = new ArrayList();
        if (base != null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("doRevokeMessageByMessageID notifyId=" + base.retryCount + ",revokeMessageId=" + revokeMessage.getRevokeMessageId());
            }
            revokeMessage.setRetryCount(base.retryCount);
            if (SptNotificationMessageUtil.isFilteredType(base.getMessageKind())) {
                BaseMessage3 sptNotification = (NotificationMessage2) base;
                revokeMessage.setMessageType("1");
                taskIdList.add(sptNotification.globalId);
            } else if (base.getMessageKind() == 4114) {
                NotificationMessage2 badgeMessage = (NotificationMessage2) base;
                revokeMessage.setMessageType("19");
                taskIdList.add(badgeMessage.globalId);
            } else {
                RevokeMessage storedMessage = (RevokeMessage) base;
                revokeMessage.setMessageType(storedMessage.getMessageTypeValue());
                taskIdList.add(storedMessage.globalId);
            }

            sendRevokeIntent(context, revokeMessage, eventId, taskIdList, notifyId, statistic, base.getNotifyChannel());
        }
    }

    /**
     * Dispatches a revoke by message id according to its type "1", "19", "3" or "4"; any other
     * type gives an empty list.
     */
    public static List<String> revokeMessageByType(Context context, RevokeMessage revokeMessage) {
        if ("1".equals(revokeMessage.getMessageTypeValue())) {
            return revokeNotificationMessageById(context, revokeMessage);
        }
        if ("19".equals(revokeMessage.getMessageTypeValue())) {
            return revokeBadgeDeeplinkMessageById(context, revokeMessage);

        } else if ("3".equals(revokeMessage.getMessageTypeValue())) {
            return revokeAppMessageById(context, revokeMessage);

        } else if ("4".equals(revokeMessage.getMessageTypeValue())) {
            return revokeDataMessageById(context, revokeMessage);
        }
        return new ArrayList();
    }

    /**
     * Dispatches a revoke by notify id for types "3", "4" and "1"; any other type, "19" among
     * them, gives an empty list.
     */
    public static List<String> revokeByTypeAndNotifyId(Context context, RevokeMessage revokeMessage, int notifyId) {

        if ("3".equals(revokeMessage.getMessageTypeValue())) {
            return revokeNotifyMessagesByNotifyId(context, revokeMessage, notifyId);
        }
        if ("4".equals(revokeMessage.getMessageTypeValue())) {
            return revokeAllByNotifyId(context, revokeMessage, notifyId);
        }
        if ("1".equals(revokeMessage.getMessageTypeValue())) {
            return revokeNotificationByNotifyId(context, revokeMessage, notifyId);
        }
        return new ArrayList();
    }

    /**
     * The app's SDK support check is passed as the statistic flag, so apps without support get no
     * broadcast.
     */
    public static void sendRevokeBroadcastIfSupported(Context context, BaseMessage2 base, String eventId, List<String> transmitIdList, int notifyId, int notifyChannel) {
        boolean suc = isPushSupported(context, base.getAppId());
        if (McsLog.isLogEnabled()) {
            DebugLog.logFlag("revokeMessageInR supportSdk is : ", suc);
        }
        sendRevokeIntent(context, base, eventId, transmitIdList, notifyId, suc, notifyChannel);
    }

    /**
     * Sends nothing when statistic is false. Otherwise it builds an intent addressed to the app's
     * package, encrypts every extra with CryptoUtil.sdkEncrypt using the app's meta support flag,
     * and sends it through SafeIntentSender in the given channel. The ids extra is added only for
     * a non-empty list.
     */
    public static void sendRevokeIntent(Context context, BaseMessage2 base, String eventId, List<String> transmitIdList, int notifyId, boolean statistic, int notifyChannel) {
        if (!statistic) {
            return;
        }

        boolean supportMate = PackageHelper.isSdkVersionMetaSupported(context, base.getAppId());
        Intent intent = new Intent();
        intent.setAction("com.heytap.mcs.action.RECEIVE_MCS_MESSAGE");
        intent.setPackage(base.getAppId());
        intent.putExtra("type", CryptoUtil.sdkEncrypt("" + (base.getMessageKind()), supportMate));
        intent.putExtra("taskID", CryptoUtil.sdkEncrypt(base.getPackageName(), supportMate));
        intent.putExtra("notifyID", CryptoUtil.sdkEncrypt("" + notifyId, supportMate));
        intent.putExtra("appPackage", CryptoUtil.sdkEncrypt(base.getAppId(), supportMate));
        intent.putExtra("eventId", CryptoUtil.sdkEncrypt(eventId, supportMate));
        if (!(transmitIdList == null || transmitIdList.size() == 0)) {
            intent.putExtra("statistics_extra", CryptoUtil.sdkEncrypt(buildRevokedIdsJson(transmitIdList), supportMate));
        }
        intent.putExtra("data_extra", CryptoUtil.sdkEncrypt(buildRevokeDataJson(base), supportMate));
        SafeIntentSender.sendSafely(context, base.getAppId(), intent, "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE", notifyChannel);
    }
}
