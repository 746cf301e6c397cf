/*
 * Static package-manager lookups for a package's label, version code and name, uid, installed and
 * enabled state, and meta-data SDK level, plus the version of this app itself. Each single-package
 * lookup catches its exception and returns a fallback, so 0, -1, "" or null can mean a real value
 * or a failure. Nothing is cached, so every call asks the package manager again.
 */
package packageutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.launch.ExceptionLog;
import app.launch.PairLog;
import app.log.McsLog;

public class PackageUtils {
    public static final String TAG = "a";
    public static final int INVALID_VALUE = -1;

    /**
     * Copies the system's list into a new ArrayList, which callers may modify; no exception is
     * caught here.
     */
    public static List<PackageInfo> getInstalledPackagesList(Context context){
        PackageManager pm = context.getPackageManager();
        int nonInstrumentedOnlyFlag = 0;
        List<PackageInfo> result = pm.getInstalledPackages(nonInstrumentedOnlyFlag);
        return new ArrayList<>(result);
    }

    /**
     * Returns null when the package is missing.
     */
    public static String getAppName(Context context, String pkgName) {
        // Also null when any other step throws; the label's toString gives the text returned.
        String appName = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
            appName = pm.getApplicationLabel(ai).toString();
        } catch (Exception e) {
            ExceptionLog.logException( e, new StringBuilder().append("getAppName").append("--Exception:") );
        }
        if (McsLog.isDebugEnabled()) {
            PairLog.logPair("getAppName--appName:", appName);
        }
        return appName;
    }

    /**
     * Passes no flags, so only installed packages match; any failure returns 0.
     */
    public static int getVersionCodeOf(Context context, String packageName) {
        try {
            int includeUninstalledLog = 0;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, includeUninstalledLog);
            return packageInfo.versionCode;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept; any failure
     * returns -1.
     */
    public static int getUidOf(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            int flags = PackageManager.GET_UNINSTALLED_PACKAGES;
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, flags);
            return ai.uid;
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Reads this app's own version code on every call; it returns 0 on failure after logging the
     * exception.
     */
    public static int getCurrentVersionCode(Context context) {
        int versionCode = 0;
        int flags = 0;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, flags);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            ExceptionLog.logException( e, new StringBuilder().append("parseVersionCode").append("--Exception:") );
        }

        return versionCode;
    }

    /**
     * Returns "" on failure, but returns null if this app declares no version name.
     */
    public static String getCurrentVersionName(Context context) {
        String versionName = "";
        int flags = 0;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, flags);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            ExceptionLog.logException( e, new StringBuilder().append("parseVersionCode").append("--Exception:") );
        }

        return versionName;
    }

    /**
     * Same fallbacks as getCurrentVersionName, for another package.
     */
    public static String getVersionNameOf(Context context, String packageName) {
        String versionName = "";
        int flags = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, flags);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            ExceptionLog.logException( e, new StringBuilder().append("parseVersionCode").append("--Exception:") );
        }

        return versionName;
    }

    /**
     * True when the package, including one uninstalled with its data kept, has application info
     * and, if checkEnabled is set, is enabled. Any exception, such as an unknown package, gives
     * false. Example: a disabled package gives false with checkEnabled true and true with it
     * false.
     */
    public static boolean isInstalledAndEnabled(Context context, String packageName, boolean checkEnabled) {
        boolean result = false;
        try {
            int flags = PackageManager.GET_UNINSTALLED_PACKAGES;
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, flags);
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("isExistAndEnabledByPkgName:pkgInfo:" + pkgInfo);
            }

            if (pkgInfo != null) {
                if (McsLog.logEnabled) {
                    McsLog.debug("isExistAndEnabledByPkgName:pkgInfo.applicationInfo:" + pkgInfo.applicationInfo);
                }

                if (pkgInfo.applicationInfo != null) {
                    if (checkEnabled) {
                        if (McsLog.logEnabled) {
                            McsLog.debug("isExistAndEnabledByPkgName:pkgInfo.applicationInfo.enabled:" + pkgInfo.applicationInfo.enabled);
                        }

                        if (!pkgInfo.applicationInfo.enabled) {
                            return result;
                        }
                    }

                    result = true;
                }
            }
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("isExistAndEnabledByPkgName:" + e.getLocalizedMessage());
            }
        }

        return result;
    }

    /**
     * Forwards to isInstalledAndEnabled unchanged.
     */
    public static boolean isInstalledAndEnabledCheck(Context context, String packageName, boolean checkEnabled) {
        return isInstalledAndEnabled(context, packageName, checkEnabled);
    }

    /**
     * Accepts an sdkVersion meta-data value of at least 2210. A missing bundle throws inside the
     * try and gives false; a missing key reads as 0 and also gives false.
     */
    public static boolean isSdkIntegrated(Context context, String packageName) {
        boolean result = false;
        try {
            int lookupFlags = PackageManager.GET_META_DATA;
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, lookupFlags);
            Bundle metaData = appInfo.metaData;
            int SDK_INT = metaData.getInt("sdkVersion");
            result = SDK_INT >= 2210;
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("isExistAndEnabledByPkgName:" + e.getLocalizedMessage());
            }
        }

        return result;
    }

}
