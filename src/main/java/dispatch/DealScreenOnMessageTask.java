/*
 * Dispatches the notification messages held back for screen-on display, one by one, to a
 * processing path. stop() runs only when SptNotificationMessageUtil.meetScreenOnGap() allows it
 * and attaches this task's process-life model to each message. Each message is then either
 * enqueued on MessageThread or wrapped in a ProcessMessageTask and submitted to the worker
 * returned by MessageTaskExecutorPoolsManager. After the loop it stores the current time under
 * "last_screen_on_push_show_time" in ConfigManager.
 */
package dispatch;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import app.cache2.MessageDealConfig;
import app.callkit.SptNotificationMessageUtil;
import app.config7.ConfigManager;
import app.push.dispatch2.MessageThread;
import app.push.dispatch2.MessageTypeMapper;
import app.push.notify.NotificationSortHelper;
import app.task2.BaseMessageTask;
import app.voice.ProcessorFactory;
import push.task.MessageFilter;
import executor2.MessageTaskExecutorPoolsManager;
import executor2.MessageTaskQueue;
import executor2.TargetType;

import java.util.List;

public class DealScreenOnMessageTask extends BaseMessageTask {
    public final Context context;
    public final MessageProcessLifeModel processLifeModel;

    public DealScreenOnMessageTask(Context context, MessageProcessLifeModel processLifeModel) {
        this.context = context;
        this.processLifeModel = processLifeModel;
    }

    @Override
    public String getTaskId() {
        return "DealScreenOnMessageProcessTask";
    }

    @Override
    public void stop() {
        // When the gap check fails, nothing is dispatched and the stored timestamp is left
        // unchanged.
        if (!SptNotificationMessageUtil.meetScreenOnGap()) {
            return;
        }
        List<NotificationMessage2> notificationMessages =
                NotificationSortHelper.listScreenOnMessages(context);
        // A null list ends the pass without writing the timestamp, while an empty list skips the
        // loop and still writes it.
        if (notificationMessages == null) {
            return;
        }
        for (NotificationMessage2 notificationMessage : notificationMessages) {
            if (notificationMessage == null) {
                continue;
            }
            notificationMessage.setProcessLifeModel(this.processLifeModel);
            // "multiMsgWorker" defaults to true, so the worker path is taken unless the config
            // holds false, in which case every message goes through MessageThread.
            if (!MessageDealConfig.getInstance().getBooleanData("multiMsgWorker", true)) {
                MessageThread.enqueue(context, notificationMessage);
            } else {
                // Messages whose control state is on go to the biz worker and all others to the
                // common worker, so this task never selects the transmit worker.
                int targetType = notificationMessage.isControlStateOn()
                        ? TargetType.TARGET_BIZ : TargetType.TARGET_COMMON;
                int processCost = MessageTypeMapper.getMessagePriority(notificationMessage);
                MessageFilter messageFilter =
                        ProcessorFactory.getInstance().getProcessor(MessageTypeMapper
                                .getProcessorKey(notificationMessage));

                BaseMessageTask messageProcessTask =
                        new ProcessMessageTask(context, messageFilter, notificationMessage);
                // The priority from MessageTypeMapper is carried on the task in runState.
                messageProcessTask.runState = processCost;
                MessageTaskQueue messageTaskExecutor =
                        MessageTaskExecutorPoolsManager.getInstance().getTargetMessageExecutor(targetType);
                // If no worker comes back for the type, or no processor is registered for the
                // message's processor key, the message falls back to MessageThread instead of
                // being dropped.
                if (messageTaskExecutor != null && messageFilter != null) {
                    messageTaskExecutor.submit(messageProcessTask);
                } else {
                    MessageThread.enqueue(context, notificationMessage);
                }
            }
        }
        // Written once per pass after all messages are dispatched, so a pass that skipped null
        // entries still records the time.
        ConfigManager.getInstance().putLong("last_screen_on_push_show_time", System.currentTimeMillis());
    }

}
