/*
 * Keeps the last IP list in memory, backed by a JSON file named dns.ini. get checks the in-memory
 * list first and falls back to reading the file. update and clear change memory at once and then
 * do the file work on AppExecutor, so the disk write or delete finishes later. A list is returned
 * only if it is valid and belongs to the requested unit.
 */
package ip.source;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.heytap.welsaria.ip.datasource.IPItemTypeAdapter;
import com.heytap.welsaria.ip.model.IPItem;
import com.heytap.welsaria.ip.model.IPList;
import com.heytap.welsaria.ip.model.IPSourceType;

import androidx.annotation.Nullable;

import app.context.AppContextHolder;

import app.log3.Logger2;

import app.thread.AppExecutor;

import cache.CacheFile;

import java.util.concurrent.atomic.AtomicBoolean;

public class IpListCache {
    public volatile IPList cachedList = null;
    /**
     * Items read from the file are deserialized through an adapter built with the NETWORK source
     * type.
     */
    public final Gson gson = new GsonBuilder().registerTypeAdapter(IPItem.class, new IPItemTypeAdapter(IPSourceType.NETWORK)).create();
    /**
     * Set after the first successful file load and reset by clear. While it is set, loadFromFile
     * skips the disk.
     */
    public final AtomicBoolean loaded = new AtomicBoolean(false);

    public final CacheFile cacheFile = CacheFile.create(AppContextHolder.getContext(), "welsaria", "dns.ini");

    public IpListCache() {
        if (!cacheFile.exists()) {
            Logger2.verboseWithTag("IPManager", "empty ip list cache");
        }
    }

    @Nullable
    public final IPList getCached(String unitId) {
        final IPList cache = cachedList;
        // The unit must match. TextUtils.equals also counts two nulls as equal.
        if (cache != null && cache.isValid() && TextUtils.equals(cache.getUnit(), unitId)) {
            return cache;
        }
        return null;
    }

    @Nullable
    public final synchronized IPList loadFromFile(String unitId) {
        try {
            if (loaded.get()) {
                // Returns the in-memory list as it is, without checking validity or unit again.
                return cachedList;
            }
            String value = cacheFile.read();
            IPList ipList = gson.fromJson(value, IPList.class);
            // A file that fails either check leaves loaded false, so the next call reads the file
            // again.
            if (ipList != null && ipList.isValid() && TextUtils.equals(ipList.getUnit(), unitId)) {
                cachedList = ipList;
                loaded.compareAndSet(false, true);
                return ipList;
            }
        } catch (Throwable t) {
            Logger2.errorMessage(t.getMessage());
        }
        return null;
    }

    @Nullable
    public IPList get(String unitId) {
        final IPList cache = getCached(unitId);
        if (cache != null) {
            return cache;
        }
        return loadFromFile(unitId);
    }

    public void update(@Nullable IPList list) {
        if (list == null) {
            return;
        }
        // Memory is set before the file write is queued, so readers see the new list at once.
        this.cachedList = list;
        AppExecutor.getInstance().execute(() -> {
            try {
                String json = this.gson.toJson(list);
                this.cacheFile.write(json);
            } catch (Throwable e) {
                Logger2.errorWithTagAndCausePlain("IPManager", "cache ip list failed", e);
            }
        });
    }

    public long getNextRequestTime() {
        final IPList cache = this.cachedList;
        if (cache != null) {
            // 0 means nothing is cached, and refreshIfExpired treats that as having no deadline.
            return cache.nextRequestTime();
        }
        return 0L;
    }

    public void clear() {
        loaded.set(false);
        this.cachedList = null;
        AppExecutor.getInstance().execute(() -> {
            try {
                this.cacheFile.delete();
            } catch (Throwable e) {
                Logger2.errorWithTagAndCausePlain("IPManager", "clear ip list failed", e);
            }
        });
    }
}
