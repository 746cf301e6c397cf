/*
 * On the user-unlocked broadcast, calls the application object's onUserUnlocked(); other actions
 * are only logged.
 */
package com.heytap.mcs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.heytap.mcs.McsApplication;
import com.heytap.mcs.log.Logger;

public class UnlockReceiver extends BroadcastReceiver {
    private static final String TAG = "UnlockReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "action:" + intent.getAction());
        // Casts the application context to McsApplication, so a context of any other type throws
        // ClassCastException.
        if (Intent.ACTION_USER_UNLOCKED.equals(intent.getAction())) {
            ((McsApplication) McsApplication.getAppContext()).onUserUnlocked();
        }
    }


}
