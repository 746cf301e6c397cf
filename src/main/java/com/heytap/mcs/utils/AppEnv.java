/*
 * Fills two static fields from the package manager, so callers must run init first, since both
 * stay null before it.
 */
package com.heytap.mcs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.heytap.mcs.log.Logger;

/**
 * The running app's package and version, read once at startup.
 */
public class AppEnv {
    public static String packageName;
    public static String versionName;

    public static void init(Context context) {
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (Exception e) {
            // If the lookup fails, packageName is already set but versionName stays null.
            Logger.logException(e);
        }
    }
}
