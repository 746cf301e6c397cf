/*
 * Looks up the Linux uid of an installed package, using the flags overload on newer Android
 * releases.
 */
package com.heytap.mcs.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.log.McsLog;

public class PackageUidUtils {

    public static int getPackageUid(Context context, String pkg) {
        // Stays 0 when the lookup throws, for example for a package that is not installed, so
        // callers get 0 rather than an exception.
        int uid = 0;
        try {
            // Android 13 (TIRAMISU) added the PackageInfoFlags overload; older releases take an
            // int flags argument.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                uid = context.getPackageManager().getPackageUid(pkg, 0);
            } else {
                uid = context.getPackageManager().getPackageUid(pkg, PackageManager.PackageInfoFlags.of(0));
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("com.heytap.mcs---","get uid exception:" + e);
            }
        }

        return uid;
    }
}
