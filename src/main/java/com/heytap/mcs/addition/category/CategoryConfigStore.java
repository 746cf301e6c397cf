/*
 * MMKV-backed store for the category channel config: apps JSON, channels JSON, version, OS range
 * and last suppression time. It is shared through a holder singleton. It also keeps an in-memory
 * map of each package's unlocals list, which loadChannelUnlocals rebuilds from the apps JSON while
 * holding lock.
 */
package com.heytap.mcs.addition.category;

import android.text.TextUtils;

import app.log.McsLog;
import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryConfigStore extends MmkvWrapper {
    public static final String STORE_NAME = "mmkv_com.heytap.mcs.category.config";

    public final Object lock = new Object();
    /**
     * getChannelUnlocalsMap returns this same instance, not a copy, so readers see later rebuilds.
     */
    public Map<String, List<String>> channelUnlocalsByPackage = new HashMap<>();

    public CategoryConfigStore() {
        super(STORE_NAME, 2);
    }

    public static class ConfigStoreHolder {
        public static final CategoryConfigStore INSTANCE = new CategoryConfigStore();
        public static CategoryConfigStore getInstance() {
            return INSTANCE;
        }
    }

    public static CategoryConfigStore getInstance() {
        return ConfigStoreHolder.getInstance();
    }

    public Map<String, List<String>> getChannelUnlocalsMap() {
        return channelUnlocalsByPackage;
    }
    
    /**
     * Clears the map first, so an empty or unparseable apps JSON leaves it empty. Only packages
     * with a non-empty unlocals list get an entry, and a later entry for the same package
     * overwrites an earlier one.
     */
    public void loadChannelUnlocals() {
        synchronized (lock) {
            channelUnlocalsByPackage.clear();
            String jsonAppInfoList = getStringData("cat_channel_config_apps", "");
            
            if (TextUtils.isEmpty(jsonAppInfoList)) {
                return;
            }
            
            List<AppInfo> appInfoList = AppInfoParser.parseAppInfoList(jsonAppInfoList);
            if (appInfoList == null || appInfoList.isEmpty()) {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.warnLog("needNotificationChannelDowngrade parseAndCreateCategoryChannels: appInfoList is null");
                }
                return;
            }
            
            for (AppInfo appInfo : appInfoList) {
                String packageName = appInfo.getPackageName();
                List<String> unlocals = appInfo.getUnlocals();
                if (unlocals != null && unlocals.size() > 0) {
                    channelUnlocalsByPackage.put(packageName, unlocals);
                }
            }
        }
    }
}
