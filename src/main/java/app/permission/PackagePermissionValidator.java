/*
 * Checks whether the process behind the current Binder call owns a given package name. It compares
 * Binder.getCallingUid() with the UID that PackageManager reports for that package. Null
 * arguments, an unknown package or a UID mismatch all give false.
 */
package app.permission;

import android.content.pm.PackageManager;
import android.os.Binder;

import app.log.McsLog;

/**
 * @Descrip 包名UID校验工具类
 */
public class PackagePermissionValidator {
    
    public static final String TAG = "PackagePermissionValidator";

    /**
     * A package UID equal to this value never counts as a match, even when the caller's UID is the
     * same.
     */
    public static final int INVALID_UID = -1280;
    /**
     * 验证调用者的UID和传入的包名是否匹配
     *
     * @param packageManager PackageManager对象
     * @param targetPackage  目标包名
     * @return true-UID匹配，false-UID不匹配
     */
    public static boolean validateCallerPackage(android.content.pm.PackageManager packageManager, String targetPackage) {
        if (null == packageManager || null == targetPackage) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "validateCallerPackage: invalid params");
            }
            return false;
        }

        // Outside a Binder transaction this returns the current process's own UID, so a local
        // caller matches only its own package.
        int callingUid = Binder.getCallingUid();
        try {
            // 获取传入包名对应的UID
            int packageUid = packageManager.getPackageUid(targetPackage, 0);
            // 比较UID是否匹配
            boolean isMatch = (packageUid != INVALID_UID) && (packageUid == callingUid);
            
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "validateCallerPackage: callingUid=" + callingUid
                        + ", packageUid=" + packageUid + ", targetPackage=" + targetPackage + ", matched=" + isMatch);
            }
            
            return isMatch;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "validateCallerPackage: package not found: " + targetPackage);
            }
            return false;
        }
    }
}
