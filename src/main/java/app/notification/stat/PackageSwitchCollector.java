/*
 * Builds the list of installed packages whose system permissions should be queried and passes it
 * to a fixed set of permission strategies. Non-system apps are kept, while system apps are kept
 * only if they appear in the configured system app list from SystemPermissionMmkvManager.
 * collectSwitches computes the list once and hands it to each strategy in the order they were
 * added.
 */
package app.notification.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import packageutil.PackageHelper;

import permission.strategy.AlertWindowStrategy;
import permission.strategy.AutoAndAssStrategy;
import permission.strategy.DozeStrategy;
import permission.strategy.KillOrProtectStrategy;
import permission.strategy.LockAppStrategy;
import permission.strategy.PermissionStrategy;

/**
 * 系统权限信息统计以及上报
 */
public class PackageSwitchCollector {

    /**
     * Filled once in the constructor; the order of the adds is the order in which collectSwitches
     * queries the strategies.
     */
    public final List<PermissionStrategy> collectors;

    // 静态内部类单例
    public static final class PackageSwitchHolder {
        public static final PackageSwitchCollector instance = new PackageSwitchCollector();

        public static PackageSwitchCollector getInstance() {
            return instance;
        }
    }

    public static PackageSwitchCollector getInstance() {
        return PackageSwitchHolder.getInstance();
    }


    public PackageSwitchCollector() {
        collectors = new ArrayList<>();
        collectors.add(new KillOrProtectStrategy());
        collectors.add(new LockAppStrategy());
        collectors.add(new DozeStrategy());
        collectors.add(new AutoAndAssStrategy());
        collectors.add(new AlertWindowStrategy());
    }



    /**
     * 获取需要配置的应用包名
     *
     * @return 需要配置的应用包名
     */
    public final Set<String> getConfiguredPackages() {
        // 系统配置系统应用列表
        return new HashSet<>(SystemPermissionMmkvManager.InstanceHolder.getInstance().getSysApps());
    }

    /**
     * 获取过滤后的包名列表
     *
     * @param context 上下文
     * @return 过滤后的包名列表
     */
    public final List<String> getFilteredPackageNames(Context context) {
        // 获取已安装应用列表
        List<ApplicationInfo> packageInfos = PackageHelper.getInstalledApplicationsList(context);

        // A null or empty installed list gives an empty mutable list, so callers can test isEmpty
        // without a null check.
        if (packageInfos == null || packageInfos.isEmpty()) {
            return new ArrayList<>();
        }

        List<String> packageNames = new ArrayList<>();
        for (ApplicationInfo packageInfo : packageInfos) {
            if (packageInfo == null) {
                continue;
            }
            // System apps outside the configured set are skipped. A listed system app is kept, an
            // unlisted one is dropped, and an app without the system flag is kept regardless.
            if (isSystemFlagSet(packageInfo.flags) && !isConfiguredPackage(packageInfo.packageName)) {
                continue;
            }
            packageNames.add(packageInfo.packageName);
        }
        // Removes null or empty names that got through the loop, since the flag check never looks
        // at the name.
        packageNames.removeIf(new EmptyStringFilter());
        return packageNames;
    }

    public final boolean isConfiguredPackage(String packageName) {
        // Each call copies the stored system app list into a new set, so getFilteredPackageNames
        // rebuilds it once per system app.
        Set<String> configuredPackages = getConfiguredPackages();
        return configuredPackages.contains(packageName);

    }

    public final boolean isSystemFlagSet(int flags) {
        // Tests only the FLAG_SYSTEM bit.
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }


    public void collectSwitches(Context context) {
        // With no context or no strategies there is nothing to query, so the installed list is
        // never read.
        if (context == null || collectors == null || collectors.isEmpty()) {
            return;
        }
        // 获取过滤后的包名
        List<String> packageNames = getFilteredPackageNames(context);
        if (packageNames.isEmpty()) {
            return;
        }

        for (PermissionStrategy collector : collectors) {
            if (collector == null) {
                continue;
            }
            // All strategies receive this one list object.
            collector.queryPermissions(context, packageNames);
        }

    }

}
