/*
 * Decides how a newly arriving notification message fits among messages already posted and stored
 * in the "spt_notification_message" table. preDealMessageGroup writes a group key into the
 * message's extraData, and dealStatusBarNotificationList then routes it. Auto-delete messages go
 * through per-app and device-wide frequency control: posted messages in the same group are counted
 * against a keep number, and one existing message is demoted, either deleted or reposted silently
 * into a fold group. Other messages get folder logic, which trims their group to its keep number.
 * The singleton's pendingIds queue is the only in-memory state, used by trimQueue and
 * removeFromQueue.
 */
package app.push.notify;

import android.app.NotificationChannel;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.category.StringLogger;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.BaseMessage3;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import app.config7.ConfigManager;
import app.db3.OverdueMessageStore;
import app.push.dispatch2.MessageStore;
import app.launch.DebugLog;
import listener.ChannelCallback;
import app.log.McsLog;
import app.notification.NumberLogHelper;
import app.notification.StringLogHelper;
import app.openid.OpenIdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Eagerly created singleton; its mutable in-memory state is limited to pendingIds, while message
 * state lives in the message tables reached through MessageStore and the helpers.
 */
public class MessageNotificationManager {
    public static final String logTag = "MCSNotificationManager";
    public static final MessageNotificationManager instance = new MessageNotificationManager();
    /**
     * Taken once when the singleton is built and used only by trimQueue; every other method works
     * with the Context passed by its caller.
     */
    public final Context appContext = BaseApplication.getAppContext();
    /**
     * FIFO of message ids shared by trimQueue, which appends and evicts from the head, and
     * removeFromQueue, which drops one entry. Duplicates are allowed, so the same id offered twice
     * occupies two slots.
     */
    public final Queue<Integer> pendingIds = new LinkedList<>();

    public static MessageNotificationManager getInstance() {
        return instance;
    }

    // Queues the id; ids pushed out of the queue beyond maxCapacity get their message reposted with sort priority "1".
    public void trimQueue(int messageId, int maxCapacity) {
        // The new id is queued before the capacity check, so it counts toward maxCapacity. With
        // maxCapacity 0 or less, the loop empties the queue, including this id.
        pendingIds.offer(messageId);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(logTag, "add to queue:" + pendingIds.size());
        }
        if (McsLog.logEnabled) {
            McsLog.debugTagged(logTag, "addHighPriorityAndAdjust:" + pendingIds.size() + " to " + maxCapacity);
        }
        // Example: queue [5, 7, 9], trimQueue(11, 3) gives [5, 7, 9, 11]; size 4 > 3, so 5 is
        // polled and its message reposted, leaving [7, 9, 11].
        while (pendingIds.size() > maxCapacity) {
            Integer poll = pendingIds.poll();
            if (poll != null) {
                int intValue = poll.intValue();
                // The store is looked up by the id as a decimal string. When no row is found, the
                // id is still dropped from the queue and nothing is reposted.
                NotificationMessage2 sptNotificationByMessageId = MessageStore.getSptNotificationByMessageId(this.appContext, "" + intValue);
                if (sptNotificationByMessageId != null) {
                    // Only the in-memory object gets the new sort priority; this method writes
                    // nothing back to the store.
                    sptNotificationByMessageId.setSortPriority("1");
                    // The evicted message is rebuilt with sort priority "1" and reposted under the
                    // id it is shown under (retryCount), which replaces the shown notification
                    // rather than adding one.
                    NotificationHelper.getInstance().sendNotificationWithTag(this.appContext, sptNotificationByMessageId, sptNotificationByMessageId.getTitle(), sptNotificationByMessageId.retryCount, NotificationHelper.InstanceHolder.INSTANCE.buildMessageNotification(this.appContext, sptNotificationByMessageId, true, null), true);
                    // This log fires only when a stored message was found and reposted.
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(logTag, "remove from queue:" + this.pendingIds.size());
                    }
                }
            }
        }
    }

    /**
     * Reposts a demoted message silently into the given group. The group goes into extraData and
     * "Silent PUSH" into extraParams. The group is then trimmed by dealFoldedMessageLogical before
     * the post, so older members over the group limit are deleted before this one is shown again
     * under its retryCount id.
     */
    public final void pushSilently(Context mContext, NotificationMessage2 notificationMessage, String group) {
        notificationMessage.setExtraData(group);
        notificationMessage.setExtraParams("Silent PUSH");
        dealFoldedMessageLogical(mContext, notificationMessage);
        // The builder flags are the same ones used in pushAndRecordSilently and
        // limitFoldedMessages.
        NotificationHelper.getInstance().sendNotification(mContext, notificationMessage, notificationMessage.retryCount, NotificationHelper.InstanceHolder.INSTANCE.buildNotificationWithExtendedOptions(mContext, notificationMessage, false, true, true, false, null));
    }

    /**
     * Silent repost used by removeMessage. Unlike pushSilently, it first applies the app-wide fold
     * limit for typed-option-four messages and resets pickup or timed-option messages to display
     * style 0. After posting, it also records the group for untitled messages in the store.
     */
    public final void pushAndRecordSilently(Context context, NotificationMessage2 notificationMessage, String group) {
        if (notificationMessage.isTypedOptionFourStyle()) {
            limitFoldedMessages(context, notificationMessage);
        }
        if (notificationMessage.isPickupStyle() || notificationMessage.isTimedOptionStyle()) {
            // Resetting the style here means the stored messageDisplayStyle written below is 0 for
            // these messages.
            notificationMessage.setMessageDisplayStyle(0);
        }
        notificationMessage.setExtraData(group);
        notificationMessage.setExtraParams("Silent PUSH");
        dealFoldedMessageLogical(context, notificationMessage);
        NotificationHelper.getInstance().sendNotification(context, notificationMessage, notificationMessage.retryCount, NotificationHelper.InstanceHolder.INSTANCE.buildNotificationWithExtendedOptions(context, notificationMessage, false, true, true, false, null));
        // Only untitled messages get their stored group rewritten. removeMessage passes
        // "ranker_group" as the group for them, so the stored column matches the extraData just
        // set. Titled messages keep their stored row as is.
        if (!notificationMessage.hasTitle()) {
            ContentValues values = new ContentValues();
            values.put("notificationGroup", "ranker_group");
            values.put("messageDisplayStyle", Integer.valueOf(notificationMessage.getMessageDisplayStyle()));
            MessageStore.updateMessageByColumn(context, "spt_notification_message", "globalID", notificationMessage.globalId, values);
        }
    }

    /**
     * Demotes the message chosen by frequency control. With fold false, the message is deleted
     * from the store with statistics. With fold true, a folded-show event is reported and the
     * message is reposted silently into its group: the title for mini-program messages, or
     * "ranker_group" otherwise. A null message is ignored.
     */
    public final void removeMessage(final Context context, final NotificationMessage2 notificationMessage, boolean fold) {
        if (notificationMessage != null) {
            // Display is switched off on the message object before either branch runs.
            notificationMessage.setEnableDisplay(false);
            String packageName;
            if (notificationMessage.hasTitle()) {
                packageName = notificationMessage.getTitle();
                // -1 marks "no group id". An empty title, or the literal text "null" in any case,
                // leaves it at -1, and so does a title whose hashCode happens to be -1.
                int groupHash = -1;
                if (!TextUtils.isEmpty(packageName) && !"null".equalsIgnoreCase(packageName)) {
                    groupHash = packageName.hashCode();
                }
                // When isNotificationEnabledForUser reports false for the title's hash, a
                // notification built from this message is posted under that hash as its id, with
                // the title as its group.
                if (groupHash != -1 && !NotificationHelper.getInstance().isNotificationEnabledForUser(context, notificationMessage.getAppId(), groupHash, notificationMessage.getNotifyChannel())) {
                    notificationMessage.setExtraData(notificationMessage.getTitle());
                    NotificationHelper.InstanceHolder.INSTANCE.sendNotification(context, notificationMessage, groupHash, NotificationHelper.InstanceHolder.INSTANCE.buildNotification(context, notificationMessage));
                }
            } else {
                packageName = "ranker_group";
            }
            // Non-folding path: the message is removed for good and the method returns without any
            // silent repost.
            if (!fold) {
                NotificationHelper.getInstance().isNotificationShown(context, notificationMessage.getAppId(), notificationMessage.retryCount, notificationMessage.getNotifyChannel());
                SptNotificationHelper.deleteMessageAndStatistic(context, true, 4104, notificationMessage.globalId, notificationMessage.getTitle(), null, "6");
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("NotificationSortManager--deleteMessageInDatabaseAndStatisticEvent notifyId :" + notificationMessage.globalId);
                }
                return;
            }
            // true selects the "default" folded_group_id in the statistic.
            reportFoldedShow(context, notificationMessage, true);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("NotificationSortManager--cancelNotifyByPkg notifyId :" + notificationMessage.globalId);
            }
            if (notificationMessage.isDisplayable()) {
                NotificationChannel channel = NotificationHelper.getInstance().getChannel(context, notificationMessage.getAppId(), notificationMessage.getNotifyChannel(), "Silent PUSH");
                // Importance 0 is NotificationManager.IMPORTANCE_NONE, so a missing silent channel
                // and a blocked one are treated alike and the channel is created first.
                if (channel == null || channel.getImportance() == 0) {
                    // Post only after the silent channel has been created
                    final String group = packageName;
                    // The group is copied into a final local so the callback can use it. The post
                    // then happens only in onComplete, and the return below keeps the direct post
                    // from also running.
                    NotificationChannelHelper.createSilentChannelWithCallback(context, notificationMessage.getAppId(), notificationMessage.getNotifyChannel(), new ChannelCallback() {
                        @Override
                        public void onComplete() {
                            MessageNotificationManager.this.pushAndRecordSilently(context, notificationMessage, group);
                        }
                    });
                    return;
                }
                pushAndRecordSilently(context, notificationMessage, packageName);
            }
        }
    }

    /**
     * Same demotion flow as removeMessage, with these differences. Untitled messages use "" as
     * their group. The statistic reports folded_group_id "icon". The repost goes through
     * pushSilently, which skips limitFoldedMessages, the style reset and the stored-group update.
     */
    public void addToIconGroup(final Context context, final NotificationMessage2 notificationMessage, boolean fold) {
        if (notificationMessage != null) {
            notificationMessage.setEnableDisplay(false);
            String packageName;
            if (notificationMessage.hasTitle()) {
                packageName = notificationMessage.getTitle();
                int groupHash = -1;
                if (!TextUtils.isEmpty(packageName) && !"null".equalsIgnoreCase(packageName)) {
                    groupHash = packageName.hashCode();
                }
                if (groupHash != -1 && !NotificationHelper.getInstance().isNotificationEnabledForUser(context, notificationMessage.getAppId(), groupHash, notificationMessage.getNotifyChannel())) {
                    notificationMessage.setExtraData(notificationMessage.getTitle());
                    NotificationHelper.InstanceHolder.INSTANCE.sendNotification(context, notificationMessage, groupHash, NotificationHelper.InstanceHolder.INSTANCE.buildNotification(context, notificationMessage));
                }
            } else {
                // Untitled messages are reposted with an empty group here, unlike the
                // "ranker_group" that removeMessage uses.
                packageName = "";
            }
            if (!fold) {
                NotificationHelper.getInstance().isNotificationShown(context, notificationMessage.getAppId(), notificationMessage.retryCount, notificationMessage.getNotifyChannel());
                SptNotificationHelper.deleteMessageAndStatistic(context, true, 4104, notificationMessage.globalId, notificationMessage.getTitle(), null, "6");
                return;
            }
            // false selects the "icon" folded_group_id.
            reportFoldedShow(context, notificationMessage, false);
            if (notificationMessage.isDisplayable()) {
                NotificationChannel channel = NotificationHelper.getInstance().getChannel(context, notificationMessage.getAppId(), notificationMessage.getNotifyChannel(), "Silent PUSH");
                // Unlike removeMessage, there is no return after the channel callback is
                // scheduled, so the log below runs on both paths.
                if (channel == null || channel.getImportance() == 0) {
                    // Post only after the silent channel has been created
                    final String group = packageName;
                    NotificationChannelHelper.createSilentChannelWithCallback(context, notificationMessage.getAppId(), notificationMessage.getNotifyChannel(), new ChannelCallback() {
                        @Override
                        public void onComplete() {
                            MessageNotificationManager.this.pushSilently(context, notificationMessage, group);
                        }
                    });
                } else {
                    pushSilently(context, notificationMessage, packageName);
                }
            }
            if (McsLog.isLogEnabled()) {
                // The value logged as taskId comes from getPackageName.
                McsLog.debugTagged(logTag, "addToIconNotificationGroup -- will add data to folder -- : globalID :" + notificationMessage.globalId + " taskId:" + notificationMessage.getPackageName());
            }
        }
    }

    /**
     * Finds stored messages already posted (post = 1) with the same package, title, notifyId and
     * user, and removes them from both the message table and the overdue table. It may also cancel
     * the displayed notification, and it reports one "push_covered" event for the first covered
     * message.
     */
    public void checkCoverMessage(Context context, NotificationMessage2 notificationMessage) {
        // Non-taldalor messages without a positive notifyId cannot cover anything and are skipped.
        if (notificationMessage == null || (!notificationMessage.isNewClientVersion() && notificationMessage.notifyId <= 0)) {
            return;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(logTag, "checkCoverMessage start, msgId=" + notificationMessage.globalId + " notifyId=" + notificationMessage.notifyId);
        }
        // Type code 15 messages have their shown notification cancelled first, by retryCount.
        // dealStatusBarNotificationList skips sorting for these messages.
        if (notificationMessage.isTypeCode15()) {
            NotificationHelper2.cancelNotifyByPkg(context, notificationMessage.getAppId(), notificationMessage.retryCount, notificationMessage.getNotifyChannel());
        }
        ContentValues contentValues = new ContentValues();
        // Package and title are matched in the encrypted form that encryptPackageName produces.
        // The title key is added only when the title is non-empty, so untitled messages match on
        // package, notifyId and user alone.
        contentValues.put("appPackage", MessageStore.encryptPackageName(notificationMessage.getAppId()));
        if (!TextUtils.isEmpty(notificationMessage.getTitle())) {
            contentValues.put("miniProgramPkg", MessageStore.encryptPackageName(notificationMessage.getTitle()));
        }
        contentValues.put("notifyID", Integer.valueOf(notificationMessage.notifyId));
        contentValues.put("post", (Integer) 1);
        contentValues.put("userId", Integer.valueOf(notificationMessage.getNotifyChannel()));
        ContentValues contentValues2 = new ContentValues();
        // This message's own globalID is passed as a separate value set from the match columns.
        contentValues2.put("globalID", notificationMessage.globalId);
        List<NotificationMessage2> querySptNotificationsByValues = MessageStore.querySptNotificationsByValues(context, contentValues, contentValues2);
        int size = querySptNotificationsByValues == null ? 0 : querySptNotificationsByValues.size();
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(logTag, "checkCoverMessage query done, msgId=" + notificationMessage.globalId + " coverCount=" + size);
        }
        // With nothing covered, the method returns before any deletion, cancellation or statistic,
        // on both the logging and the non-logging path.
        if (size <= 0) {
            if (McsLog.logEnabled) {
                McsLog.errorTagged(logTag, "checkCoverMessage() but no message with the same notifyID message is posted , will return .");
                return;
            }
            return;
        }
        if (McsLog.logEnabled) {
            McsLog.debugTagged(logTag, "will remove previous items in the database with the same notifyID");
        }
        // Taken before the loop so the single statistic at the end refers to the first row of the
        // query result.
        NotificationMessage2 firstCoveredMessage = querySptNotificationsByValues.get(0);
        ArrayList coveredIds = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            BaseMessage3 coveredMessage = querySptNotificationsByValues.get(i);
            if (coveredMessage != null) {
                // coveredIds is filled but not read later in this method.
                coveredIds.add(coveredMessage.globalId);
                MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", coveredMessage.globalId);
                // Each covered row is removed from both tables by globalID; null entries in the
                // list are skipped.
                OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{"globalID"}, new String[]{coveredMessage.globalId});
            }
        }
        String extraData = notificationMessage.getExtraData();
        if (McsLog.logEnabled) {
            StringLogHelper.logConcatenated("checkCoverMessage -- message group is :", extraData, logTag);
        }
        // The test is a substring match on the notifyId text. With notifyId 12, a key such as
        // "mcs.pkg12" built by preDealMessageGroup matches. A notifyId of 2 would match that key
        // as well. The cancel is skipped when isAlertOnlyOnce is true.
        if (!TextUtils.isEmpty(extraData) && extraData.contains(String.valueOf(notificationMessage.notifyId)) && !AppConfigManager.getInstance().isAlertOnlyOnce()) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(logTag, "checkCoverMessage -- message group is single group will cancel displayed message");
            }
            NotificationHelper2.cancelNotifyByPkg(context, notificationMessage.getAppId(), notificationMessage.retryCount, notificationMessage.getNotifyChannel());
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(logTag, "checkCoverMessage done, msgId=" + notificationMessage.globalId + " coverCount=" + size);
        }
        StatisticUtil.statisticMessage(context, firstCoveredMessage, "push_covered");
    }

    /**
     * Applies the app-wide fold limit from the message's notification option. Older ranker
     * messages of the app beyond keepLimit are reposted silently with display style 0, and their
     * stored rows are updated to match.
     */
    public final void limitFoldedMessages(Context context, NotificationMessage2 notificationMessage) {
        List<NotificationMessage2> listMessagesByAppGroup;
        MaterialImages notificationOption = notificationMessage.getNotificationOption();
        int keepLimit = notificationOption == null ? 0 : notificationOption.getKeepLimit();
        // A missing option counts as limit 0. In that case the new message itself drops to style 0
        // and nothing else is touched.
        if (keepLimit == 0) {
            notificationMessage.setMessageDisplayStyle(0);
            return;
        }
        ContentValues contentValues = new ContentValues();
        // The condition "globalID <> ?" with this message's id selects every row except the new
        // message, so counts and lists below exclude it.
        contentValues.put("globalID <> ? ", notificationMessage.globalId);
        long countRankerMessages = NotificationSortHelper.countRankerMessages(context, notificationMessage.getAppId(), contentValues);
        // Example: keepLimit 3 and 4 other ranker messages gives 4 - 3 + 1 = 2 messages to demote.
        // That leaves 2, and with the new one there are 3. A count below keepLimit changes
        // nothing. A null or empty list is skipped.
        if (countRankerMessages >= keepLimit && (listMessagesByAppGroup = NotificationSortHelper.listOldestMessagesByGroup(context, notificationMessage.getAppId(), ((int) (countRankerMessages - keepLimit)) + 1, notificationMessage.hasTitle() ? notificationMessage.getExtraData() : "ranker_group", contentValues)) != null && !listMessagesByAppGroup.isEmpty()) {
            for (NotificationMessage2 foldedMessage : listMessagesByAppGroup) {
                foldedMessage.setMessageDisplayStyle(0);
                if (!notificationMessage.hasTitle()) {
                    // Untitled messages move demoted messages into "ranker_group". Titled ones
                    // leave the demoted message's extraData as it was but store the new message's
                    // group in the row.
                    foldedMessage.setExtraData("ranker_group");
                }
                foldedMessage.setExtraParams("Silent PUSH");
                // Each demoted message is reposted under its own retryCount, which replaces its
                // shown notification with the silent version.
                NotificationHelper.getInstance().sendNotification(context, foldedMessage, foldedMessage.retryCount, NotificationHelper.InstanceHolder.INSTANCE.buildNotificationWithExtendedOptions(context, foldedMessage, false, true, true, false, null));
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("messageDisplayStyle", (Integer) 0);
                if (notificationMessage.hasTitle()) {
                    contentValues2.put("notificationGroup", notificationMessage.getExtraData());
                } else {
                    contentValues2.put("notificationGroup", "ranker_group");
                }
                MessageStore.updateMessageByColumn(context, "spt_notification_message", "globalID", foldedMessage.globalId, contentValues2);
            }
        }
    }

    /**
     * Trims a notification group to its keep number before a message joins it. Posted members
     * whose stored group equals this message's group key are cancelled, deleted from the message
     * and overdue tables, and reported as "fold_group_limit" deletions.
     */
    public final void dealFoldedMessageLogical(Context context, NotificationMessage2 notificationMessage) {
        String group;
        int notificationGroupKeepNumber = notificationMessage.getNotificationGroupKeepNumber();
        // A keep number of 0 or less disables the limit entirely.
        if (notificationGroupKeepNumber <= 0) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(logTag, "dealFoldedMessageLogical : groupLimit is " + notificationGroupKeepNumber + ", skip limit logic");
                return;
            }
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("globalID <> ? ", notificationMessage.globalId);
        if (notificationMessage.hasTitle()) {
            // Titled messages are grouped under "mcs.mini.group_" plus their extraData. Untitled
            // ones use extraData unchanged, so extraData must already hold the group key when this
            // runs.
            group = "mcs.mini.group_" + notificationMessage.getExtraData();
        } else {
            group = notificationMessage.getExtraData();
        }
        List<NotificationMessage2> listPostedMessagesByGroup = NotificationSortHelper.listPostedMessagesByGroup(context, notificationMessage.getAppId(), notificationMessage.getTitle(), group, contentValues, notificationMessage.getNotifyChannel());
        int size = listPostedMessagesByGroup == null ? 0 : listPostedMessagesByGroup.size();
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(logTag, "dealFoldedMessageLogical : currentGroupSize is :" + size + " groupLimit is :" + notificationGroupKeepNumber);
        }
        // Example: keep number 3 and 5 other members gives 5 - 3 + 1 = 3 passes over indices 0 to
        // 2, leaving 2 plus the new message. Since the keep number is at least 1 here, the pass
        // count never exceeds size, so get(i) stays in range.
        if (notificationGroupKeepNumber <= size) {
            // Remove the oldest messages of the group until one slot below the limit is free
            for (int i = 0; i < (size - notificationGroupKeepNumber) + 1; i++) {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(logTag, "notification group  --> index :" + i + " groupLimit : " + notificationGroupKeepNumber + " currentGroupSize:  " + size + " the moved message group :" + notificationMessage.getExtraData());
                }
                BaseMessage2 targetMessage = listPostedMessagesByGroup.get(i);
                if (targetMessage == null) {
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(logTag, "target notification message is null an continue");
                    }
                } else {
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(logTag, "dealFoldedMessageLogical -- target notification group :" + targetMessage.getExtraData() + " message group :" + notificationMessage.getExtraData());
                    }
                    // A listed entry whose stored group differs from the key still uses up one
                    // pass, so fewer than the computed number may be deleted.
                    boolean equals = notificationMessage.hasTitle() ? TextUtils.equals(targetMessage.getExtraData(), "mcs.mini.group_" + notificationMessage.getExtraData()) : TextUtils.equals(targetMessage.getExtraData(), notificationMessage.getExtraData());
                    if (equals) {
                        // Notification messages are addressed by retryCount, other message types
                        // by notifyId.
                        NotificationHelper.getInstance().isNotificationShown(context, targetMessage.getAppId(), targetMessage instanceof NotificationMessage2 ? ((NotificationMessage2) targetMessage).retryCount : targetMessage.notifyId, targetMessage.getNotifyChannel());
                        String[] whereArgs = null;
                        String whereClause = "";
                        // Notification messages are deleted from the notification table by
                        // globalID. App messages are deleted from "app_message" by taskID, using
                        // their getPackageName value. The where clause and args for the overdue
                        // table are set to match.
                        if (targetMessage instanceof NotificationMessage2) {
                            whereArgs = new String[]{((NotificationMessage2) targetMessage).globalId};
                            MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", ((NotificationMessage2) targetMessage).globalId);
                            whereClause = "globalID=? ";
                        } else if (targetMessage instanceof AppMessage) {
                            whereArgs = new String[]{targetMessage.getPackageName()};
                            MessageStore.deleteMessageById(context, "app_message", "taskID", targetMessage.getPackageName());
                            whereClause = "taskID = ?";
                        }
                        reportFoldDeleteEvent(context, targetMessage);
                        OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{whereClause}, whereArgs);
                    }
                }
            }
        }
    }

    /**
     * Device-wide counterpart of checkFrequencyControl. It counts matching posted messages against
     * a config-driven device keep number rather than the per-message limits. When the count
     * reaches that number, one existing message is chosen and either removed or added to the icon
     * group.
     */
    public final void checkSingleDeviceFrequency(Context context, NotificationMessage2 notificationMessage) {
        NotificationMessage2 targetMessage;
        boolean isNotificationWithIcon = isNotificationWithIcon(notificationMessage);
        ContentValues contentValues = new ContentValues();
        contentValues.put("globalID <> ? ", notificationMessage.globalId);
        // Forced-delivery messages are never limited. The filter built above is simply unused for
        // them.
        if (notificationMessage.isForcedDelivery()) {
            return;
        }
        // Icon-style messages are counted by package group, and option-type-two messages use their
        // business app package instead of the app id. All other styles are counted by app group
        // and display style.
        long totalMessageCount = isNotificationWithIcon ? NotificationSortHelper.countMessagesByGroup(context, notificationMessage.hasOptionTypeTwo() ? notificationMessage.getBizAppPackageName() : notificationMessage.getAppId(), notificationMessage.getTitle(), true, notificationMessage.hasOptionTypeTwo(), contentValues) : NotificationSortHelper.countMessagesByAppGroup(context, notificationMessage.getMessageDisplayStyle(), notificationMessage.getAppId(), notificationMessage.getTitle(), true, notificationMessage.hasOptionTypeTwo(), contentValues);
        if (McsLog.isLogEnabled()) {
            McsLog.debug("NotificationSortManager--checkSingleDeviceFrequencyControlForNotification--totalMessageCount :" + totalMessageCount);
        }
        int deviceKeepNumber = getDeviceKeepNumber(notificationMessage);
        if (notificationMessage.isContentStyle() && notificationMessage.getMaterialCount() > 1) {
            // Example: device keep 1 and 3 materials raises the limit to 3. A count of 2 then
            // returns early, and a count of 3 goes on to demote one message.
            deviceKeepNumber = Math.max(deviceKeepNumber, notificationMessage.getMaterialCount());
        }
        // The count excludes the new message, so a count equal to the limit already triggers one
        // demotion.
        if (totalMessageCount <= 0 || totalMessageCount < deviceKeepNumber) {
            return;
        }
        if (isNotificationWithIcon) {
            targetMessage = NotificationSortHelper.queryTopMessageByPackage(context, notificationMessage.hasOptionTypeTwo() ? notificationMessage.getBizAppPackageName() : notificationMessage.getAppId(), notificationMessage.getTitle(), true, notificationMessage.hasOptionTypeTwo(), contentValues);
        } else if (notificationMessage.isTypeCode6()) {
            targetMessage = NotificationSortHelper.queryFirstMessageOfStyle(context, notificationMessage.getMessageDisplayStyle(), notificationMessage.getAppId(), notificationMessage.getTitle(), true, contentValues);
        } else {
            targetMessage = NotificationSortHelper.queryFirstMessageOfStyle(context, notificationMessage.getMessageDisplayStyle(), notificationMessage.getAppId(), notificationMessage.getTitle(), true, contentValues);
        }
        // For multi-material content messages, no demotion happens when the chosen target carries
        // the same non-empty material id.
        if (notificationMessage.isContentStyle() && notificationMessage.getMaterialCount() > 1 && !TextUtils.isEmpty(notificationMessage.getMaterialId()) && targetMessage.getMaterialId().equals(notificationMessage.getMaterialId())) {
            return;
        }
        if (!isNotificationWithIcon && !notificationMessage.isTypeCode6()) {
            // In this branch typeCode6 is false, so the fold flag reduces to "not option type
            // two". Option-type-two targets are deleted, and the rest are folded through
            // removeMessage.
            removeMessage(context, targetMessage, (notificationMessage.hasOptionTypeTwo() || notificationMessage.isTypeCode6()) ? false : true);
        } else {
            // Icon-style and typeCode6 messages always delete their target here, because fold is
            // false.
            addToIconGroup(context, targetMessage, false);
        }
    }

    /**
     * Entry point for sorting a message that is about to be posted. Messages rejected by
     * shouldDealMessage, and type code 15 messages, return untouched. Auto-delete messages run
     * per-app frequency control and then device-wide control, so each can demote one message.
     * Typed-option-four messages get the app-wide fold limit and then folder logic. All others get
     * the default folder logic.
     */
    public void dealStatusBarNotificationList(Context context, NotificationMessage2 notificationMessage) {
        if (!shouldDealMessage(context, notificationMessage)) {
            return;
        }
        // Type code 15 messages skip all sorting. checkCoverMessage cancels them by the id they are shown under
        // instead.
        if (notificationMessage.isTypeCode15()) {
            return;
        }
        if (notificationMessage.getAutoDeleteMessage() == 1) {
            checkFrequencyControl(context, notificationMessage);
            checkSingleDeviceFrequency(context, notificationMessage);
        } else if (notificationMessage.isTypedOptionFourStyle()) {
            limitFoldedMessages(context, notificationMessage);
            applyFolderLogic(context, notificationMessage);
        } else {
            applyFolderLogicDefault(context, notificationMessage);
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(logTag, "dealStatusBarNotificationList end, msgId=" + notificationMessage.globalId + " notifyId=" + notificationMessage.notifyId + " group=" + notificationMessage.getExtraData());
        }
    }

    /**
     * Per-app frequency control. It counts posted messages in the new message's group, compares
     * the count with getMessageKeepNumber, and demotes one existing message when the count reaches
     * that number. needAddFolder decides whether that message is folded or deleted.
     */
    public void checkFrequencyControl(Context context, NotificationMessage2 notificationMessage) {
        NotificationMessage2 targetMessage;
        boolean isMcsCustomView = notificationMessage.isHighlightStyle();
        boolean isNotificationWithIcon = isNotificationWithIcon(notificationMessage);
        if (McsLog.isLogEnabled()) {
            DebugLog.logFlag("NotificationSortManager--isNotificationWithIcon:", isNotificationWithIcon);
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("globalID <> ? ", notificationMessage.globalId);
        if (notificationMessage.isForcedDelivery()) {
            return;
        }
        // Only the titled branch and the final default branch set needAddFolder. Targets found
        // through the highlight, option-type-two and icon branches are deleted rather than folded.
        boolean needAddFolder = false;
        long messageCount;
        // The branch order matters: a title wins over highlight style, highlight over option type
        // two, and option type two over icon style. For example, a titled icon-style message is
        // counted as a mini-program message but is still demoted through addToIconGroup below.
        if (notificationMessage.hasTitle()) {
            messageCount = NotificationSortHelper.countMiniProgramMessages(context, notificationMessage.getAppId(), notificationMessage.getTitle(), false, contentValues);
            needAddFolder = true;
        } else if (isMcsCustomView) {
            messageCount = NotificationSortHelper.countMessagesByAppGroup(context, notificationMessage.getMessageDisplayStyle(), notificationMessage.getAppId(), notificationMessage.getTitle(), false, false, contentValues);
        } else if (notificationMessage.hasOptionTypeTwo()) {
            messageCount = NotificationSortHelper.countMessagesByGroup(context, notificationMessage.getBizAppPackageName(), notificationMessage.getTitle(), false, true, contentValues);
        } else if (isNotificationWithIcon) {
            messageCount = NotificationSortHelper.countMessagesByGroup(context, notificationMessage.getAppId(), notificationMessage.getTitle(), false, false, contentValues);
        } else {
            messageCount = NotificationSortHelper.countMessagesByAppGroup(context, notificationMessage.getMessageDisplayStyle(), notificationMessage.getAppId(), notificationMessage.getTitle(), false, false, contentValues);
            needAddFolder = true;
        }
        if (McsLog.logEnabled) {
            McsLog.debug("NotificationSortManager--messageCount :" + messageCount + " needAddFolder:" + needAddFolder + " isMcsCustomView :" + isMcsCustomView + " isNotificationWithIcon:" + isNotificationWithIcon + " isMcsCustomView:" + isMcsCustomView);
        }
        int messageKeepNumber = getMessageKeepNumber(notificationMessage);
        if (notificationMessage.isContentStyle() && notificationMessage.getMaterialCount() > 1) {
            messageKeepNumber = Math.max(messageKeepNumber, notificationMessage.getMaterialCount());
        }
        // Example: keep number 2 with 2 other posted messages gives a count of 2, so one is
        // demoted and the group holds 2 once the new one is posted. A count of 0, or any count
        // below the keep number, returns.
        if (messageCount <= 0 || messageCount < messageKeepNumber) {
            return;
        }
        if (isNotificationWithIcon) {
            targetMessage = NotificationSortHelper.queryTopMessageByPackage(context, notificationMessage.hasOptionTypeTwo() ? notificationMessage.getBizAppPackageName() : notificationMessage.getAppId(), notificationMessage.getTitle(), false, notificationMessage.hasOptionTypeTwo(), contentValues);
        } else if (isMcsCustomView) {
            targetMessage = NotificationSortHelper.queryFirstMessageOfStyle(context, notificationMessage.getMessageDisplayStyle(), notificationMessage.getAppId(), notificationMessage.getTitle(), false, contentValues);
        } else {
            targetMessage = NotificationSortHelper.queryFirstMessageOfStyle(context, notificationMessage.getMessageDisplayStyle(), notificationMessage.getAppId(), notificationMessage.getTitle(), false, contentValues);
        }
        // The same multi-material exception as in checkSingleDeviceFrequency: a target with the
        // new message's material id is left alone.
        if (notificationMessage.isContentStyle() && notificationMessage.getMaterialCount() > 1 && !TextUtils.isEmpty(notificationMessage.getMaterialId()) && targetMessage.getMaterialId().equals(notificationMessage.getMaterialId())) {
            return;
        }
        // Icon-style and highlight targets go through addToIconGroup; all others go through
        // removeMessage.
        if (!isNotificationWithIcon && !isMcsCustomView) {
            removeMessage(context, targetMessage, needAddFolder);
        } else {
            addToIconGroup(context, targetMessage, needAddFolder);
        }
    }

    /**
     * Folder logic for typed-option-four messages. It sets the group key, with the title for
     * mini-program messages and "ranker_group" otherwise, and for titled messages may post a
     * notification under the title's hash as removeMessage does. It then trims the group with
     * dealFoldedMessageLogical and always returns true.
     */
    public boolean applyFolderLogic(Context context, NotificationMessage2 notificationMessage) {
        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("doFolderLogic:"), notificationMessage == null ? " empty message " : notificationMessage.toString(), logTag);
        }
        if (notificationMessage.hasTitle()) {
            int i = -1;
            notificationMessage.setExtraData(notificationMessage.getTitle());
            String title = notificationMessage.getTitle();
            if (!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(title)) {
                i = title.hashCode();
            }
            if (i != -1 && !NotificationHelper.getInstance().isNotificationEnabledForUser(context, notificationMessage.getAppId(), i, notificationMessage.getNotifyChannel())) {
                notificationMessage.setExtraData(notificationMessage.getTitle());
                NotificationHelper.InstanceHolder.INSTANCE.sendNotification(context, notificationMessage, i, NotificationHelper.InstanceHolder.INSTANCE.buildNotification(context, notificationMessage));
            }
        } else {
            // Untitled messages all share the "ranker_group" key, which dealFoldedMessageLogical
            // then uses unchanged.
            notificationMessage.setExtraData("ranker_group");
        }
        dealFoldedMessageLogical(context, notificationMessage);
        return true;
    }

    /**
     * Runs the same steps as applyFolderLogic; it is the route for messages that are neither
     * auto-delete nor typed-option-four.
     */
    public boolean applyFolderLogicDefault(Context context, NotificationMessage2 notificationMessage) {
        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("doFolderLogic:"), notificationMessage == null ? " empty message " : notificationMessage.toString(), logTag);
        }
        if (notificationMessage.hasTitle()) {
            int i = -1;
            notificationMessage.setExtraData(notificationMessage.getTitle());
            String title = notificationMessage.getTitle();
            if (!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(title)) {
                i = title.hashCode();
            }
            if (i != -1 && !NotificationHelper.getInstance().isNotificationEnabledForUser(context, notificationMessage.getAppId(), i, notificationMessage.getNotifyChannel())) {
                notificationMessage.setExtraData(notificationMessage.getTitle());
                NotificationHelper.InstanceHolder.INSTANCE.sendNotification(context, notificationMessage, i, NotificationHelper.InstanceHolder.INSTANCE.buildNotification(context, notificationMessage));
            }
        } else {
            notificationMessage.setExtraData("ranker_group");
        }
        dealFoldedMessageLogical(context, notificationMessage);
        return true;
    }

    /**
     * Reads the device-wide keep number from ConfigManager. The first matching style check wins,
     * in this order: highlight, pickup, filter-top, timed option, then the default key. Every key
     * falls back to 1, so by default one matching posted message already triggers a demotion.
     */
    public final int getDeviceKeepNumber(NotificationMessage2 notificationMessage) {
        String keepStyle;
        int keepNumber;
        if (notificationMessage.isHighlightStyle()) {
            keepStyle = "mcs_custom_view_keep_number_device";
            keepNumber = ConfigManager.getInstance().getIntOrDefault(keepStyle, 1);
        } else if (notificationMessage.isPickupStyle()) {
            keepStyle = "background_keep_number_device";
            keepNumber = ConfigManager.getInstance().getIntOrDefault(keepStyle, 1);
        } else if (notificationMessage.isFilterTopStyle()) {
            keepStyle = "icon_keep_number_device";
            keepNumber = ConfigManager.getInstance().getIntOrDefault(keepStyle, 1);
        } else if (notificationMessage.isTimedOptionStyle()) {
            keepStyle = "unfold_keep_number_device";
            keepNumber = ConfigManager.getInstance().getIntOrDefault(keepStyle, 1);
        } else {
            keepStyle = "default_keep_number_device";
            keepNumber = ConfigManager.getInstance().getIntOrDefault(keepStyle, 1);
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debug("NotificationSortManager--getDeviceMessageKeepNumber : keepStyle :" + keepStyle + "  keepNumber:" + keepNumber);
        }
        return keepNumber;
    }

    /**
     * Picks the per-message keep number by display style. Styles 10, 11, 34, 41 and 25 use the
     * message's keepNumber. Styles 1, 6, 30, 37, 21 and 26 use the option's early limit. Styles 4,
     * 9, 33, 40, 24, 28 and 46 use the high limit. Styles 3, 8, 32, 39 and 23 use the type limit.
     * Any other style, such as 0, falls back to keepNumber.
     */
    public final int getMessageKeepNumber(NotificationMessage2 notificationMessage) {
        int keepNumber;
        if (notificationMessage.getMessageDisplayStyle() == 10 || notificationMessage.getMessageDisplayStyle() == 11 || notificationMessage.getMessageDisplayStyle() == 34 || notificationMessage.getMessageDisplayStyle() == 41 || notificationMessage.getMessageDisplayStyle() == 25) {
            keepNumber = notificationMessage.getKeepNumber();
        } else if (notificationMessage.getMessageDisplayStyle() == 1 || notificationMessage.getMessageDisplayStyle() == 6 || notificationMessage.getMessageDisplayStyle() == 30 || notificationMessage.getMessageDisplayStyle() == 37 || notificationMessage.getMessageDisplayStyle() == 21 || notificationMessage.getMessageDisplayStyle() == 26) {
            keepNumber = notificationMessage.getNotificationOption().getEarlyLimit();
        } else if (notificationMessage.getMessageDisplayStyle() == 4 || notificationMessage.getMessageDisplayStyle() == 9 || notificationMessage.getMessageDisplayStyle() == 33 || notificationMessage.getMessageDisplayStyle() == 40 || notificationMessage.getMessageDisplayStyle() == 24 || notificationMessage.getMessageDisplayStyle() == 28 || notificationMessage.getMessageDisplayStyle() == 46) {
            // This style set is the same one isNotificationWithIcon tests, so icon-style messages
            // are always limited by the high limit.
            keepNumber = notificationMessage.getNotificationOption().getHighLimit();
        } else {
            if (!(notificationMessage.getMessageDisplayStyle() == 3 || notificationMessage.getMessageDisplayStyle() == 8 || notificationMessage.getMessageDisplayStyle() == 32 || notificationMessage.getMessageDisplayStyle() == 39 || notificationMessage.getMessageDisplayStyle() == 23)) {
                keepNumber = notificationMessage.getKeepNumber();
            } else {
                keepNumber = notificationMessage.getNotificationOption().getTypeLimit();
            }
        }
        if (McsLog.isLogEnabled()) {
            NumberLogHelper.logInt("NotificationSortManager--getMessageKeepNumber :", keepNumber);
        }
        return keepNumber;
    }

    /**
     * True for exactly display styles 4, 9, 33, 40, 28, 24 and 46; checkFrequencyControl,
     * checkSingleDeviceFrequency and preDealMessageGroup all branch on it.
     */
    public final boolean isNotificationWithIcon(NotificationMessage2 notificationMessage) {
        return notificationMessage.getMessageDisplayStyle() == 4 || notificationMessage.getMessageDisplayStyle() == 9 || notificationMessage.getMessageDisplayStyle() == 33 || notificationMessage.getMessageDisplayStyle() == 40 || notificationMessage.getMessageDisplayStyle() == 28 || notificationMessage.getMessageDisplayStyle() == 24 || notificationMessage.getMessageDisplayStyle() == 46;
    }

    // Removes up to count entries from the end of the list and returns how many could not be removed.
    public int removeExcessFromList(List<NotificationMessage2> list, int count) {
        // A null or empty list, or a count of 0 or less, returns count unchanged; a negative count
        // therefore comes back negative.
        int size = list == null ? 0 : list.size();
        if (count <= 0 || size == 0) {
            return count;
        }
        // Example: size 3 and count 5 clears the list and returns 2.
        if (size < count) {
            list.clear();
            return count - size;
        }
        // Example: size 5 and count 2 removes index 4 and then index 3, and returns 0. Removing
        // from the end downward keeps the remaining indices valid.
        for (int i = 0; i < count; i++) {
            list.remove((size - 1) - i);
        }
        return 0;
    }

    /**
     * Assigns the group key into extraData before sorting. Auto-delete and timed type-15 messages
     * get a per-notification key that ends in notifyId, and are marked pendingUpdate. Other
     * messages share the title or "ranker_group". Messages rejected by shouldDealMessage keep
     * whatever shouldDealMessage set.
     */
    public void preDealMessageGroup(Context context, NotificationMessage2 notificationMessage) {
        if (McsLog.isLogOrHLogEnabled()) {
            StringLogger.appendAndLog(new StringBuilder("preDealMessageGroup start, msgId="), notificationMessage.globalId, logTag);
        }
        if (!shouldDealMessage(context, notificationMessage)) {
            return;
        }
        if (notificationMessage.isTypeCode15Timed()) {
            // Example: app id "com.example.app" with notifyId 7 gives
            // "mcs.voip.single.com.example.app7".
            notificationMessage.setExtraData("mcs.voip.single." + notificationMessage.getAppId() + notificationMessage.notifyId);
            notificationMessage.setPendingUpdate(true);
        } else if (notificationMessage.getAutoDeleteMessage() == 1) {
            boolean isHighlightStyle = notificationMessage.isHighlightStyle();
            boolean isNotificationWithIcon = isNotificationWithIcon(notificationMessage);
            if (notificationMessage.hasTitle()) {
                notificationMessage.setExtraData(notificationMessage.getTitle());
            } else if (isHighlightStyle) {
                notificationMessage.setExtraData("mcs." + notificationMessage.getAppId() + notificationMessage.notifyId);
            } else if (notificationMessage.hasOptionTypeTwo()) {
                notificationMessage.setExtraData("mcs.execellent.single." + notificationMessage.getBizAppPackageName() + notificationMessage.notifyId);
            } else if (isNotificationWithIcon) {
                notificationMessage.setExtraData("mcs.icon.single." + notificationMessage.getAppId() + notificationMessage.notifyId);
            } else {
                notificationMessage.setExtraData("mcs." + notificationMessage.getAppId() + notificationMessage.notifyId);
            }
            notificationMessage.setPendingUpdate(true);
        } else if (notificationMessage.isTypedOptionFourStyle()) {
            if (notificationMessage.hasTitle()) {
                notificationMessage.setExtraData(notificationMessage.getTitle());
            } else {
                notificationMessage.setExtraData("ranker_group");
            }
        } else if (notificationMessage.hasTitle()) {
            notificationMessage.setExtraData(notificationMessage.getTitle());
        } else {
            notificationMessage.setExtraData("ranker_group");
        }
    }

    public void removeFromQueue(int messageId) {
        // Boxing to Integer selects List.remove(Object), which removes the first occurrence of the
        // id. With a plain int, remove would take it as a queue position instead. An id not in the
        // queue leaves it unchanged.
        this.pendingIds.remove(Integer.valueOf(messageId));
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(logTag, "remove from queue:" + this.pendingIds.size());
        }
    }

    public boolean shouldDealMessage(Context context, NotificationMessage2 notificationMessage) {
        // Messages outside the "Silent PUSH" group, or on any API level other than 29, are
        // processed unless they are type code 10.
        if (!"Silent PUSH".equals(notificationMessage.getMessageGroup()) || Build.VERSION.SDK_INT != 29) {
            return !notificationMessage.isTypeCode10();
        }
        // On API 29 a "Silent PUSH" message is not sorted, but it still gets its group key, either
        // the title or "ranker_group", so later grouping can use it.
        if (notificationMessage.hasTitle()) {
            notificationMessage.setExtraData(notificationMessage.getTitle());
        } else {
            notificationMessage.setExtraData("ranker_group");
        }
        return false;
    }

    /**
     * Sorts the given list in place by the messages' natural order and returns the same list. A
     * failure during sorting, including a null list, is caught and logged, and the list is
     * returned as it is.
     */
    public List<NotificationMessage2> sortMessages(List<NotificationMessage2> list) {
        try {
            Collections.sort(list);
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(logTag, "Error happened in sort highLevelMessage :" + e.getLocalizedMessage());
            }
        }
        return list;
    }

    public final void reportFoldedShow(Context context, NotificationMessage2 notificationMessage, boolean defaultGroup) {
        // Only auto-delete messages report the folded-show event. removeMessage passes true for
        // the "default" group and addToIconGroup passes false for "icon".
        if (notificationMessage.getAutoDeleteMessage() == 1) {
            HashMap params = new HashMap(1);
            if (defaultGroup) {
                params.put("folded_group_id", "default");
            } else {
                params.put("folded_group_id", "icon");
            }
            StatisticUtil.statisticMessageWithUser(context, notificationMessage, "push_show_folded", params, notificationMessage.getNotifyChannel());
        }
    }

    public final void reportFoldDeleteEvent(Context context, BaseMessage2 message) {
        EventModel.Builder builder = new EventModel.Builder(context);
        // The event carries the message's base info and the OpenId client id, with event name
        // "push_delete" and delete_type "fold_group_limit". dealFoldedMessageLogical sends it once
        // for each member it deletes.
        StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, builder.baseInfo(message), OpenIdInfo.getInstance().getClientId(), "push_delete").appendKey("delete_type", "fold_group_limit");
        OplusStatistics.onCommon(context, builder.create());
    }
}
