/*
 * Handles broadcast intents by first initialising the core on a background task, and then asking
 * the core to report statistics when the intent has the statistic action. The crash guard and the
 * application's initialised flag must both allow it before any work is done. A wake lock is taken
 * before the task is queued and released at the end of the task.
 */
package com.heytap.mcs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.heytap.mcs.CrashGuard;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.core.McsCore;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.utils.TaskExecutor;
import com.heytap.mcs.utils.WakeLockHelper;

public class McsActionReceiver extends BroadcastReceiver {
    public static final String MSG_RECEIVER_ACTION = "com.heytap.mcs.action.MCS_MSG_RECEIVER";
    public static final String STATISTIC_ACTION = "com.heytap.mcs.action.MCS_STATISTIC_MESSAGE";

    public void onReceive(final Context context, Intent intent) {
        // When the crash guard is off, the broadcast is only logged and dropped, and the core is
        // not touched.
        if (!CrashGuard.isEnabled(context)) {
            Logger.warn("McsReceiver-MCS is not in use due to crash many times !");
        } else if (intent != null && BaseApplication.isInitialized()) {
            final String action = intent.getAction();
            Logger.log("McsActionReceiver--action:" + action);
            WakeLockHelper.acquire(context.getApplicationContext());
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    McsCore.getInstance().init(context.getApplicationContext());
                    String receivedAction = action;
                    // A null action becomes an empty string so the comparison below cannot throw.
                    if (receivedAction == null) {
                        receivedAction = "";
                    }
                    // switch on the action string, only the statistic action is handled
                    if (((receivedAction.hashCode() == 958673193 && receivedAction.equals(STATISTIC_ACTION)) ? (byte) 0 : (byte) -1) == 0) {
                        McsCore.getInstance().reportStatistics();
                    }
                    WakeLockHelper.release();
                }
            });
        }
    }
}
