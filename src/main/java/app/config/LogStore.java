package app.config;

import com.google.gson.reflect.TypeToken;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;
import com.heytap.mcs.utils.ListJsonUtils;

import java.util.ArrayList;
import java.util.List;

import notify.whitelist.WhiteListNotifier;

/**
 * The white-listed apps that were not installed when their notification config came: the monitor
 * watches their launches so that the config is fetched for them once they are there. The cloud
 * config caps how many are kept (the monitor number; 0 keeps all).
 */
public class LogStore extends MmkvWrapper {
    public static final String storeName = "mmkv_com.heytap.mcs.notification.white.list.monitor";
    public static final String whiteListKey = "not_installed_white_list_apps";
    public static final String monitorNumKey = "white_list_monitor_num";

    public LogStore() {
        super(storeName, 2);
    }

    public boolean hasWhiteList() {
        return contains(whiteListKey);
    }

    public synchronized List<String> getWhiteList() {
        List<String> apps = ListJsonUtils.fromJson(getStringData(whiteListKey, "[]"),
                new TypeToken<List<String>>() {}.getType());
        return apps == null ? new ArrayList<>() : apps;
    }

    public boolean isInWhiteList(String packageName) {
        return getWhiteList().contains(packageName);
    }

    /**
     * A launched app is installed now, so it leaves the list.
     */
    public synchronized void onWhiteListAppLaunched(String packageName) {
        List<String> apps = getWhiteList();
        if (apps.remove(packageName)) {
            setStringData(whiteListKey, ListJsonUtils.toJson(apps));
        }
    }

    /**
     * Adds the apps not yet listed, up to the monitor number, and tells the monitor to reload.
     */
    public synchronized void insertPackages(List<String> packages) {
        List<String> apps = getWhiteList();
        int max = getIntData(monitorNumKey, 0);
        for (String packageName : packages) {
            if (!apps.contains(packageName) && (max <= 0 || apps.size() < max)) {
                apps.add(packageName);
            }
        }
        setStringData(whiteListKey, ListJsonUtils.toJson(apps));
        WhiteListNotifier.notifyAppNotInstalledChange(BaseApplication.getAppContext());
    }

    /**
     * A new white list replaces the apps of the old one.
     */
    public void flush() {
        removeValueForKey(whiteListKey);
    }

    public void setWhiteListMonitorNum(int num) {
        setIntData(monitorNumKey, num);
    }
}
