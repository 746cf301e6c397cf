/*
 * Filters incoming messages and handles voice messages of kind 4109 by playing a voice
 * announcement built from the message's fields. The flow runs from accept, optionally through a
 * notification-permission check, into playVoice, whose listener callbacks then send the linked
 * notification or data message into the regular processing queues. Each playback stage records a
 * statistic event for the message and its notify channel. Linked messages are removed from the
 * message store by global ID on several paths. Queue submission depends on the multiMsgWorker
 * switch, falling back to MessageThread.enqueue.
 */
package app.voice;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.taldalor.model.message.VoiceMessage;

import app.cache2.MessageDealConfig;
import app.log.McsLog;
import app.push.config.PushConfig;
import app.push.dispatch2.MessageStore;
import app.push.dispatch2.MessageThread;
import app.push.dispatch2.MessageTypeMapper;
import app.push.notify.NotificationHelper;
import app.task2.BaseMessageTask;
import app.voice2.VoiceListener;
import app.voice2.VoiceManager;

import dispatch.ProcessMessageTask;

import executor2.MessageTaskExecutorPoolsManager;
import executor2.MessageTaskQueue;

import org.json.JSONException;
import org.json.JSONObject;

import push.task.MessageFilter;

public class VoiceMessageProcessor implements MessageFilter {

    private final String TAG = "VoiceMessageProcessor";


    /**
     * Returns false only for a null message; every other message returns true, including kinds
     * other than 4109, which are left untouched. The cast relies on kind 4109 always being a
     * VoiceMessage.
     */
    @Override
    public boolean accept(Context context, BaseMessage2 message) {
        if (message == null) {
            return false;
        }
        if (message.getMessageKind() == 4109) {
            VoiceMessage voiceMessage = (VoiceMessage) message;
            // With the separate flag set, the voice plays at once; otherwise handleUnavailable
            // first checks whether notifications are enabled.
            if (voiceMessage.isSeparatePushAndVoice()) {
                playVoice(context, voiceMessage);
            } else {
                handleUnavailable(context,voiceMessage);
            }
        }
        return true;
    }

    /**
     * Any exception while parsing the ext string falls back to an empty object, so messageID can
     * still be added. The ID falls back to the package name when the global ID is null or empty,
     * and putOpt skips a null value.
     */
    private void playVoice(final Context context, final VoiceMessage message) {
        JSONObject json = null;
        try {
            json = new JSONObject(message.getExt());
        } catch (Exception e) {
            json = new JSONObject();
        }
        String messageID = message.globalId;
        if (TextUtils.isEmpty(messageID)) {
            messageID = message.getPackageName();
        }
        try {
            json.putOpt("messageID", messageID);
        } catch (JSONException e) {
            McsLog.errorTagged(TAG, "playVoice json" + e.getLocalizedMessage());
        }
        // Each builder field is copied from a VoiceMessage getter, and the JSON carrying messageID
        // goes into extra.
        PushConfig.PushConfigBuilder builder = new PushConfig.PushConfigBuilder(0);
        builder.name = message.getPayMoney();
        builder.content = message.getOtherMoney();
        builder.type = message.getTemplateType();
        builder.priority = message.getMinVolume();
        builder.enabled = message.isSupportSilence();
        builder.silent = message.isSupportNotDisturb();
        builder.tag = message.getTtsSpeaker();
        builder.source = message.getTtsModel();
        builder.channel = message.getSpeakContent();
        builder.extra = json.toString();
        builder.maxDelay = message.getLockTime();
        PushConfig config = new PushConfig(builder);
        // Every callback reports its own statistic event code; on normal completion the linked
        // notification message is delivered.
        VoiceManager.InstanceHolder.getInstance().playVoice(config, new VoiceListener() {
            @Override
            public void onStart() {
                McsLog.infoTagged(TAG, "onStart");
                StatisticUtil.statisticMessageWithUser(BaseApplication.getAppContext(), message, "3021", message.getNotifyChannel());
            }

            @Override
            public void onComplete() {
                McsLog.infoTagged(TAG, "onDone");
                StatisticUtil.statisticMessageWithUser(BaseApplication.getAppContext(), message, "3022", message.getNotifyChannel());
                deliverDataMessage(context,message);
            }

            @Override
            public void onStop() {
                StatisticUtil.statisticMessageWithUser(BaseApplication.getAppContext(), message, "3026", message.getNotifyChannel());
            }

            @Override
            public void onPause() {
                StatisticUtil.statisticMessageWithUser(BaseApplication.getAppContext(), message, "3028", message.getNotifyChannel());
            }

            @Override
            public void onResume() {
                StatisticUtil.statisticMessageWithUser(BaseApplication.getAppContext(), message, "3027", message.getNotifyChannel());
            }

            // The error code is stored in the notify priority before the statistic call, so the
            // reported event carries it. With code 67, the linked notification message is
            // delivered and its stored data message deleted. Any other code deletes the stored
            // notification message and delivers the data message instead.
            @Override
            public void onError(int error) {
                McsLog.infoTagged(TAG, "onError :" + error);
                message.setNotifyPriority(error);
                StatisticUtil.statisticMessageWithUser(BaseApplication.getAppContext(), message, "3023", message.getNotifyChannel());
                if (error == 67) {
                    deliverDataMessage(context,message);
                    MessageStore.deleteMessageById(context, "spt_data_message",
                            "globalID",
                            message.getSptDataMessageGlobalId());
                } else {
                    MessageStore.deleteMessageById(context, "spt_notification_message",
                            "globalID",
                            message.getSptNotificationMessageGlobalId());
                    deliverNotification(context,message);
                }
            }
        });
    }

    /**
     * The check uses the TTS task ID as the app ID. When notifications are disabled, both stored
     * linked messages are deleted and event 3025 is recorded without playing.
     */
    private void handleUnavailable(Context context, VoiceMessage voiceMessage) {
        String appId = voiceMessage.getTtsTaskId();
        String title = voiceMessage.getTitle();
        boolean enable = NotificationHelper.getInstance().isNotificationsEnabled(BaseApplication.getAppContext(), appId, title,voiceMessage.getNotifyChannel());
        if (!enable) {
            MessageStore.deleteMessageById(context, "spt_notification_message",
                    "globalID",
                    voiceMessage.getSptNotificationMessageGlobalId());
            MessageStore.deleteMessageById(context, "spt_data_message",
                    "globalID",
                    voiceMessage.getSptDataMessageGlobalId());
            StatisticUtil.statisticMessageWithUser(BaseApplication.appContext, voiceMessage, "3025", voiceMessage.getNotifyChannel());
        } else {
            playVoice(context,voiceMessage);
        }
    }

    /**
     * Takes the in-memory data message or loads it from the store by global ID; if neither exists,
     * nothing is delivered. When the worker switch is on, the task goes to executor 2.
     */
    private void deliverNotification(Context context, VoiceMessage voiceMessage) {
        SptDataMessage dataMessage = voiceMessage.getSptDataMessage();
        if (dataMessage == null) {
            dataMessage = MessageStore.getSptDataMessageByColumn(BaseApplication.getAppContext(),"globalID",
                    voiceMessage.getSptDataMessageGlobalId());
        }
        if (dataMessage != null) {
            // The switch defaults to true. A missing queue or missing processor falls back to
            // MessageThread.enqueue, just like the switch being off.
            if (MessageDealConfig.InstanceHolder.instance.getBooleanData("multiMsgWorker", true)) {
                String key = MessageTypeMapper.getProcessorKey(dataMessage);
                MessageFilter processor = ProcessorFactory.getInstance().getProcessor(key);
                ProcessMessageTask task = new ProcessMessageTask(context, processor, dataMessage);
                MessageTaskQueue messageTaskQueue = MessageTaskExecutorPoolsManager.getInstance().getTargetMessageExecutor(2);
                if (messageTaskQueue != null && processor != null) {
                    messageTaskQueue.submit(task);
                } else {
                    MessageThread.enqueue(context, dataMessage);
                }
            } else {
                MessageThread.enqueue(context, dataMessage);
            }
        }
    }

    /**
     * Delivers the linked notification message, from memory or from the store by global ID. If
     * neither is found, event 3024 is recorded and nothing else happens.
     */
    private void deliverDataMessage(Context context, VoiceMessage message) {
        BaseMessage2 notificationMessage = message.getSptNotificationMessage();
        if (notificationMessage == null) {
            notificationMessage = MessageStore.getSptNotificationByColumn(BaseApplication.getAppContext(),"globalID",
                    message.getSptNotificationMessageGlobalId());
        }

        if (notificationMessage == null) {
            StatisticUtil.statisticMessageWithUser(BaseApplication.getAppContext(), message, "3024", message.getNotifyChannel());
            return;
        }
        // Here the notification's own app ID is checked, unlike handleUnavailable, which uses the
        // TTS task ID.
        boolean enable = NotificationHelper.getInstance().isNotificationsEnabled(BaseApplication.getAppContext(), notificationMessage.getAppId(), message.getTitle(),message.getNotifyChannel());

        if (enable) {
            if (MessageDealConfig.InstanceHolder.instance.getBooleanData("multiMsgWorker", true)) {
                // Messages with the control state on go to executor 0 and all others to executor
                // 1. The mapped priority is stored in the task's runState before submission.
                boolean isVip = notificationMessage.isControlStateOn();
                int processId = isVip ? 0 : 1;

                MessageFilter processor;

                int priority = MessageTypeMapper.getMessagePriority(notificationMessage);

                String key = MessageTypeMapper.getProcessorKey(notificationMessage);
                processor = ProcessorFactory.getInstance().getProcessor(key);
                BaseMessageTask task = new ProcessMessageTask(context, processor, notificationMessage);
                task.runState = priority;
                MessageTaskQueue messageTaskQueue = MessageTaskExecutorPoolsManager.getInstance().getTargetMessageExecutor(processId);
                if (messageTaskQueue != null && processor != null) {
                    messageTaskQueue.submit(task);
                } else {
                    MessageThread.enqueue(context, notificationMessage);
                }
            } else {
                MessageThread.enqueue(context, notificationMessage);
            }
        } else if (message.isSeparatePushAndVoice()) {
            StatisticUtil.statisticMessageWithUser(BaseApplication.appContext, message, "3024", message.getNotifyChannel());
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Delete spt notification message from voice message .");
            }
            MessageStore.deleteMessageById(context, "spt_notification_message",
                    "globalID",
                    message.getSptNotificationMessageGlobalId());
        }
    }
}
