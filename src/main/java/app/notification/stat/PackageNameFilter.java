/*
 * Predicate that keeps apps with a non-empty package name. It reads packageName directly, so null
 * entries must be filtered out first.
 */
package app.notification.stat;

import android.content.pm.ApplicationInfo;

import java.util.function.Predicate;

// 过滤掉包名为空的应用
public final class PackageNameFilter implements Predicate<ApplicationInfo> {
    @Override
    public final boolean test(ApplicationInfo appInfo) {
        return NotificationSwitchReporter.isValidPackage(appInfo);
    }
}
