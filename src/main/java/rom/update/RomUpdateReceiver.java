/*
 * Listens for the ROM config update broadcast and reacts only when its string list extra names the
 * notification config list. In that case it queues a RefreshRunnable on a background executor. The
 * runnable calls refresh, which asks the message service to refresh permissions. The tag and keys
 * repeat the values held in RomConfigListManager.
 */
package rom.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.McsLog;
import app.push.dispatch2.MessageServiceProvider;
import com.heytap.mcs.utils.ThreadUtils;

import java.util.ArrayList;

public class RomUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "RusConfigListManager";
    private static final String CONFIG_KEY_NOTIFICATION = "sys_notificationmanager_config_list";
    private static final String EXTRA_CONFIG_LIST = "ROM_UPDATE_CONFIG_LIST";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            ArrayList<String> configKeys = intent.getStringArrayListExtra(EXTRA_CONFIG_LIST);
            // A null extra or a list without the notification key is ignored silently.
            if (configKeys != null && configKeys.contains(CONFIG_KEY_NOTIFICATION)) {
                if (McsLog.isLogEnabled()) {
                    McsLog.d(TAG, "onReceive sys_notificationmanager_config_list");
                }
                // The refresh runs off the broadcast thread, so onReceive returns at once.
                ThreadUtils.executeFixed(new RefreshRunnable());
            }
        }
    }

    public static void refresh() {
        refreshMessageConfig();
    }

    public static void refreshMessageConfig() {
        MessageServiceProvider.getMessageService().onPermissionRefresh();
    }
}
