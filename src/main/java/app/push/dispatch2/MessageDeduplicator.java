/*
 * Detects repeated push messages by checking, in order, the task id, the global id, the numeric
 * message id against a stored maximum and a list of recent ids, and hashes of the message text.
 * recordMessage fills these lists from a message and isDuplicate only reads them. Apart from
 * appContentHashes, each list is a capped Vector mirrored into MessageProcessStore as a string
 * set, which prepareRepeatData adds back into memory. appContentHashes is kept only in memory.
 * maxMessageId is read and written under stateLock and is also persisted.
 */
package app.push.dispatch2;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import app.push.Md5Util;
import com.heytap.mcs.taldalor.mmkv.MessageProcessStore;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.BaseMessage3;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ThreadUtils;

import java.util.HashSet;
import java.util.Vector;

import app.log.McsLog;
import modeswitch.McsDebugger;

/**
 * 消息去重工具类
 */
public class MessageDeduplicator {
    public static final String TAG = "k0";

    public final Context context;
    /**
     * 记录历史收到的taskID和messageID，用于相同消息查重
     */
    public final Vector<String> messageIds = new Vector<>();

    /**
     * taskIds, globalIds, messageIds and contentHashes each hold at most 51 entries, and
     * appContentHashes at most 101; the oldest entry sits at index 0 and is evicted first.
     */
    public final Vector<String> taskIds = new Vector<>();

    public final Vector<String> globalIds = new Vector<>();

    public final Vector<String> contentHashes = new Vector<>();

    public final Vector<String> appContentHashes = new Vector<>();

    /**
     * Guards maxMessageId in setMaxMessageId and currentMaxMessageId; the Vectors rely on their
     * own monitors instead.
     */
    public final Object stateLock = new Object();
    /**
     * 最大messageID
     */
    public int maxMessageId = -1;

    public MessageDeduplicator(Context context) {
        this.context = context;
    }

    /**
     * The numeric message id (the messageID column): a notification keeps it apart from its notify
     * id (-1 when pushed, set to the notify id when saved after this check), the other messages
     * hold it in notifyId.
     */
    public static int messageId(BaseMessage2 message) {
        return message instanceof NotificationMessage2 ? ((NotificationMessage2) message).messageId : message.getNotifyId();
    }

    /**
     * Each record method skips what it cannot use: a null task or global id, a message id below 0,
     * or content whose dedupe flag is off adds nothing for that part.
     */
    public void recordMessage(BaseMessage2 message) {
        if (message == null) {
            return;
        }

        if (message instanceof BaseMessage3) {
            BaseMessage3 globalIdMessage = (BaseMessage3) message;
            recordGlobalId(globalIdMessage.globalId);
        }
        recordTaskId(message.getTaskId());
        setMaxMessageId(messageId(message));
        recordContentHash(message);
        recordAppContentHash(message);
    }

    /**
     * A new id is appended after the oldest is evicted once more than 50 are held: at size 51,
     * index 0 goes and the list returns to 51. The whole list is then copied under the Vector's
     * own monitor and stored as task_id_list, replacing the stored set. An id already present
     * changes neither the list nor the store.
     */
    public final void recordTaskId(String taskID) {
        if (taskID == null) {
            return;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debug("addTaskID--isExist:" + taskIds.contains(taskID));
        }
        if (!taskIds.contains(taskID)) {
            if (taskIds.size() > 50) {
                taskIds.remove(0);
            }
            taskIds.add(taskID);
            HashSet<String> taskIdsSet = new HashSet<>();
            synchronized (taskIds) {
                taskIdsSet.addAll(taskIds);
            }
            MessageProcessStore.getInstance().replaceStringSet("task_id_list",taskIdsSet);
        }
    }

    /**
     * Same capped append and full-set rewrite as recordTaskId, stored under global_id_list.
     */
    public final void recordGlobalId(String globalIds) {
        if (globalIds == null) {
            return;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debug("addGlobalID--isExist:" + this.globalIds.contains(globalIds));
        }
        if (!this.globalIds.contains(globalIds)) {
            if (this.globalIds.size() > 50) {
                this.globalIds.remove(0);
            }
            this.globalIds.add(globalIds);
            HashSet<String> globalIdSet = new HashSet<>();
            synchronized (this.globalIds) {
                globalIdSet.addAll(this.globalIds);
            }
            MessageProcessStore.getInstance().replaceStringSet("global_id_list",globalIdSet);
        }
    }

    /**
     * The id is kept as its decimal string, so 42 becomes "42", the form isDuplicate searches for;
     * same cap of 51 and rewrite of message_id_list.
     */
    public final void recordMessageId(int messageId) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("addMessageID--isExist:" + messageIds.contains("" + messageId));
        }
        if (!messageIds.contains("" + messageId)) {
            if (messageIds.size() > 50) {
                messageIds.remove(0);
            }
            messageIds.add("" + messageId);
            HashSet<String> messageIdSet = new HashSet<>();
            synchronized (messageIds) {
                messageIdSet.addAll(messageIds);
            }
            MessageProcessStore.getInstance().replaceStringSet("message_id_list",messageIdSet);
        }
    }

    /**
     * Takes title plus content for AppMessage and NotificationMessage2 and the content value for
     * SptDataMessage; any other type is ignored. The text is hashed with Md5Util.md5String and
     * added only when the distinct-by-content value is nonzero and the text is not empty, and the
     * list is persisted as message_content_list.
     */
    public final void recordContentHash(BaseMessage2 message) {
        int distinctByContent;
        String messageContent;
        if (message instanceof AppMessage) {
            AppMessage appMessage = (AppMessage) message;
            messageContent = appMessage.getTitle() + appMessage.getContent();
            distinctByContent = appMessage.getDistinctByContent();
        } else if (message instanceof SptDataMessage) {
            SptDataMessage sptDataMessage = (SptDataMessage) message;
            messageContent = sptDataMessage.getContentValue();
            distinctByContent = sptDataMessage.getDistinctByContent();
        } else if (message instanceof NotificationMessage2) {
            NotificationMessage2 sptNotificationMessage = (NotificationMessage2) message;
            messageContent = sptNotificationMessage.getTitle() + sptNotificationMessage.getContent();
            distinctByContent = sptNotificationMessage.isDistinctByContent() ? 1 : 0;
        } else {
            return;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debug("addMessageContent--DistinctByContent:" + distinctByContent + ","
                    + "messageContent:" + messageContent);
        }
        if (distinctByContent != 0 && !TextUtils.isEmpty(messageContent)) {
            String md5Content = Md5Util.md5String(messageContent);
            if (McsLog.logEnabled) {
                McsLog.debug("addMessageContent--isExist:" + contentHashes.contains(md5Content)
                        + ","
                        + "md5Content:"
                        + md5Content);
            }

            if (!contentHashes.contains(md5Content)) {
                if (contentHashes.size() > 50) {
                    contentHashes.remove(0);
                }
                contentHashes.add(md5Content);
                HashSet<String> messageContentSet = new HashSet<>();
                synchronized (contentHashes) {
                    messageContentSet.addAll(contentHashes);
                }
                MessageProcessStore.getInstance().replaceStringSet("message_content_list",messageContentSet);
            }
        }
    }

    /**
     * Hashes title, content, app id and notify channel together, so the same text from another app
     * or channel gives a different hash. Only a NotificationMessage2 with isFilterMessagesContent
     * set is recorded; the list evicts once it holds more than 100 entries and this class does not
     * store it.
     */
    public final void recordAppContentHash(BaseMessage2 message) {

        String filterMessageContent = null;

        if (message instanceof NotificationMessage2) {
            NotificationMessage2 sptNotificationMessage = (NotificationMessage2) message;
            filterMessageContent = sptNotificationMessage.getTitle() + sptNotificationMessage.getContent()
                    + sptNotificationMessage.getAppId() + sptNotificationMessage.getNotifyChannel();
            if (sptNotificationMessage.isFilterMessagesContent() && !TextUtils.isEmpty(filterMessageContent)) {
                String md5Content = Md5Util.md5String(filterMessageContent);

                if (!appContentHashes.contains(md5Content)) {
                    if (appContentHashes.size() > 100) {
                        appContentHashes.remove(0);
                    }
                    appContentHashes.add(md5Content);
                }
            }
        }
    }

    /**
     * Clears memory only. The stored lists stay, so prepareRepeatData can load them again.
     */
    public void clear() {
        messageIds.clear();
        taskIds.clear();
        globalIds.clear();
        contentHashes.clear();
        appContentHashes.clear();
        maxMessageId = -1;
    }

    public int currentMaxMessageId() {
        synchronized (stateLock) {
            return maxMessageId;
        }
    }

    /**
     * Returns at the first match. Id matches report code "1" through StatisticUtil, and content
     * matches report a content tag. Nothing is recorded here.
     */
    public boolean isDuplicate(BaseMessage2 message) {
        if (message == null) {
            return false;
        }

        boolean isExistMessage;

        // The global id is consulted only when the task id is empty or not in the list.
        if (taskIds != null && !TextUtils.isEmpty(message.getTaskId())
                && taskIds.contains(message.getTaskId())) {
            isExistMessage = true;
            StatisticUtil.statisticMessageException(context, message, "1");
            if (McsLog.isLogEnabled()) {
                McsLog.debug("isExistMessage--has same taskID--" + taskIds);
            }
            return isExistMessage;
        } else if (message instanceof BaseMessage3) {
            BaseMessage3 globalIdMessage = (BaseMessage3) message;
            if (globalIds != null && !TextUtils.isEmpty(globalIdMessage.globalId) && globalIds.contains(globalIdMessage.globalId)) {
                isExistMessage = true;
                StatisticUtil.statisticMessageException(context, message, "1");
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("isExistMessage--has same globalID--" + globalIds);
                }
                return isExistMessage;
            }
        }
        // A value of -1 marks a message with no usable numeric id, such as an unsaved
        // notification, and skips both id checks. Any other id at or below the stored maximum
        // counts as seen: with maxMessageId 120, ids 118 and 120 are duplicates and 121 goes on to
        // the recent-id list.
        if (messageId(message) != -1) {
            if (messageId(message) <= currentMaxMessageId()) {
                isExistMessage = true;
                StatisticUtil.statisticMessageException(context, message, "1");
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("isExistMessage--little max msgID--" + currentMaxMessageId());
                }
                return isExistMessage;
            }
            // Catches recorded ids above the current maximum, which happens after setMaxMessageId
            // lowers the maximum or resets it to 0.
            if (messageIds != null && messageIds.contains("" + messageId(message))) {
                isExistMessage = true;
                StatisticUtil.statisticMessageException(context, message, "1");
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("isExistMessage--has same msgID--" + messageIds);
                }
                return isExistMessage;
            }
        }

        boolean isExistMessageContent = false;
        boolean isExistAppMessage = false;

        // For AppMessage and SptDataMessage the text hash is looked up only when the
        // distinct-by-content value equals exactly 1.
        if (message instanceof AppMessage) {
            AppMessage appMessage = (AppMessage) message;
            String messageContent = appMessage.getTitle() + appMessage.getContent();
            String md5Content = Md5Util.md5String(messageContent);
            if (1 == appMessage.getDistinctByContent() && contentHashes != null && contentHashes.contains(md5Content)) {
                isExistMessageContent = true;
                if (McsLog.isLogEnabled()) {
                    McsDebugger.putStatus("client", "push service parse AppMessage error, message has repeated:" + md5Content);
                }
            }
        } else if (message instanceof SptDataMessage) {
            SptDataMessage sptDataMessage = (SptDataMessage) message;
            String messageContent = sptDataMessage.getContentValue();
            String md5Content = Md5Util.md5String(messageContent);
            if (1 == sptDataMessage.getDistinctByContent() && contentHashes.contains(md5Content)) {
                isExistMessageContent = true;
                if (McsLog.isLogEnabled()) {
                    McsDebugger.putStatus("client", "push service parse SptDataMessage error, message has repeated:" + md5Content);
                }
            }
        } else if (message instanceof NotificationMessage2) {
            NotificationMessage2 sptNotificationMessage = (NotificationMessage2) message;
            String filterMessageContent = sptNotificationMessage.getTitle() + sptNotificationMessage.getContent()
                    + sptNotificationMessage.getAppId() + sptNotificationMessage.getNotifyChannel();
            String md5Content = Md5Util.md5String(filterMessageContent);

            // A message whose content is not shown skips the content checks.
            if (sptNotificationMessage.isShowable()) {
                String messageContent = sptNotificationMessage.getTitle() + sptNotificationMessage.getContent();
                if (sptNotificationMessage.isDistinctByContent() && contentHashes.contains(Md5Util.md5String(messageContent))) {
                    isExistMessageContent = true;
                    if (McsLog.isLogEnabled()) {
                        McsDebugger.putStatus("client", "push service parse SptNotificationMessage error, message has repeated:" + md5Content);
                    }
                }
                if (sptNotificationMessage.isFilterMessagesContent() && appContentHashes.contains(md5Content)) {
                    isExistAppMessage = true;
                    if (McsLog.isLogEnabled()) {
                        McsDebugger.putStatus("client", "push service parse SptNotificationMessage error, message has repeated:" + md5Content);
                    }
                }
            }
        }

        // When both content checks hit, the app-scoped tag is reported because it is tested first.
        if (isExistAppMessage) {
            StatisticUtil.statisticContentRepeatException(context, message, "same_app_content_duplicate");
            return true;
        }

        if (isExistMessageContent) {
            StatisticUtil.statisticContentRepeatException(context, message, "content_duplicate");
            return true;
        }

        return false;
    }

    /**
     * Reads max_message_id, raises a negative value to 0 and passes it through setMaxMessageId,
     * which writes it back and adds it to messageIds.
     */
    public void loadMaxMessageId() {
        maxMessageId = MessageProcessStore.getInstance().getInt("max_message_id");
        if (maxMessageId < 0) {
            maxMessageId = 0;
        }
        setMaxMessageId(maxMessageId);
    }

    /**
     * Loading is handed to ThreadUtils.executeFixed. It appends the four stored lists to the
     * in-memory ones without clearing them; appContentHashes and maxMessageId are not loaded here.
     */
    public void prepareRepeatData() {
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "prepareRepeatData() begin ");
                }

                messageIds.addAll(MessageProcessStore.getInstance().getStringList("message_id_list"));
                taskIds.addAll(MessageProcessStore.getInstance().getStringList("task_id_list"));
                globalIds.addAll(MessageProcessStore.getInstance().getStringList("global_id_list"));
                contentHashes.addAll(MessageProcessStore.getInstance().getStringList("message_content_list"));

                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "prepareRepeatData() mMaxMessageID : " + maxMessageId);
                }
                if (McsLog.logEnabled) {
                    McsDebugger.putStatus("maxMessageID", "" + maxMessageId);
                }
            }
        });
    }

    /**
     * 设置最大消息号
     */
    public void setMaxMessageId(int maxMessageId) {
        // Replaces the maximum rather than comparing with it, so a lower value lowers it.
        // Integer.MAX_VALUE resets the field to 0, while a negative value leaves the field alone
        // and skips recording and persisting. For any value of 0 or more, the given number is
        // added to messageIds and written to max_message_id.
        synchronized (stateLock) {
            if (maxMessageId >= Integer.MAX_VALUE) {
                this.maxMessageId = 0;
            } else if (maxMessageId >= 0) {
                this.maxMessageId = maxMessageId;
            }
            McsLog.debugTagged(TAG, "setMaxMessageID " + maxMessageId);
            if (McsLog.logEnabled) {
                McsDebugger.putStatus("maxMessageID", "" + maxMessageId);
            }
            if (maxMessageId >= 0) {
                recordMessageId(maxMessageId);
                MessageProcessStore.getInstance().setIntData("max_message_id", maxMessageId);
            }
        }
    }
}
