/*
 * Asks the message service to initialise notification permission, but only while the permission
 * manager reports a first run.
 */
package app.task;

import com.heytap.mcs.addition.notifi.NotifiPermissionManager;

import app.push.dispatch2.MessageServiceProvider;

public class NotificationHelper {

    public static void syncNotification() {
        if (NotifiPermissionManager.getInstance().isFirstRun()) {
            MessageServiceProvider.getMessageService().initPermission();
        }
    }
}
