/*
 * Keeps one notification status per string key in a single shared instance. The instance is built
 * when InstanceHolder is first loaded, and both getInstance methods return it. Reads and writes go
 * straight to a plain HashMap with no locking.
 */
package com.heytap.mcs.download;

import java.util.HashMap;
import java.util.Map;

public class NotificationStatusManager {
    public enum NotificationStatus {
        NONE,
        NO_NEED_SHOW
    }
    
    /**
     * Keys that were never set, and keys mapped to null, both read back as NONE through getStatus.
     */
    public final Map<String, NotificationStatus> statuses = new HashMap<>();
    
    public static class InstanceHolder {
        public static final NotificationStatusManager instance = new NotificationStatusManager();

        public static NotificationStatusManager getInstance() {
            return instance;
        }
    }
    
    public static NotificationStatusManager getInstance() {
        return InstanceHolder.getInstance();
    }
    
    /**
     * Never returns null: a missing or null entry becomes NONE.
     */
    public NotificationStatus getStatus(String str) {
        NotificationStatus notificationStatus2;
        NotificationStatus notificationStatus = statuses.get(str);
        if (notificationStatus == null) {
            notificationStatus2 = NotificationStatus.NONE;
        } else {
            notificationStatus2 = notificationStatus;
        }
        return notificationStatus2;
    }
    
    public void setStatus(String str, NotificationStatus notificationStatus) {
        statuses.put(str, notificationStatus);
    }
}
