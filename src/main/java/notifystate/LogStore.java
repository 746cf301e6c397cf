package notifystate;

import com.heytap.mcs.BaseApplication;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import notify.whitelist.WhiteListNotifier;

/**
 * The white-list packages that were not installed when their notification settings arrived. The
 * launch monitor watches them, and a launch hands the package to the settings task and drops it.
 * Every change is announced, so the monitor reloads the list.
 */
public class LogStore {
    public static final String KEY_PACKAGES = "not_installed_packages";
    public static final String KEY_MONITOR_NUM = "monitor_num";

    public final MMKV kv = MMKV.mmkvWithID("notification_white_list_not_installed");

    /**
     * Adds the packages while fewer than the cloud's monitor number are kept (0 keeps all).
     */
    public synchronized void insertPackages(List<String> packages) {
        Set<String> stored = new HashSet<>(getWhiteList());
        int max = kv.decodeInt(KEY_MONITOR_NUM, 0);
        boolean changed = false;
        if (packages != null) {
            for (String packageName : packages) {
                changed |= (max <= 0 || stored.size() < max) && stored.add(packageName);
            }
        }
        if (changed) {
            save(stored);
        }
    }

    public void setWhiteListMonitorNum(int num) {
        kv.encode(KEY_MONITOR_NUM, num);
    }

    public boolean hasWhiteList() {
        return kv.containsKey(KEY_PACKAGES);
    }

    public List<String> getWhiteList() {
        return new ArrayList<>(kv.decodeStringSet(KEY_PACKAGES, new HashSet<>()));
    }

    public boolean isInWhiteList(String packageName) {
        return getWhiteList().contains(packageName);
    }

    public synchronized void onWhiteListAppLaunched(String packageName) {
        Set<String> stored = new HashSet<>(getWhiteList());
        if (stored.remove(packageName)) {
            save(stored);
        }
    }

    public void flush() {
        kv.sync();
    }

    private void save(Set<String> packages) {
        kv.encode(KEY_PACKAGES, packages);
        WhiteListNotifier.notifyAppNotInstalledChange(BaseApplication.getAppContext());
    }
}
