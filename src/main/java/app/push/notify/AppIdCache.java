/*
 * Maps a register id to an integer app id through one process-wide LRU cache of 512 entries. The
 * cache is filled lazily from AppRegisterStore on a miss. getIdOrDefault uses the current user id
 * when no mapping is found.
 */
package app.push.notify;

import android.text.TextUtils;
import android.util.LruCache;

import com.heytap.mcs.BaseApplication;

import provider.AppRegisterStore;
import app.context.AppContextHolder;

public class AppIdCache {

    public static class InstanceHolder {

        public static AppIdCache instance = new AppIdCache();
    }

    public static AppIdCache getInstance() {
        return InstanceHolder.instance;
    }

    public final LruCache<String, Integer> cache;

    public AppIdCache() {
        cache = new LruCache<>(512);
    }

    /**
     * Returns null for an empty key or when the store has no entry. Null results are not cached,
     * so later calls for the same key query the store again.
     */
    public Integer getCachedId(String registerId) {
        if (TextUtils.isEmpty(registerId)) {
            return null;
        }
        Integer cached = cache.get(registerId);
        if (cached != null) {
            return cached;
        }

        Integer registeredId = AppRegisterStore.queryAppId(BaseApplication.getAppContext(), registerId);
        if (registeredId != null) {
            cache.put(registerId, registeredId);
            return registeredId;
        }

        return null;
    }

    /**
     * Falls back to AppContextHolder.getUserId when the key is empty or unregistered.
     */
    public int getIdOrDefault(String registerId) {
        Integer cached = getCachedId(registerId);
        return cached != null ? cached : AppContextHolder.getUserId();
    }
}
