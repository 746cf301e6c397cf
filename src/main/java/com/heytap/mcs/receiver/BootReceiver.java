/*
 * Logs each received action and passes the context to the single BootStarter instance, which does
 * all start-up work.
 */
package com.heytap.mcs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.heytap.mcs.BootStarter;
import com.heytap.mcs.log.Logger;

public class BootReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Logger.log("BootReceiver", "action:" + intent.getAction());
        BootStarter.getInstance().start(context);
    }
}
