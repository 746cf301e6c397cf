/*
 * Finds the packages that request the alert-window app-op permission, reads the app-op mode of
 * each available package, and reports the results in batches of up to 1000 to the statistics
 * service. queryPermissions drives the flow. queryAlertWindowGrants builds the full list through
 * the package manager binder and AppOpsManager, and reportPermissions serialises one batch to JSON
 * and uploads it under type 1. The mode check uses either a reflective call or a direct call
 * depending on SDK level, and isAllowedMode turns the raw mode into a granted flag. Query failures
 * are logged, not thrown.
 */
package permission.strategy;

import android.app.AppGlobals;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.log.McsLog;
import app.notification.stat.SwitchJsonConverter;
import com.heytap.mcs.addition.permissionstatistic.PermissionType;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.utils.PackageUidUtils;
import permission.model.PermissionInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗权限策略
 * 用于查询应用SYSTEM_ALERT_WINDOW权限（如浮动窗口权限）状态
 * 兼容不同SDK版本的AppOps权限检查
 */
public class AlertWindowStrategy implements PermissionStrategy {
    public static final String TAG = "AlertWindowStrategy";

    /**
     * 允许模式（包含前台权限）
     */
    public static final int MODE_ALLOWED = 0;
    /**
     * Together with MODE_ALLOWED, these are the only raw app-op modes isAllowedMode counts as
     * granted. Any other value, including the -1 that the reflective check returns on failure, is
     * reported as not allowed.
     */
    public static final int MODE_FOREGROUND = 4;

    /**
     * 悬浮窗权限名
     */
    public static final String SYSTEM_ALERT_WINDOW_PERMISSION = "android.permission.SYSTEM_ALERT_WINDOW";


    /**
     * 通过反射调用AppOpsManager.checkOpRawNoThrow方法（用于兼容高版本API）
     */
    public final int checkOpRawNoThrowViaReflection(String op, int uid, String packageName, AppOpsManager appOpsManager) {
        // Looks up the four-argument checkOpRawNoThrow on every call and passes null as the last
        // argument. Every exception from the lookup, the access or the invoked method is caught,
        // so callers get -1 instead of an exception.
        try {
            Class<?> appOpsManagerClass = Class.forName("android.app.AppOpsManager");
            Method method = appOpsManagerClass.getMethod("checkOpRawNoThrow", String.class, int.class, String.class, String.class);
            return (Integer) method.invoke(appOpsManager, op, uid, packageName, null);
        } catch (ClassNotFoundException e) {
            if (McsLog.isLogEnabled()) e.printStackTrace();
        } catch (NoSuchMethodException e) {
            if (McsLog.isLogEnabled()) e.printStackTrace();
        } catch (IllegalAccessException e) {
            if (McsLog.isLogEnabled()) e.printStackTrace();
        } catch (InvocationTargetException e) {
            if (McsLog.isLogEnabled()) e.printStackTrace();
        } catch (Throwable e) {
            if (McsLog.isLogEnabled()) e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void queryPermissions(Context context, List<String> packageNames) {
        // 1. 查询悬浮窗权限信息（通过权限管理服务）
        List<PermissionInfo> queryResult = queryAlertWindowGrants(context);
        // Splits the result into sublists of at most 1000 entries and reports each one separately.
        // For example, 2500 entries give three uploads covering indexes 0–999, 1000–1999 and
        // 2000–2499. An empty result skips the loop, so nothing is reported or logged here.
        int UPLOAD_LIST_SIZE = 1000;
        int size = queryResult.size();
        int fromIndex;
        int toIndex;
        for (fromIndex = 0; fromIndex < size; fromIndex = toIndex) {
            toIndex = fromIndex + UPLOAD_LIST_SIZE;
            reportPermissions(context, queryResult.subList(fromIndex, Math.min(toIndex, size)));
        }
    }

    public static boolean isAllowedMode(int mode) {
        return mode == AlertWindowStrategy.MODE_ALLOWED || mode == AlertWindowStrategy.MODE_FOREGROUND;
    }

    /**
     * 查询应用悬浮窗权限状态
     *
     * @param context 应用上下文
     * @return 包含悬浮窗权限信息的列表
     */
    public final List<PermissionInfo> queryAlertWindowGrants(Context context) {
        if (McsLog.isLogOrHLogEnabled()) McsLog.debugLogTagged(TAG, "queryAlertWindowPermission: START");
        // Entries are added as each package is checked, so if an exception interrupts the loop the
        // caller still gets the entries collected so far rather than an empty list.
        List<PermissionInfo> alertWindowPermissionInfos = new ArrayList<>();
        try {
            IPackageManager packageManager = AppGlobals.getPackageManager();
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Without the package manager binder, the method returns the empty list before any
            // reflective lookup.
            if (packageManager == null) return alertWindowPermissionInfos;

            // 2. 通过反射获取拥有悬浮窗权限的应用包名列表
            Class<?> packageManagerClass = Class.forName("android.content.pm.IPackageManager");
            // getAppOpPermissionPackages is called reflectively with 0 as its int argument. A null
            // or empty array only logs a warning and leaves the list empty.
            Method method = packageManagerClass.getMethod("getAppOpPermissionPackages", String.class, int.class);
            String[] packageList = (String[]) method.invoke(packageManager, SYSTEM_ALERT_WINDOW_PERMISSION, 0);
            if (packageList != null && packageList.length > 0) {
                context.getPackageManager();
                // The SDK level is read once before the loop. On level 36 and above, each mode
                // comes from checkOpRawNoThrowViaReflection; below that, unsafeCheckOpRawNoThrow
                // is called directly.
                boolean isHigherSdk = Build.VERSION.SDK_INT >= 36;
                for (String packageName : packageList) {
                    // Empty names are skipped, and packages reported as unavailable produce no
                    // entry at all, so the result can be shorter than packageList.
                    if (TextUtils.isEmpty(packageName)) continue;
                    boolean isPkgAvailable = packageManager.isPackageAvailable(packageName, 0);
                    if (isPkgAvailable) {
                        int uid = PackageUidUtils.getPackageUid(context, packageName);
                        int mode;
                        // 3. 根据SDK版本选择权限检查方式
                        if (isHigherSdk) {
                            mode = checkOpRawNoThrowViaReflection("android:system_alert_window", uid, packageName, appOpsManager);
                        } else {
                            mode = appOpsManager.unsafeCheckOpRawNoThrow("android:system_alert_window", uid, packageName);
                        }
                        // Only the allowed flag is derived from the mode; the last constructor
                        // argument is always false for this permission type.
                        PermissionInfo info = new PermissionInfo(PermissionType.AlertWindow, packageName, isAllowedMode(mode), false);
                        alertWindowPermissionInfos.add(info);
                    }
                }
            } else {
                McsLog.warnTagged(TAG, "No package names found for alert window permission");
            }
            if (McsLog.isLogEnabled())
                McsLog.debugTagged(TAG, "queryAlertWindowPermission: END \n" + alertWindowPermissionInfos.toString());
        } catch (ClassNotFoundException |
                 NoSuchMethodException |
                 IllegalAccessException |
                 InvocationTargetException e) {
            // Reflection failures, security exceptions and any other throwable are only logged,
            // and only when logging is enabled. The partially filled list is still returned.
            if (McsLog.isLogEnabled()) McsLog.errorTagged(TAG, "queryAlertWindowPermission: revoke error" + e);
        } catch (SecurityException se) {
            if (McsLog.isLogEnabled()) McsLog.errorTagged(TAG, "queryAlertWindowPermission: security error" + se);
        } catch (Throwable e) {
            if (McsLog.isLogEnabled()) McsLog.errorTagged(TAG, "queryAlertWindowPermission: error" + e);
        }
        return alertWindowPermissionInfos;
    }

    /**
     * Only logs a warning when the batch is null or empty. Otherwise the whole batch goes out as
     * one JSON upload, and any exception from conversion or upload reaches the caller.
     */
    public final void reportPermissions(Context context, List<PermissionInfo> queryResult) {
        // 4. 上报权限结果（若有数据）
        if (queryResult != null && !queryResult.isEmpty()) {
            String jsonString = SwitchJsonConverter.toJson(queryResult, false);
            // 上报类型 1：悬浮窗权限
            OplusStatistics.onSysPermission(context, 1, jsonString);
        } else {
            if (McsLog.isLogOrHLogEnabled()) McsLog.warnLogTagged(TAG, "queryAlertWindowPermission: result is empty");
        }
    }
}
