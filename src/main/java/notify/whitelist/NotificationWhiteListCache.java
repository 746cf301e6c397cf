/*
 * Persists a list of package names as one comma-joined string in a secure system setting under
 * CACHE_KEY. saveCache writes the string, getCache splits it back into a mutable list, and
 * clearCache overwrites it with an empty string. Each method catches and logs exceptions instead
 * of throwing them.
 */
package notify.whitelist;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.McsLog;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationWhiteListCache {
    public static final String CACHE_KEY = "COM_HEYTAP_MCS_NOTIFICATION_WHITE_LIST_SYSTEM_CACHE";
    public static final String TAG = "a";
    public static final int MAX_SIZE = 1000;

    /**
     * Returns the result of Settings.Secure.putString, or false if the write throws.
     */
    public static boolean clearCache(Context context) {
        try {
            return Settings.Secure.putString(context.getContentResolver(), CACHE_KEY, "");
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
            return false;
        }
    }

    /**
     * Returns null, not an empty list, when the setting is missing, empty or unreadable, so
     * callers must handle null. Example: the stored value "a,b" yields a list holding "a" and "b".
     */
    public static List<String> getCache(Context context) {
        try {
            String cacheStr = Settings.Secure.getString(context.getContentResolver(), CACHE_KEY);
            if (!TextUtils.isEmpty(cacheStr)) {
                String[] cacheArr = cacheStr.split(",");
                return new ArrayList<>(Arrays.asList(cacheArr));
            }
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        }
        return null;
    }

    public static void saveCache(Context context, List<String> list) {
        try {
            // Lists larger than MAX_SIZE are still saved in full; their size only increments a
            // counter.
            if (list.size() > MAX_SIZE) {
                RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.incrementCount("notification_white_list_package_excessive_size_count");
            }
            String cacheStr = String.join(",", list);
            Settings.Secure.putString(context.getContentResolver(), CACHE_KEY, cacheStr);
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        }
    }
}
