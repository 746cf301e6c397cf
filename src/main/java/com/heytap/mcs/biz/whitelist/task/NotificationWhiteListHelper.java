/*
 * Static helpers that read package and process state: the running package set, a package's uid,
 * and its notification-enabled state as 1, 0 or 9, for one package or an array of them.
 */
package com.heytap.mcs.biz.whitelist.task;

import android.app.ActivityManager;
import android.content.Context;
import android.util.ArraySet;

import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListBean;

import app.log.McsLog;
import app.notification.IntLogHelper;
import notification.api.NotificationManagerApi;
import packageutil.PackageUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationWhiteListHelper {

    public static final String TAG = "b";

    /**
     * A null process list gives an empty set. Packages shared by several processes appear once
     * because the set drops duplicates.
     */
    public static ArraySet<String> getRunningPackages(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningProcessList =
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        ArraySet<String> runingPackages = new ArraySet<>();
        if (runningProcessList == null) {
            return runingPackages;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningProcessList) {
            Collections.addAll(runingPackages, runningAppProcessInfo.pkgList);
        }
        return runingPackages;
    }

    public static int getPackageUid(Context context, NotificationWhiteListBean bean) {
        return PackageUtils.getUidOf(context.getApplicationContext(), bean.getPackageName());
    }


    /**
     * Null or empty input gives null rather than an empty map; repeated package names collapse
     * into one key.
     */
    public static Map<String, String> getPermissionStates(Context context, String[] packagesName) {
        if (packagesName != null && packagesName.length != 0) {
            HashMap<String, String> valuesFromPkgs = new HashMap<>();
            for (int i = 0; i < packagesName.length; ++i) {
                String pkg = packagesName[i];
                valuesFromPkgs.put(pkg, String.valueOf(getPermissionState(context, pkg)));
            }
            return valuesFromPkgs;
        } else {
            return null;
        }
    }

    /**
     * Returns 1 when notifications are enabled and 0 when disabled. It stays at 9 when the uid
     * lookup or the API call throws anything, since Throwable is caught.
     */
    public static int getPermissionState(Context context, String packagesName) {
        int permissionState = 9;
        try {
            boolean result = NotificationManagerApi.isNotificationEnabled(packagesName, PackageUtils.getUidOf(context.getApplicationContext(), packagesName));
            permissionState = result ? 1 : 0;
        } catch (Throwable ignored) {
        }
        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("updateNotificationWhiteListPermissionIfNeeded: ", permissionState, TAG);
        }
        return permissionState;
    }

    /**
     * The result array is parallel to the input: the state at index i belongs to packagesName[i].
     * Null or empty input gives null.
     */
    public static String[] getPermissionStateStrings(Context context, String[] packagesName) {
        if (packagesName != null && packagesName.length != 0) {
            String[] permissionStates = new String[packagesName.length];
            for (int i = 0; i < packagesName.length; ++i) {
                permissionStates[i] = String.valueOf(getPermissionState(context, packagesName[i]));
            }
            return permissionStates;
        } else {
            return null;
        }
    }

    /**
     * A uid of -1 from PackageUtils counts as not installed; with logging on, the uid is looked up
     * twice.
     */
    public static boolean hasApplicationInfo(Context context, NotificationWhiteListBean bean) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "hasApplicationInfo: " + getPackageUid(context.getApplicationContext(), bean));
        }
        return -1 != getPackageUid(context.getApplicationContext(), bean);
    }

}
