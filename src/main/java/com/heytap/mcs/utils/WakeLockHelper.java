package com.heytap.mcs.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * One partial wake lock held while the service handles an intent; it times out after a minute if
 * never released.
 */
public class WakeLockHelper {
    private static PowerManager.WakeLock wakeLock;

    public static synchronized void acquire(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return;
            }
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mcs:service");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(60 * 1000L);
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
