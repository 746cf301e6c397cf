package com.heytap.mcs.utils;

import android.app.AppGlobals;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.heytap.mcs.core.McsCore;
import com.heytap.mcs.longconnector.core.LongConnection;

/**
 * Watches the default network: when one becomes available the long connection is checked, so a
 * connection lost with the old network comes back.
 */
public class NetworkUtil {
    private static boolean registered;

    /**
     * FCM reaches this device only where Google Play services are installed.
     */
    public static boolean isFcmSupported(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static synchronized void init() {
        Context context = AppGlobals.getInitialApplication();
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || registered) {
            return;
        }
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                LongConnection connection = McsCore.getInstance().getConnection();
                if (connection != null) {
                    connection.check();
                }
            }
        });
        registered = true;
    }
}
