/*
 * Predicate that keeps only non-null ApplicationInfo entries. It runs before PackageNameFilter so
 * that filter never sees null.
 */
package app.notification.stat;

import android.content.pm.ApplicationInfo;

import java.util.Objects;
import java.util.function.Predicate;

// 过滤掉为空的应用
public final class NonNullAppFilter implements Predicate<ApplicationInfo> {
    @Override
    public final boolean test(ApplicationInfo appInfo) {
        return Objects.nonNull(appInfo);
    }
}
