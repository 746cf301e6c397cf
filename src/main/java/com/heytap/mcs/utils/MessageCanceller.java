package com.heytap.mcs.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Cancels the notification that a push message posted, by the message id it was posted under.
 */
public class MessageCanceller {
    private static final MessageCanceller INSTANCE = new MessageCanceller();
    private NotificationManager notificationManager;

    public static MessageCanceller getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancel(int messageId) {
        if (notificationManager != null) {
            notificationManager.cancel(messageId);
        }
    }
}
