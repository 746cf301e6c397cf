/*
 * Builds package-name sets, falling back to a built-in two-entry default when the input string or
 * list is null or empty.
 */
package app.notification;

import android.text.TextUtils;

import com.heytap.mcs.config.ola.bean.GlobalShowtimeWhitelistBean;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageWhitelist {
    public static final String SEPARATOR = ";";

    public static Set<String> parseWhitelist(String data) {
        if (TextUtils.isEmpty(data)) {
            data = "com.tencent.mm;com.tencent.mobileqq";
        }
        // Only the whole string is trimmed, so 'a; b' yields 'a' and ' b'; split drops trailing
        // empties, so 'a;b;' yields just a and b.
        String trimmed = data.trim();
        String[] parts = trimmed.split(SEPARATOR);
        return new HashSet<>(Arrays.asList(parts));
    }

    public static Set<String> fromBeanList(List<GlobalShowtimeWhitelistBean.WhitelistAppItem> list) {
        if (list == null || list.size() == 0) {
            String defaultWhitelist = "com.tencent.mm;com.tencent.mobileqq";
            String[] parts = defaultWhitelist.split(SEPARATOR);
            Set<String> hashSet = new HashSet<>(Arrays.asList(parts));
            return hashSet;
        }
        Set<String> result = new HashSet<>();
        // Names are collected as given, and duplicates collapse in the set.
        for (GlobalShowtimeWhitelistBean.WhitelistAppItem elem : list) {
            String appPackageName = elem.getAppPackageName();
            result.add(appPackageName);
        }
        return result;
    }
}
