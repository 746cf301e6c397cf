/*
 * Registers one startup broadcast receiver per process: the synchronized null check keeps repeat
 * calls from registering a second instance, and only senders holding the given permission can
 * deliver to it.
 */
package com.heytap.mcs.addition.deepthinker;

import android.content.Context;
import android.content.IntentFilter;

public class DeepThinkerReceiverRegistrar {
    public static DeepThinkerReceiver receiver = null;

    public static synchronized void registerReceiver(Context context) {
        if (receiver == null) {
            receiver = new DeepThinkerReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DeepThinkerReceiver.ACTION_STARTUP);
            context.registerReceiver(receiver, intentFilter, "com.oplus.permission.safe.AI_APP", null);
        }
    }
}
