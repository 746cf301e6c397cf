/*
 * Maps a package name to one of three status codes. It returns 1 when the name is empty or not
 * listed, 2 when it is listed and enabled in cloud config, and 3 when it is listed but disabled.
 * The list comes from the cloud config's pop app list, or else from a JSON list cached in the
 * config store and passed through NonNullAppFilter and ActiveSceneFilter. When both sources are
 * empty, it may ask for a cloud config update, limited to one request per two hours by a stored
 * timestamp.
 */
package lantato;

import android.text.TextUtils;

import com.heytap.mcs.liquid.config.LiquidAppInfo;
import com.heytap.mcs.liquid.config.LiquidCloudConfigManager;
import com.heytap.mcs.liquid.config.LiquidConfigStore;
import com.heytap.mcs.liquid.config.NonNullAppFilter;
import com.heytap.mcs.utils.ListJsonUtils;
import app.log.McsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DrasaRelQueryManager {
    public static final int STATUS_BLOCKED = 3;
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_GRANTED = 2;
    public static final String TAG = "DrasaRelQueryManager";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    public static volatile DrasaRelQueryManager instance;

    public DrasaRelQueryManager() {
    }

    public static boolean isSceneApp(LiquidAppInfo liquidAppInfo) {
        return isSceneType(liquidAppInfo);
    }

    public static DrasaRelQueryManager getInstance() {
        if (instance == null) {
            synchronized (DrasaRelQueryManager.class) {
                // Checked again under the lock, because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new DrasaRelQueryManager(0);
                }
            }
        }
        return instance;
    }

    // Scene type 1 marks a scene app.
    public static boolean isSceneType(LiquidAppInfo liquidAppInfo) {
        return liquidAppInfo.getSceneType() == 1;
    }

    public final List<LiquidAppInfo> loadFromLocalCache() {
        try {
            // An absent key yields the "" default, which is handled as an empty cache.
            String configString = LiquidConfigStore.StoreHolder.instance.getStringData("liquid_config_global_apps", "");
            if (TextUtils.isEmpty(configString)) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "loadFromLocalCache: local cache is empty");
                }
                return new ArrayList<>();
            }
            // Parse errors or a malformed cache land in the catch below and give an empty list,
            // not an exception.
            List<LiquidAppInfo> appList = (List) ListJsonUtils.parseList(configString, ListJsonUtils.listTypeOf(LiquidAppInfo.class));
            if (appList != null && !appList.isEmpty()) {
                List<LiquidAppInfo> filteredList = (List) appList.stream().filter(new NonNullAppFilter(0)).filter(new ActiveSceneFilter(0)).collect(Collectors.toList());
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "loadFromLocalCache: loaded from cache, size=" + filteredList.size());
                }
                return filteredList;
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "loadFromLocalCache: parsed app list is empty");
            }
            return new ArrayList<>();
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "loadFromLocalCache: failed to load from cache: " + e.getMessage());
                McsLog.errorTaggedThrowable(TAG, e);
            }
            return new ArrayList<>();
        }
    }

    /**
     * packageName must be non-null, because equals is called on it. queryDrasaRelStatus guarantees
     * this by rejecting empty names first.
     */
    public final int resolveAuthStatus(List<LiquidAppInfo> appInfoList, String packageName) {
        if (appInfoList != null && !appInfoList.isEmpty()) {
            for (LiquidAppInfo appInfo : appInfoList) {
                if (packageName.equals(appInfo.getPkg())) {
                    // The first entry with a matching package decides the result; later duplicates
                    // are ignored.
                    return LiquidCloudConfigManager.ManagerHolder.instance.isAppEnabled(packageName) ? 2 : 3;
                }
            }
        }
        // A null or empty list, or no match, gives the default status.
        return 1;
    }

    public int queryDrasaRelStatus(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "queryDrasaRelStatus: packageName is empty");
            }
            return 1;
        }
        List<LiquidAppInfo> appInfoList = LiquidCloudConfigManager.ManagerHolder.instance.getPopAppList();
        if (appInfoList == null || appInfoList.isEmpty()) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "queryDrasaRelStatus: appInfoList is empty, try to load from local cache");
            }
            appInfoList = loadFromLocalCache();
            if (appInfoList == null || appInfoList.isEmpty()) {
                // The refresh only affects later calls: here the list is still empty, so this call
                // returns 1.
                triggerCloudConfigRefreshIfNeeded();
            }
        }
        return resolveAuthStatus(appInfoList, packageName);
    }

    public final void triggerCloudConfigRefreshIfNeeded() {
        try {
            long lastFetchTime = LiquidConfigStore.StoreHolder.instance.getLongData("last_liquid_config_time", 0L);
            long currentTime = System.currentTimeMillis();
            long timeSinceLastFetch = currentTime - lastFetchTime;
            // 7,200,000 ms is two hours. A stored time of 0 or less means no fetch has been
            // recorded, so a refresh is forced. A fetch made one hour ago (3,600,000 ms) is
            // skipped.
            boolean shouldRefresh = lastFetchTime <= 0 || timeSinceLastFetch >= 7200000L;
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "triggerCloudConfigRefreshIfNeeded: triggering refresh, lastFetchTime=" + lastFetchTime + ", timeSinceLastFetch=" + timeSinceLastFetch + "ms, forceRefresh=" + shouldRefresh);
            }
            if (shouldRefresh) {
                // The timestamp is saved before checkUpdate runs, so calls within the next two
                // hours skip the refresh even if checkUpdate throws.
                LiquidConfigStore.StoreHolder.instance.setLongData("last_liquid_config_time", currentTime);
                LiquidCloudConfigManager.ManagerHolder.instance.checkUpdate();
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "triggerCloudConfigRefreshIfNeeded: failed to trigger refresh: " + e.getMessage());
                McsLog.errorTaggedThrowable(TAG, e);
            }
        }
    }

    public DrasaRelQueryManager(int unusedMarker) {
    }
}
