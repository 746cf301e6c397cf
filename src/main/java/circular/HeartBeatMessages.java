package circular;

import com.heytap.mcs.addition.notifi.bean.CircularMessage;

import java.util.LinkedHashMap;
import java.util.Map;

import push.circular.CircularMessageProvider;

/**
 * The circular messages shown on a heartbeat, keyed by the time they were shown (epoch
 * milliseconds as text). They count as showing while the notification panel is collapsed.
 */
public class HeartBeatMessages implements CircularMessageProvider {

    public static final HeartBeatMessages INSTANCE = new HeartBeatMessages();

    public final Map<String, CircularMessage> messages = new LinkedHashMap<>();
    public volatile boolean panelCollapsed = true;

    public static HeartBeatMessages getInstance() {
        return INSTANCE;
    }

    public synchronized void addMessage(CircularMessage message) {
        long time = System.currentTimeMillis();
        while (messages.containsKey(String.valueOf(time))) {
            time++;
        }
        messages.put(String.valueOf(time), message);
    }

    public synchronized boolean hasPendingMessages() {
        return !messages.isEmpty();
    }

    public void setPanelCollapsed(boolean collapsed) {
        this.panelCollapsed = collapsed;
    }

    public boolean isShowing() {
        return panelCollapsed && hasPendingMessages();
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
