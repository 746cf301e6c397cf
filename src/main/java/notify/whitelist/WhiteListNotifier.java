/*
 * Sends a broadcast with the action "notify_white_list_app_not_installed_data_change". setPackage
 * limits it to the sender's own package, so only that app's components receive it. A debug line is
 * then logged when logging is on.
 */
package notify.whitelist;

import android.content.Context;
import android.content.Intent;

import app.log.McsLog;

public class WhiteListNotifier {

    public static void notifyAppNotInstalledChange(Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("notify_white_list_app_not_installed_data_change");
        context.sendBroadcast(intent);
        if (McsLog.isLogEnabled()) {
            McsLog.debug("notifyWhiteListAppNotInstalledDataChange");
        }
    }
}
