/*
 * Watches the global tv_power_mode setting and, when it reads as normal, restarts push work in the
 * background under a wake lock. That work is client init, a connection start, high-priority
 * message processing and, with network access, a statistics upload and hash tasks. Non-normal
 * modes are only logged. The background sequence is skipped when the crash guard disallows
 * reporting or the application is not initialized.
 */
package app.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.agent.AgentManager;
import com.heytap.mcs.utils.ThreadUtils;

import app.common.StatisticsExceptionHandler;
import app.launch.DebugLog;
import app.launch.PairLog;
import app.log.McsLog;
import app.push.dispatch2.MessageManager;
import app.push.whitelist.ClientManager;
import app.network2.NetworkAccess;
import app.task.HashTaskManager;
import app.util.WakeupUtil;
import connect2.ConnectClient;

public class SettingsObserver extends ContentObserver {

    public final Context context;
    public final String defaultPowerMode = "NORMAL";

    public SettingsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        String newPowerMode = Settings.Global.getString(context.getContentResolver(), "tv_power_mode");
        if (McsLog.isLogEnabled()) PairLog.logPair("SettingsContentObserver onChange:", newPowerMode);
        // A missing or empty value counts as normal. The comparison ignores case, so "normal" and
        // "NORMAL" both pass, while any other mode returns early.
        boolean isNormal = TextUtils.isEmpty(newPowerMode) || defaultPowerMode.equalsIgnoreCase(newPowerMode);
        if (McsLog.logEnabled) DebugLog.logFlag("SettingsContentObserver isNormal", isNormal);
        if (!isNormal) return;
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                if (!StatisticsExceptionHandler.shouldReport()) {
                    McsLog.errorWithLineTag("McsReceiver-MCS is not in use due to crash many times !");
                    return;
                }
                if (!BaseApplication.isInitialized()) return;
                // The wake lock is held across init, connect, message processing and upload, and
                // is released after the last of these steps, or when one of them throws.
                WakeupUtil.acquireWakeLock(context.getApplicationContext());
                try {
                    ClientManager.getInstance().init();
                    ConnectClient.getInstance().startWithFlag(2);
                    MessageManager.getInstance().processHighPriorityMessages();
                    if (NetworkAccess.hasAccessAndNetwork(context)) {
                        // Only the upload and hash tasks depend on network access; init, connect
                        // and message processing run regardless.
                        AgentManager.getInstance().upload(context, 0L, "allAgent", 1);
                        HashTaskManager.getInstance().runTaskByType(1);
                    }
                } catch (Exception e) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug("McsReceiver--error:" + e);
                    }
                } finally {
                    WakeupUtil.releaseWakeLock();
                }
            }
        });
    }

}
