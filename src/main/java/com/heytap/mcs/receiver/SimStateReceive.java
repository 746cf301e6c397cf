/*
 * Broadcast receiver that declares the standard SIM state-changed action string. Its onReceive
 * body is empty, so delivered broadcasts cause no work.
 */
package com.heytap.mcs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SimStateReceive extends BroadcastReceiver {
    public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
