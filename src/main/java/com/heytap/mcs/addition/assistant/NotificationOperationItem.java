/*
 * Immutable record of an ADD or REMOVE operation on a notification record, keyed by the record's
 * key joined with its creation time.
 */
package com.heytap.mcs.addition.assistant;

import app.notification.NotificationRecord;

public class NotificationOperationItem {

    public enum NotificationOperation{
        ADD,REMOVE
    }

    public final NotificationOperation operation;
    public final NotificationRecord channelInfo;
    public final String key;

    public NotificationOperationItem(NotificationOperation operation, NotificationRecord info) {
        this.operation = operation;
        this.channelInfo = info;
        // The key is built by string concatenation, so the same record key posted at two creation
        // times gives two distinct item keys.
        this.key = info.key + info.creationTime;
    }
}
