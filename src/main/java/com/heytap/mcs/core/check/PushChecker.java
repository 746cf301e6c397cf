package com.heytap.mcs.core.check;

import android.content.Context;
import android.provider.Settings;

import com.heytap.mcs.CrashGuard;
import com.heytap.mcs.state.StateManager;

/**
 * Push may start once the device is set up (provisioned), the connection is enabled and the crash
 * strategy allows it.
 */
public class PushChecker {

    public static boolean canStart(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) == 1
                && StateManager.getInstance().isEnabled()
                && CrashGuard.isEnabled(context);
    }
}
