/*
 * Decides which installed apps count for the main-switch report and supplies the configured
 * package sets. getPushAppPackages finds apps that expose a service for any of three message
 * actions. filterPushApps keeps non-system apps, plus system apps that are push-capable or on the
 * focus system list, through PackageFilter, which calls back into isAllowedByLists. The three
 * package-set getters copy lists from FocusConfigStore into sets.
 */
package app.notification.stat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import app.launch.ErrorLog;
import app.log.McsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class PushAppFilter {


    /**
     * The three service actions that getPushAppPackages queries; an app that handles any one of
     * them counts as push-capable.
     */
    public static final String ACTION_MCS_MESSAGE =  "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE";
    public static final String ACTION_MSP_MESSAGE =  "com.heytap.msp.push.RECEIVE_MCS_MESSAGE";
    public static final String ACTION_COLOROS_MESSAGE =  "com.coloros.mcs.action.RECEIVE_MCS_MESSAGE";
    //  单例
    public static class PushAppFilterHolder {
        public static PushAppFilter instance = new PushAppFilter();
    }
    public static PushAppFilter getInstance() {
        return PushAppFilterHolder.instance;
    }

    /**
     * 查询有推送能力的应用包名列表
     */
    public final Set<String> getPushAppPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        Set<String> packageNames = new HashSet();
        ArrayList<ResolveInfo> resultList = new ArrayList();
        List<String> actions = Arrays.asList(new String[]{ACTION_MCS_MESSAGE, ACTION_MSP_MESSAGE, ACTION_COLOROS_MESSAGE});
        // One Intent is reused, with its action replaced before each query.
        Intent intent = new Intent();
        if (null == pm) {
            return packageNames;
        }
        // An exception ends the remaining queries but keeps the services already collected.
        try {
            for (String action : actions) {
                intent.setAction(action);
                List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    resultList.addAll(services);
                }
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ErrorLog.logError("getAllSupportPushApps: exception", e);
            }

        }
        // The set collapses an app that answers more than one action into a single name.
        for (ResolveInfo info : resultList) {
            if (null == info || null == info.serviceInfo) {
                continue;
            }
            packageNames.add(info.serviceInfo.packageName);
        }
        return packageNames;
    }

    /**
     * 查询关注应用包名列表
     */
    public Set<String> getFocusAppPackages() {
       // Copied into a set for lookups, so duplicate names in the stored list collapse.
       return new HashSet(FocusConfigStore.FocusConfigHolder.getInstance().getPackageList(FocusConfigStore.TYPE_FOCUS_APPS));
    }

    /**
     * 查询关注系统应用包名列表
     */
    public final Set<String> getFocusSystemAppPackages() {
        return new HashSet(FocusConfigStore.FocusConfigHolder.getInstance().getPackageList(FocusConfigStore.TYPE_FOCUS_SYSTEM_APPS));
    }

    /**
     * 查询普通应用包名列表
     */
    public Set<String> getNormalAppPackages() {
        return new HashSet(FocusConfigStore.FocusConfigHolder.getInstance().getPackageList(FocusConfigStore.TYPE_NORMAL_APPS));
    }

    /**
     * 过滤应用列表, 返回有效应用列表
     *
     * @return 有效应用列表
     */

    public List<ApplicationInfo> filterPushApps(Context context,List<ApplicationInfo> applicationInfos) {

            // Both sets are built once per call, not once per app.
            Set<String> systemFocusPackages = getFocusSystemAppPackages();
            Set<String> pushPackages = getPushAppPackages(context);

            return applicationInfos.stream()
                    .filter(new PackageFilter(this, systemFocusPackages, pushPackages))
                   .collect(Collectors.toList());

    }


    public final boolean isSystemFlagSet(int flags) {
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    // 辅助方法：核心判断逻辑
    public final boolean isAllowedByLists(
            ApplicationInfo appInfo,
            Set<String> systemFocusPackages,
            Set<String> pushPackages) {

        // Null apps and apps without a package name are rejected.
        if (appInfo == null || TextUtils.isEmpty(appInfo.packageName)) {
            return false;
        }

        String packageName = appInfo.packageName;
        boolean isSystemApp = isSystemFlagSet(appInfo.flags);
        boolean isSystemFocusApp = systemFocusPackages.contains(packageName);
        boolean isPushApp = pushPackages.contains(packageName);

        // Example: a system app in neither set is rejected, the same app with a push service is
        // kept, and any non-system app is kept.
        return isSystemFocusApp || isPushApp || !isSystemApp;
    }

}
