package com.heytap.mcs.utils;

import android.os.SystemProperties;

/**
 * Facts about this device's install that change how MCS starts.
 */
public class AppPackageUtil {

    /**
     * With file-based encryption MCS may start before the user unlocks, so the startup check does
     * not hold it back.
     */
    public static boolean isExempt() {
        return "file".equals(SystemProperties.get("ro.crypto.type"));
    }
}
