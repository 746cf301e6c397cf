/*
 * Receives decoded MQTT messages and hands the successful, finished ones to a parser chain built
 * from broadcast, push and instant parsers. It also keeps an in-memory queue of SptDataMessage
 * entries, capped at the configured size or at least 25. The queue is trimmed first by removing
 * expired offline entries and then by removing one entry of the lowest priority present.
 * Message-id and duplicate bookkeeping goes to a MessageDeduplicator. Queue additions and the
 * high-priority flush are handed to ThreadUtils.executeSingle as tasks.
 */
package app.push.dispatch2;

import android.content.Context;

import app.config7.ConfigManager;
import app.launch.ErrorLog;
import app.log.McsLog;
import app.push.message.SptAlarmMessageHandler;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.pushchannel.connector.core.MessageConsumer;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.taldalor.mmkv.MessageProcessStore;
import com.heytap.mcs.utils.ThreadUtils;
import com.heytap.push.codec.mqtt.MqttMessage;
import connect2.ConnectClient;
import modeswitch.McsDebugger;
import push.parser.BroadcastMessageParser;
import push.parser.InstantMessageParser;
import push.parser.PushMessageParser;
import push.parser.PushMessageParser3;

import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class MessageManager implements MessageConsumer {
    public static final String TAG = "MessageManager";
    public final Context context;
    /**
     * 消息列表
     */
    public final Vector<SptDataMessage> messages = new Vector<>();

    /**
     * 最大缓存数
     */
    public static final int MAX_CACHED_MESSAGES = 25;
    /**
     * Holds message-id and duplicate state: recordMessage, isDuplicate and the max-id load, set
     * and read calls below all go through it, and clearMessages resets it.
     */
    public final MessageDeduplicator cacheStore;
    /**
     * The parser chain is filled in the constructor, and it also serves the FCM-topic and raw-data
     * entry points below.
     */
    public final PushMessageParser3 channel;

    /**
     * The JVM initialises this holder class on the first getInstance call, so the constructor runs
     * once per class loader without explicit locking.
     */
    public static class MessageManagerHolder {
        public static MessageManager instance = new MessageManager();
    }

    public static MessageManager getInstance() {
        return MessageManagerHolder.instance;
    }

    public void storeMessage(BaseMessage2 msg) {
        this.cacheStore.recordMessage(msg);
    }

    /**
     * The deduplicator and the parser chain both receive the application context that
     * BaseApplication returns here.
     */
    public MessageManager() {
        context = BaseApplication.getAppContext();
        cacheStore = new MessageDeduplicator(context);
        channel = new PushMessageParser3(context, ConnectClient.getInstance());
        channel.addParser(new BroadcastMessageParser(0));
        channel.addParser(new PushMessageParser(0));
        channel.addParser(new InstantMessageParser(0));
    }

    @Override
    public void onMessage(Object msg) {
        // A non-MqttMessage argument throws ClassCastException here, while a null argument passes
        // the cast and returns just below.
        MqttMessage message = (MqttMessage) msg;
        if (message == null) {
            return;
        }

        // With no decoder result the message is dropped, and a debug status is written only when
        // logging is enabled.
        if (message.decoderResult() == null) {
            if (McsLog.isLogEnabled()) {
                McsDebugger.putStatus("client", "push service receive message decoderResult is null, error!");
            }
            return;
        }

        // Messages whose decoding failed or is unfinished are dropped without any log.
        if (!message.decoderResult().isSuccess() || !message.decoderResult().isFinished()) {
            return;
        }

        // Parser exceptions are caught here and logged only when logging is enabled, so a bad
        // publish never reaches the caller of onMessage.
        try {
            channel.parseMqttPublish(message);
        } catch (IllegalArgumentException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorWithLineTag("channelRead--IllegalArgumentException:" + e);
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ErrorLog.logError("channelRead--Exception:", e);
            }
        }
    }

    /**
     * True means the add task was submitted, not that the message is queued; the duplicate check
     * and trimming happen later in addSptDataMessage.
     */
    public boolean postMessage(SptDataMessage message) {
        if (message == null) {
            return false;
        }
        ThreadUtils.executeSingle(() -> MessageManager.this.addSptDataMessage(message));
        return true;
    }

    /**
     * 清除
     */
    public void clearMessages() {
        // Clears both the deduplicator and the MessageProcessStore, but leaves the in-memory queue
        // untouched.
        cacheStore.clear();
        MessageProcessStore.getInstance().clearAll();
    }

    public void removeTag(String topic) {
        channel.parseFcmMessage(topic);
    }

    /**
     * 丢弃一条优先级最低的消息
     * 条件：有low，丢弃low；没有low但有normal，丢弃normal；都没有，丢弃high
     */
    public final boolean dropLowestPriorityMessage(Iterator<SptDataMessage> iter) {
        // Collects the priorities present in the queue; for example, a queue holding high, normal
        // and normal chooses normal.
        HashSet<String> priorityElements = new HashSet<>();
        for (SptDataMessage message : messages) {
            priorityElements.add(message.getPriority());
        }
        String getPriority = "low";
        if (!priorityElements.contains("low")) {
            getPriority = "normal";
            if (!priorityElements.contains("normal")) {
                getPriority = "high";
            }
        }

        // Removes only the first match in queue order, which is the earliest added because
        // additions append. If no entry has low, normal or high, nothing matches and false is
        // returned.
        Iterator<SptDataMessage> iterator2 = messages.iterator();
        while (iterator2.hasNext()) {
            SptDataMessage next = iterator2.next();
            if (getPriority.equals(next.getPriority())) {
                iterator2.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * The limit is the larger of the configured value and 25: a config of 10 gives 25, and a
     * config of 40 gives 40. Returns true only when an entry was dropped by priority.
     */
    public boolean dropMessageIfNeeded() {
        ConfigManager configManager = ConfigManager.getInstance();
        int configSize = configManager.getMcsConfig().getMaxSptDataMessageInQueue();
        if (McsLog.isLogEnabled()) {
            McsLog.debug("dropSptDataMessageIfNeed-size:" + messages.size() + "/" + configSize);
        }

        if (configSize < MAX_CACHED_MESSAGES) {
            configSize = MAX_CACHED_MESSAGES;
        }

        if (messages.size() < configSize) {
            return false;
        }

        var iter = messages.iterator();

        // 清理过期消息
        removeExpiredMessages(iter);
        // Checks again after removing expired entries, so that the priority drop happens only when
        // expiry alone did not bring the size under the limit.
        if (messages.size() < configSize) {
            return false;
        }

        // 丢弃优先级最低的一个
        return dropLowestPriorityMessage(iter);
    }

    /**
     * Only offline messages can expire. The TTL is taken as seconds: one created at 1,000,000 ms
     * with a TTL of 60 is removed once the clock passes 1,060,000 ms.
     */
    public final void removeExpiredMessages(Iterator<SptDataMessage> iter) {
        // 清理过期消息
        while (iter.hasNext()) {
            SptDataMessage message = iter.next();
            if (!message.isOffline()) {
                continue;
            }

            long ttl = message.getOfflineTtl() * 1000L;
            if ((message.getCreateTime() + ttl) < System.currentTimeMillis()) {
                iter.remove();
            }
        }
    }

    /**
     * Returns the deduplicator's current max message id, not the queue size.
     */
    public int getCachedCount() {
        return cacheStore.currentMaxMessageId();
    }

    /**
     * Only reports the deduplicator's duplicate check; nothing is recorded here.
     */
    public boolean tryStoreMessage(BaseMessage2 msg) {
        return cacheStore.isDuplicate(msg);
    }

    public boolean sendRawData(int code, byte[] content, int payloadLength) {
        return channel.parseWelsaRiaMessage(code, content, payloadLength);
    }

    public void flushCache() {
        cacheStore.loadMaxMessageId();
    }

    public void resumeCache() {
        this.cacheStore.prepareRepeatData();
    }

    /**
     * Every queued message is marked high and given an alarm through SptAlarmMessageHandler, and
     * then the queue is emptied. Any exception, including a ConcurrentModificationException if the
     * Vector changes during the loop, is logged and reported as a crash statistic.
     */
    public void processHighPriorityMessages() {
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    if (messages.size() > 0) {
                        List<SptDataMessage> messages = MessageManager.this.messages;
                        for (SptDataMessage msg : messages) {
                            if (msg != null) {
                                msg.setPriority("high");
                                SptAlarmMessageHandler.setSptMessageAlarm(context, msg);
                            }
                        }
                        MessageManager.this.messages.clear();
                    }
                } catch (ConcurrentModificationException e) {
                    McsLog.errorWithLineTag("processSptDataMessage:" + e.toString());
                    StatisticUtil.statisticException(context, "crash", Thread.currentThread(), e.toString());
                } catch (Exception e1) {
                    McsLog.errorWithLineTag("processSptDataMessage:" + e1.toString());
                    StatisticUtil.statisticException(context, "crash", Thread.currentThread(), e1.toString());
                }
            }
        });
    }

    /**
     * Only the deduplicator's id changes; the in-memory queue keeps its entries.
     */
    public void deleteCachedMessage(BaseMessage2 msg) {
        // The max message id is set to this message's message id.
        this.cacheStore.setMaxMessageId(MessageDeduplicator.messageId(msg));
    }

    /**
     * Duplicates are detected with equals through contains, and trimming runs even when nothing
     * was added. Errors are logged only when logging is enabled but are always reported as crash
     * statistics.
     */
    private void addSptDataMessage(SptDataMessage msg) {
        try {
            if (!messages.contains(msg)) {
                this.messages.add(msg);
            }

            dropMessageIfNeeded();
            if (McsLog.isLogEnabled()) {
                McsLog.debug("mSptDataMessages:" + messages.size());
            }
        } catch (ConcurrentModificationException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorWithLineTag("addSptDataMessage:" + e.toString());
            }
            StatisticUtil.statisticException(context, "crash", Thread.currentThread(), e.toString());
        } catch (Exception e2) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorWithLineTag("addSptDataMessage:" + e2.toString());
            }
            StatisticUtil.statisticException(context, "crash", Thread.currentThread(), e2.toString());
        }
    }
}
