/*
 * Declares a static callback taking a context, the cleared status bar notification and a reason.
 */
package app.push.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;

public class NotificationTracker {
    public static void onNotificationCleared(Context context, StatusBarNotification statusBarNotification, String reason) {
    }
}
