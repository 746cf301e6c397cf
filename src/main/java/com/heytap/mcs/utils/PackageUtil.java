package com.heytap.mcs.utils;

import com.heytap.mcs.log.Logger;

public class PackageUtil {

    /**
     * Notes in the log which package is about to reach which, before an intent goes to it.
     */
    public static void prepare(String fromPackage, String toPackage) {
        Logger.debug("PackageUtil", fromPackage + " -> " + toPackage);
    }

    public static int parseInt(String value) {
        return Integer.parseInt(value.trim());
    }

    public static long parseLong(String value) {
        return Long.parseLong(value.trim());
    }
}
