/*
 * Listens for DeepThinker's startup broadcast and then has DeepThinkerManager register the fences
 * again.
 */
package com.heytap.mcs.addition.deepthinker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.heytap.mcs.utils.ThreadUtils;

import app.log.McsLog;

/**
 * DeepThinker's start: a restarted service has lost the fences, so they are registered again.
 */
public class DeepThinkerReceiver extends BroadcastReceiver {
    public static final String ACTION_STARTUP = "com.oplus.deepthinker.action.STARTUP";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent == null || !ACTION_STARTUP.equals(intent.getAction())) {
            return;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(DeepThinkerManager.TAG, "DeepThinker started, registering the fences again");
        }
        // registerFence is handed to ThreadUtils.executeFixed instead of running inside onReceive,
        // so the receiver returns without waiting for it.
        ThreadUtils.executeFixed(() -> DeepThinkerManager.getInstance().registerFence(true));
    }
}
