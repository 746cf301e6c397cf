/*
 * Picks top-display notifications that have not been posted, based on the screen orientation, and
 * feeds them one by one to processor tasks. It then blocks until they finish or a timeout passes,
 * and runs an optional completion callback. Portrait mode can return several messages, limited by
 * an experiment setting, through one of two NotificationSortHelper queries; landscape takes a
 * single next message. processMessageList paces submissions with a configurable delay and shares
 * one trace id and one CountDownLatch across the batch. processTopMessage stamps each message and
 * hands the latch to a LatchedProcessMessageTask, or counts it down itself.
 */
package dispatch;

import android.content.Context;
import android.content.res.Configuration;

import app.log.McsLog;
import app.notification.IntLogHelper;
import app.push.dispatch2.MessageThread;
import app.push.dispatch2.MessageTypeMapper;
import app.push.notify.NotificationSortHelper;
import app.task2.BaseMessageTask;
import app.voice.ProcessorFactory;
import com.heytap.mcs.addition.assistant.NotificationListManager;
import com.heytap.mcs.config.cloudCtr.StickyScatterWhitelistConfiguration;
import com.heytap.mcs.config.ola.ExperimentConfigStore;
import com.heytap.mcs.taldalor.model.message.MessageExtInfo;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import executor2.BizMessageWorker;
import push.task.MessageFilter;
import scatter.ScatterConfigUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TopDisplayMessageDispatchTask extends BaseMessageTask {

    public static final String TAG = "k";
    /** 单个消息之间延迟时间的上限(毫秒) */
    public static final long MAX_DELAY_MS = 2000;
    /** 最短等待时间(毫秒)，超时后仍会调用完成回调 */
    public static final long MAX_WAIT_MILLIS = 10000;

    /**
     * This life model is attached to every message the task processes.
     */
    public final Context context;
    public final MessageProcessLifeModel lifeModel;

    /** 完成回调，用于通知外部任务完成 */
    public final Runnable completionCallback;

    /**
     * 构造函数
     *
     * @param context      当前上下文
     * @param lifeModel    消息生命周期对象
     * @param callback     完成回调，可为null
     */
    public TopDisplayMessageDispatchTask(Context context, MessageProcessLifeModel lifeModel, Runnable callback) {
        // callback may be null; notifyCompleteSafely then only logs.
        this.context = context;
        this.lifeModel = lifeModel;
        this.completionCallback = callback;
    }

    /**
     * 获取任务ID
     *
     * @return 任务标识符
     */
    @Override
    public String getTaskId() {
        return "TopDisplayMessageDispatchTask";
    }

    /**
     * 执行任务
     * 根据屏幕方向处理顶部消息展示
     */
    @Override
    public void stop() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "doTask: start to query message");
        }
        // Orientations other than portrait and landscape, such as undefined, skip the query and
        // complete at once.
        Configuration configuration = context.getResources().getConfiguration();
        long currentTimeMillis = System.currentTimeMillis();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            handlePortraitMode(currentTimeMillis);
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            handleLandscapeMode(currentTimeMillis);
        } else {
            notifyCompleteSafely();
        }
    }

    /**
     * 处理竖屏模式的顶部消息
     *
     * @param currentTimeMillis 当前时间戳
     */
    public final void handlePortraitMode(long currentTimeMillis) {
        //top消息弹出条数限制  默认为1
        int topLimit = ExperimentConfigStore.ConfigStoreHolder.getInstance().getIntData("top_message_limit", 1);

        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("handlePortraitMode: top message limit = ", topLimit, TAG);
        }
        List<NotificationMessage2> messageList;

        // The whitelist-aware query is used only when the list manager is active and the scatter
        // condition holds. Otherwise handlePortraitMode is used.
        if (NotificationListManager.getInstance().isActive()) {
            // The same-app client count feeds both the creation-time check for the scatter
            // condition and the whitelist-aware query.
            int sticky_client = ScatterConfigUtil.getSameAppClientCount();

            if (ScatterConfigUtil.isScatterConditionMet(NotificationListManager.getInstance().getCreationTimeByCount(sticky_client))) {

                List<StickyScatterWhitelistConfiguration.ScatterWhitelistApp> whiteListApps =
                        ScatterConfigUtil.getStickyScatterWhitelist();

                // Portrait queries pass 1025 and the landscape query passes 1026 as given;
                // topLimit is passed as the count limit.
                messageList = NotificationSortHelper.listNotPostedTopMessages(
                        context, 1025, currentTimeMillis, topLimit, sticky_client, whiteListApps);

                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "handlePortraitMode: top message getNotPostedTopDisplayStyleExcludeTopNotifications end");
                }

            } else {
                messageList = NotificationSortHelper.handlePortraitMode(
                        context, 1025, currentTimeMillis, topLimit
                );
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "handlePortraitMode: top message getNotPostedTopDisplayStyleWithAppFilter2 end");
                }
            }

        } else {
            messageList = NotificationSortHelper.handlePortraitMode(
                    context, 1025, currentTimeMillis, topLimit
            );
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "handlePortraitMode: top message getNotPostedTopDisplayStyleWithAppFilter end");
            }
        }

        // Every portrait branch ends in processMessageList, which also handles a null or empty
        // result.
        processMessageList(messageList);
    }

    /**
     * 处理横屏模式的顶部消息
     *
     * @param currentTimeMillis 当前时间戳
     */
    public final void handleLandscapeMode(long currentTimeMillis) {

        // Landscape mode takes at most one message, wrapped in a list so it follows the same
        // pacing and completion path.
        NotificationMessage2 topMessage = NotificationSortHelper.getNextTopMessage(
                context, 1026, currentTimeMillis
        );
        if (topMessage != null) {
            List<NotificationMessage2> messageList = new ArrayList<>();
            messageList.add(topMessage);
            processMessageList(messageList);
        } else {
            notifyCompleteSafely();
        }
    }

    /**
     * 安全地触发完成回调
     */
    public final void notifyCompleteSafely() {
        // Exceptions thrown by the callback are logged and not rethrown, so the caller's flow
        // continues.
        if (completionCallback != null) {
            try {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "notifyCompleteSafely: calling completion callback");
                }
                completionCallback.run();
            } catch (Exception e) {
                if (McsLog.logEnabled) {
                    McsLog.errorTagged(TAG, "notifyCompleteSafely: error in completion callback" + e);
                }
            }
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "notifyCompleteSafely: no completion callback set");
            }
        }
    }

    /**
     * 处理消息列表，带延迟功能，所有消息处理完成后调用回调
     *
     * @param messageList 待处理的消息列表
     */
    public final void processMessageList(List<NotificationMessage2> messageList) {
        // A null or empty list still fires the completion callback before returning.
        if (messageList == null || messageList.isEmpty()) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "processMessageListWithDelay: message list is empty");
            }
            notifyCompleteSafely();
            return;
        }
        // The delay defaults to 0 and is capped at MAX_DELAY_MS, so a configured 5000 becomes
        // 2000. Zero or negative means no pause.
        long delayMs = ExperimentConfigStore.ConfigStoreHolder.getInstance().getLongData("top_message_delay_ms",0);
        if (delayMs > MAX_DELAY_MS) {
            delayMs = MAX_DELAY_MS;
        }
        // One random trace id is shared by every message in this batch.
        String traceId = UUID.randomUUID().toString();

        int total = messageList.size();

        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("processMessageListWithDelay: start to process message list, size = ", total, TAG);
        }

        // The latch starts at the full list size, so every index must count down once. Submitted
        // tasks are given the latch; null entries, messages without a processor and entries
        // skipped after an interruption are counted down directly.
        final CountDownLatch latch = new CountDownLatch(total);

        // Guards the two callback calls below so at most one of them runs.
        final AtomicBoolean completeNotified = new AtomicBoolean(false);

        for (int i = 0; i < total; i++) {
            NotificationMessage2 message = messageList.get(i);
            if (message == null) {
                latch.countDown();
                continue;
            }

            processTopMessage(message, traceId, total, i, latch);

            // The pause falls only between messages, not after the last one; with 3 messages and a
            // 500 ms delay the loop sleeps twice, 1000 ms in all.
            if (delayMs > 0 && i < total - 1) {
                try {
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "processMessageListWithDelay: sleep " + delayMs + "ms after processing message " + i);
                    }
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and the latch is counted down for every
                    // message not yet submitted so the wait below is not held up by them. With 3
                    // messages and an interrupt after index 0, indexes 1 and 2 are counted down.
                    Thread.currentThread().interrupt();
                    if (McsLog.logEnabled) {
                        McsLog.errorTagged(TAG, "processMessageListWithDelay: interrupted while sleeping" + e);
                    }
                    for (int j = i + 1; j < total; j++) {
                        latch.countDown();
                    }
                    break;
                } catch (Exception e) {
                    if (McsLog.logEnabled) {
                        McsLog.errorTagged(TAG, "processMessageListWithDelay: error processing message" + e);
                    }
                }
            }
        }

        try {
            // The timeout is at least MAX_WAIT_MILLIS and grows by MAX_DELAY_MS per message: 3
            // messages wait up to 10000 ms, 8 messages up to 16000 ms.
            long timeout = Math.max(MAX_WAIT_MILLIS, total * (MAX_DELAY_MS));

            // The calling thread blocks here; if the timeout passes, completed is false and the
            // callback still runs.
            boolean completed = latch.await(timeout, TimeUnit.MILLISECONDS);

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "startCompletionWatcher: all messages completed=" + completed + ", total=" + total + ", timeoutMs=" + timeout);
            }

            if (completeNotified.compareAndSet(false, true)) {
                notifyCompleteSafely();
            }
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            if (McsLog.logEnabled) {
                McsLog.errorTagged(TAG, "startCompletionWatcher: error while waiting for completion" + e);
            }
            if (completeNotified.compareAndSet(false, true)) {
                notifyCompleteSafely();
            }
        }

        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "processMessageListWithDelay: finished submitting all messages, waiting for completion");
        }
    }

    /**
     * When ext info exists, stamps it with the batch trace id, the batch size and a position
     * counted down from total, so with 3 messages the indexes 0, 1 and 2 get positions 3, 2 and 1.
     */
    public final void processTopMessage(NotificationMessage2 message, String pullDownTraceId, int total, int index, CountDownLatch latch) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "processTopMessageWithCallback: processing message " + message.globalId + ", index: " + index);
        }

        MessageExtInfo extInfo = message.getMessageExtInfo();
        if (extInfo != null) {
            extInfo.setPullDownTraceId(pullDownTraceId);
            extInfo.setTopMessageNumber(total);
            extInfo.setTopMessagePositionIndex(total - index);
        }

        // Show-in-notice is cleared and the task's life model attached before the processor is
        // looked up by the MessageTypeMapper key.
        message.setShowInNotice(false);
        message.setProcessLifeModel(this.lifeModel);
        MessageFilter mProcessor =
                ProcessorFactory.getInstance().getProcessor(
                        MessageTypeMapper.getProcessorKey(message));

        if (mProcessor != null) {
            LatchedProcessMessageTask runnable = new LatchedProcessMessageTask(
                    context, mProcessor, message, latch
            );
            // The latched task goes to BizMessageWorker together with the latch.
            BizMessageWorker.getInstance().submit(runnable);
        } else {
            // Without a processor the message goes to MessageThread and the latch is counted down
            // here, since no latched task exists to do it.
            MessageThread.enqueue(context, message);
            if (latch != null) {
                latch.countDown();
            }
        }
    }

}
