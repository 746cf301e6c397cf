/*
 * Predicate that matches null or empty strings, used to drop blank package names.
 */
package app.notification.stat;

import android.text.TextUtils;

import java.util.function.Predicate;

// 匹配空字符串
public final class EmptyStringFilter implements Predicate<String> {
    @Override
    public final boolean test(String value) {
        return TextUtils.isEmpty(value);
    }
}
