package circular;

import androidx.annotation.Nullable;

import com.heytap.mcs.addition.notifi.bean.CircularMessage;

import java.util.LinkedHashMap;
import java.util.Map;

import push.circular.CircularMessageProvider;

/**
 * The circular messages shown while the screen was off, keyed by the time they were shown (epoch
 * milliseconds as text), oldest first.
 */
public class ScreenOffMessages implements CircularMessageProvider {

    public static final ScreenOffMessages INSTANCE = new ScreenOffMessages();

    public final Map<String, CircularMessage> messages = new LinkedHashMap<>();

    public static ScreenOffMessages getInstance() {
        return INSTANCE;
    }

    public synchronized void addMessage(CircularMessage message) {
        long time = System.currentTimeMillis();
        while (messages.containsKey(String.valueOf(time))) {
            time++;
        }
        messages.put(String.valueOf(time), message);
    }

    /**
     * The message shown last, null when there is none.
     */
    @Nullable
    public synchronized CircularMessage getCurrent() {
        CircularMessage current = null;
        for (CircularMessage message : messages.values()) {
            current = message;
        }
        return current;
    }

    public synchronized boolean hasRecordByMessageId(String messageId) {
        for (CircularMessage message : messages.values()) {
            if (message.getMessageId() != null && message.getMessageId().equals(messageId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The record is handed out once: the caller cancels its notification.
     */
    @Override
    public synchronized CircularMessage getCircularMessage(String key) {
        return messages.remove(key);
    }

    @Override
    public synchronized String[] getTags() {
        return messages.keySet().toArray(new String[0]);
    }
}
