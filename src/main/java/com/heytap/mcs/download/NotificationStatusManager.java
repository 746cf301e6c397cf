/*
 * Keeps an in-memory map from a global id string to a notification status, shared through a single
 * instance created in the nested holder class. Reads fall back to NONE for ids never stored, and
 * writes replace any earlier status.
 */
package com.heytap.mcs.download;

import java.util.HashMap;
import java.util.Map;

public class NotificationStatusManager {
    public enum NotificationStatus {
        NONE,
        NO_NEED_SHOW
    }
    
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
     * Returns NONE for an unknown id, for a null id (HashMap accepts null keys) and for an id
     * stored with a null status, so callers never receive null.
     */
    public NotificationStatus getStatus(String globalId) {
        NotificationStatus result;
        NotificationStatus notificationStatus = statuses.get(globalId);
        if (notificationStatus == null) {
            result = NotificationStatus.NONE;
        } else {
            result = notificationStatus;
        }
        return result;
    }
    
    public void setStatus(String globalId, NotificationStatus notificationStatus) {
        statuses.put(globalId, notificationStatus);
    }
}
