/*
 * Static helpers that ask the package manager and the multi-app manager about packages: labels,
 * version codes and names, uids, target and meta-data SDK levels, and whether a package is
 * installed, enabled or present for a user. Most lookups catch their failure and return a fixed
 * fallback (null, 0, -1, an empty string or false) instead of throwing, so callers must check for
 * those values. This app's own version code and name are kept in static fields after the first
 * successful read. Several per-user checks depend on AppUidUtils.isSystemUid to choose between the
 * multi-app list and a plain lookup.
 */
package packageutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;

import app.launch.ErrorLog;
import app.launch.ExceptionLog;
import app.launch.PairLog;
import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;

import com.heytap.mcs.utils.AppUidUtils;
import com.heytap.mcs.utils.UserServiceUtils;
import com.oplus.multiapp.OplusMultiAppManager;

import service.api.ServiceAccessor;
import service.api.StringEventListener;

import java.util.ArrayList;
import java.util.List;

public class PackageHelper {
    public static final String TAG = "b";

    /**
     * Minimum meta-data sdkVersion that isSdkVersionSupported requires.
     */
    public static final int REQUIRED_SDK_VERSION = 3900;
    public static final int INVALID_VALUE = -1;
    public static final String META_SDK_VERSION_KEY = "sdkVersion";
    /**
     * -1 means not yet read; getCachedVersionCode fills it, and a failed read leaves -1 so the
     * next call tries again.
     */
    public static int cachedVersionCode = -1;
    public static String cachedVersionName;
    /**
     * Flags passed to getMultiAppList by isInMultiAppUser.
     */
    public static final int DEFAULT_FLAGS = 0;

    static {
        // Starting empty makes getCachedVersionName's isEmpty check treat the name as unread.
        cachedVersionName = "";
    }

    /**
     * Returns the notify helper's result for the two package names unchanged; no check is done
     * here.
     */
    public static boolean isSameApp(String pkgName, String protectedPkgName) {
        return OplusNotifyHelper.addBackgroundRestriction(pkgName, protectedPkgName);
    }

    /**
     * For a user id that isSystemUid accepts, the package counts only if it is on the multi-app
     * list; any other id returns true without a lookup. A null list or an absent package gives
     * false. Any throwable from the manager also gives false, after the event
     * "get_multi_app_list_failed" is sent to the string event listener when one is registered.
     */
    public static boolean isInMultiAppUser(String pkgName, int userId) {
        try {
            if (AppUidUtils.isSystemUid(userId)) {
                List<String> multiList = OplusMultiAppManager.getInstance().getMultiAppList(DEFAULT_FLAGS);
                if (multiList != null && multiList.contains(pkgName)) {
                    return true;
                }
                if (McsLog.isDebugEnabled()) {
                    McsLog.debugTagged(TAG, "check multi app fail");
                }
                return false;
            }
            return true;
        } catch (Throwable th) {
            if (McsLog.isDebugEnabled()) {
                McsLog.errorTaggedThrowable(TAG, th);
            }

            StringEventListener strEventListener = ServiceAccessor.getStringEventListener();
            if (strEventListener != null) {
                strEventListener.onEvent("get_multi_app_list_failed");
            }

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "check multi app fail");
            }
        }

        return false;
    }

    /**
     * Returns null for a null context, a null or empty package name, or a package the system
     * cannot find. CONTEXT_IGNORE_SECURITY has the context loaded regardless of security
     * restrictions.
     */
    public static Context createPackageContext(Context context, String pkgName) {
        if (context == null) {
            return null;
        } else if (TextUtils.isEmpty(pkgName)) {
            return null;
        } else {
            try {
                int contextFlags = Context.CONTEXT_IGNORE_SECURITY;
                return context.createPackageContext(pkgName, contextFlags);
            } catch (PackageManager.NameNotFoundException e) {
                if (McsLog.isDebugEnabled()) {
                    McsLog.debugTagged(TAG, "createPackageContext :" + e.getLocalizedMessage());
                }
                return null;
            }
        }
    }

    /**
     * For ids that isSystemUid accepts, the per-user context is built by reflection; other ids
     * fall back to createPackageContext for the current user. getDeclaredMethod searches only the
     * runtime class of context and not its superclasses, so a context class that does not declare
     * the method lands in the catch and returns null, as does any other reflection failure.
     */
    public static Context createPackageContextAsUser(Context context, String pkgName, int userId) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        if (!AppUidUtils.isSystemUid(userId)) {
            return createPackageContext(context, pkgName);
        }

        try {
            // The per-user variant is a hidden API, so it is reached by reflection
            Class<? extends Context> contextClass = context.getClass();
            int contextFlags = Context.CONTEXT_IGNORE_SECURITY;
            Object result = contextClass
                    .getDeclaredMethod("createPackageContextAsUser", String.class, int.class, UserHandle.class)
                    .invoke(context, pkgName, contextFlags, UserServiceUtils.createUserHandle(userId));
            return (Context) result;
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.debugTagged(TAG, "createPackageContext :" + e.getLocalizedMessage());
            }
            return null;
        }
    }

    /**
     * Combines the package's base uid with userId through AppUidUtils.composeUid; an unknown
     * package returns -1. Only NameNotFoundException is caught here, unlike the uid helpers
     * further down, which catch every Exception.
     */
    public static int getApkUid(Context context, String pkgName, int userId) {
        int apkUid = -1;

        PackageManager pm = context.getPackageManager();
        try {
            int packageInfoFlags = 0;
            ApplicationInfo pkgInfo = pm.getApplicationInfo(pkgName, packageInfoFlags);
            apkUid = AppUidUtils.composeUid(pkgInfo.uid, userId);
        } catch (PackageManager.NameNotFoundException e) {
            if (McsLog.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder();
                sb.append("getApkUid() : ").append(pkgName).append(" error happened :");
                sb.append(e.getLocalizedMessage());
                String msgInfo = sb.toString();
                McsLog.debugTagged(TAG, msgInfo);
            }
            return -1;
        }

        return apkUid;
    }

    /**
     * Flags of 0 request the default PackageInfo fields; the result is copied into a new
     * ArrayList, which callers may modify.
     */
    public static List<PackageInfo> getInstalledPackagesList(Context context) {
        PackageManager pm = context.getPackageManager();
        int nonInstrumentedOnlyFlag = 0;
        List<PackageInfo> result = pm.getInstalledPackages(nonInstrumentedOnlyFlag);
        return new ArrayList<>(result);
    }

    /**
     * Returns the package's label as text, or null if any step throws; the outcome is logged only
     * when debug logging is on.
     */
    public static String getAppNameOf(Context context, String pkgName) {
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
     * Reads targetSdkVersion from a context created for the package; any failure, including an
     * unknown package, returns 0, so 0 also stands for an error.
     */
    public static int getTargetSdkVersion(Context context, String pkgName) {
        try {
            int flags = Context.CONTEXT_IGNORE_SECURITY;
            Context targetContext = context.createPackageContext(pkgName, flags);
            if (targetContext != null) {
                ApplicationInfo pkgInfo = targetContext.getApplicationInfo();
                return pkgInfo.targetSdkVersion;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Always returns true; neither argument is read.
     */
    public static boolean isPackageAllowed(Context context, String packageName) {
        return true;
    }

    /**
     * Returns 0 when the package is missing or the lookup throws.
     */
    public static int getVersionCodeOfPkg(Context context, String packageName) {
        int versionCode = 0;
        int pkgInfoFlags = 0;
        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo packageInfo = pkgManager.getPackageInfo(packageName, pkgInfoFlags);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Same copy-into-ArrayList pattern as getInstalledPackagesList, but for ApplicationInfo
     * entries.
     */
    public static List<ApplicationInfo> getInstalledApplicationsList(Context context) {
        PackageManager pm = context.getPackageManager();
        int lookupFlags = 0;
        List<ApplicationInfo> result = pm.getInstalledApplications(lookupFlags);
        return new ArrayList<>(result);
    }

    // Keeps the original package when it is installed, else takes the last installed one from the list
    public static String findMultiAppPackage(Context context, String originalPkg, List<String> allowedPackages) {
        // A null or empty allow-list, a null context or an empty installed list all leave the
        // original package as the answer.
        if (allowedPackages == null || allowedPackages.size() <= 0) {
            return originalPkg;
        }

        if (context == null) {
            return originalPkg;
        }

        List<PackageInfo> installedPkgs = getInstalledPackagesList(context);
        if (installedPkgs.isEmpty()) {
            return originalPkg;
        }

        String foundPkg = null;
        // The scan stops as soon as the original package is seen; otherwise foundPkg is
        // overwritten on each match. Example: installed [x, y, z], allowed [x, z], original w
        // gives z.
        for (PackageInfo pkgInfo : installedPkgs) {
            if (pkgInfo == null) {
                continue;
            }

            if (pkgInfo.packageName.equals(originalPkg)) {
                return originalPkg;
            }

            if (allowedPackages.contains(pkgInfo.packageName)) {
                foundPkg = pkgInfo.packageName;
            }
        }

        if (!TextUtils.isEmpty(foundPkg)) {
            return foundPkg;
        }
        return originalPkg;
    }

    /**
     * GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept; any failure
     * returns -1.
     */
    public static int getUidOfPkg(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            int packageInfoFlags = PackageManager.GET_UNINSTALLED_PACKAGES;
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, packageInfoFlags);
            return ai.uid;
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Like getUidOfPkg, but it composes the base uid with userId; any exception yields -1.
     */
    public static int getUidForUser(Context context, String packageName, int userId) {
        PackageManager pm = context.getPackageManager();
        try {
            int flags = PackageManager.GET_UNINSTALLED_PACKAGES;
            ApplicationInfo ai = pm.getApplicationInfo(packageName, flags);
            int baseUid = ai.uid;
            return AppUidUtils.composeUid(baseUid, userId);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Reads this app's own versionCode once and caches it in the static field. If the read fails,
     * -1 is returned and the next call tries again.
     */
    public static int getCachedVersionCode(Context context) {
        if (cachedVersionCode != -1) {
            return cachedVersionCode;
        }
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = 0;
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
            cachedVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            ExceptionLog.logException( e, new StringBuilder().append("parseVersionCode").append("--Exception:") );
        }

        return cachedVersionCode;
    }

    /**
     * Same caching as getCachedVersionCode, with the empty string as the unread marker. A null
     * versionName is stored and returned, and is read again on the next call.
     */
    public static String getCachedVersionName(Context context) {
        if (!TextUtils.isEmpty(cachedVersionName)) {
            return cachedVersionName;
        }
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = 0;
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
            cachedVersionName = packageInfo.versionName;
        } catch (Exception e) {
            ExceptionLog.logException( e, new StringBuilder().append("parseVersionCode").append("--Exception:") );
        }
        return cachedVersionName;
    }

    /**
     * Returns "" when the lookup fails, but returns null for a package that declares no version
     * name.
     */
    public static String getVersionNameOfPkg(Context context, String packageName) {
        String versionName = "";
        int pkgInfoFlags = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, pkgInfoFlags);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            ExceptionLog.logException( e, new StringBuilder().append("parseVersionCode").append("--Exception:") );
        }

        return versionName;
    }

    /**
     * Unlike isInMultiAppUser, this neither checks a user id nor catches exceptions from the
     * manager.
     */
    public static boolean isInMultiAppList(String packageName) {
        int defaultFlags = 0;
        OplusMultiAppManager multiAppManager = OplusMultiAppManager.getInstance();
        List<String> multiAppList = multiAppManager.getMultiAppList(defaultFlags);
        return multiAppList != null && multiAppList.contains(packageName);
    }

    /**
     * Returns the notify helper's result for the package unchanged.
     */
    public static boolean isTargetPackage(String packageName) {
        return OplusNotifyHelper.isAppForeground(packageName);
    }

    /**
     * With checkEnabled set, the answer is the package's enabled flag; without it, a found package
     * is passed to isInMultiAppUser for userId. Any exception, such as an unknown package, gives
     * false. Example: checkEnabled false with an id that isSystemUid rejects returns true once the
     * package is found.
     */
    public static boolean isEnabledInstalled(Context context, String pkgName, int userId, boolean checkEnabled) {
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            int defaultFlags = PackageManager.GET_UNINSTALLED_PACKAGES;
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, defaultFlags);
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

                        if (pkgInfo.applicationInfo.enabled) {
                            result = true;
                        }
                    } else {
                        result = isInMultiAppUser(pkgName, userId);
                    }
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
     * Forwards to isEnabledInstalled unchanged.
     */
    public static boolean isEnabledInstalledCheck(Context context, String packageName, int userId, boolean checkEnabled) {
        return isEnabledInstalled(context, packageName, userId, checkEnabled);
    }

    public static boolean isAllowedPackage(Context context, String packageName) {
        return false;
    }

    /**
     * Reads the integer sdkVersion meta-data entry and accepts values of at least 2210, so 2209
     * gives false and 2210 true. A package without a meta-data bundle throws inside the try and
     * gives false; a missing key reads as 0.
     */
    public static boolean isSdkVersionMetaSupported(Context context, String appId) {
        int lookupFlags = PackageManager.GET_META_DATA;
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(appId, lookupFlags);
            Bundle metaData = appInfo.metaData;
            int supportedSdkVersion = metaData.getInt("sdkVersion");
            result = supportedSdkVersion >= 2210;
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("isExistAndEnabledByPkgName:" + e.getLocalizedMessage());
            }
        }

        return result;
    }

    /**
     * Same meta-data read as above, but with explicit null checks and a caller-supplied threshold.
     * A missing key reads as 0, so it passes only when requiredVersion is 0 or less.
     */
    public static boolean isSdkVersionAtLeast(Context context, String appPackageName, int requiredVersion) {
        int lookupFlags = PackageManager.GET_META_DATA;
        boolean isSupported = false;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(appPackageName, lookupFlags);
            if (appInfo != null) {
                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    int targetSdkVersion = metaData.getInt(META_SDK_VERSION_KEY);
                    if (McsLog.isDebugEnabled()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(appPackageName).append(" integrated sdkVersion:").append(targetSdkVersion);
                        sb.append(", versionCode:").append(requiredVersion);
                        String logMsg = sb.toString();
                        McsLog.debugTagged(TAG, logMsg);
                    }

                    isSupported = targetSdkVersion >= requiredVersion;
                }
            }
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                ErrorLog.logError("isSdkVersionSupport e:", e);
            }
        }

        return isSupported;
    }

    /**
     * Example: a package declaring sdkVersion 3900 passes, and 3899 does not.
     */
    public static boolean isSdkVersionSupported(Context context, String targetPackage) {
        return isSdkVersionAtLeast(context, targetPackage, REQUIRED_SDK_VERSION);
    }

    /**
     * Strict comparison on the cached own version code: 1014 passes and 1013 does not; a failed
     * read gives -1 and therefore false.
     */
    public static boolean isVersionAbove1013(Context context) {
        int currentVersionCode = getCachedVersionCode(context);
        return currentVersionCode > 1013;
    }
}
