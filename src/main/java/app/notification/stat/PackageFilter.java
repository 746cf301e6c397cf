/*
 * Predicate that applies PushAppFilter.isAllowedByLists with two package sets fixed at
 * construction, so filterPushApps builds each set once rather than once per app.
 */
package app.notification.stat;

import android.content.pm.ApplicationInfo;

import java.util.Set;
import java.util.function.Predicate;

// 按关注系统应用列表与推送应用列表过滤应用
public final class PackageFilter implements Predicate<ApplicationInfo> {
    public final PushAppFilter checker;
    public final Set<String> systemFocusPackages;
    public final Set<String> pushPackages;

    public PackageFilter(PushAppFilter checker, Set<String> systemFocusPackages, Set<String> pushPackages) {
        this.checker = checker;
        this.systemFocusPackages = systemFocusPackages;
        this.pushPackages = pushPackages;
    }

    @Override
    public final boolean test(ApplicationInfo appInfo) {
        return checker.isAllowedByLists(appInfo, systemFocusPackages, pushPackages);
    }
}
