/*
 * Keeps a two-tier key-value cache: an in-memory store that answers every read, backed by a
 * persistent store that receives each write and removal on a background executor. The constructor
 * copies the persisted entries into memory before it returns. Writes route through putEntry or
 * putEntries. These choose replace/putAllIfAbsent or put/putAll on both tiers, depending on
 * whether memory already holds the key. Each write queues the storage task first and then updates
 * memory on the calling thread, so memory can be ahead of storage until the executor runs the
 * task.
 */
package app.cache.tiered;

import androidx.annotation.WorkerThread;
import androidx.annotation.NonNull;

import app.concurrent.ThreadPools;

import app.download.ipc.CacheStore;
import app.download.ipc.MemoryCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class TieredStorageCache<K, V> implements CacheStore<K, V> {
    public final CacheStore<K, V> memoryCache;
    public final CacheStore<K, V> storage;
    public final String databaseKey;
    public final String memoryKey;
    public final boolean fastPath;
    public final ThreadPoolExecutor executor;

    @WorkerThread
    public TieredStorageCache(@NonNull CacheStore<K, V> storage) {
        this.databaseKey = "storage_database";
        this.memoryKey = "storage_memory";
        this.memoryCache = new MemoryCache<>();
        // Storage writes and removals are submitted here and run off the calling thread. The
        // initial load in the constructor is not submitted here and runs on the constructing
        // thread.
        this.executor = ThreadPools.createExecutor("client_download_storage", true);
        this.fastPath = false;
        this.storage = storage;
        // Memory is filled at construction, so get and getAll see persisted entries straight
        // away.
        this.loadFromStorage();
    }

    @NonNull
    public CacheStore<K, V> getMemoryCache() {
        return memoryCache;
    }

    /**
     * Reads storage synchronously and copies it into memory through the memory cache's own putAll,
     * not this class's. Null keys are dropped through the iterator, which also removes them from
     * the map that storage returned. Values are copied as they are, including null ones. An empty
     * store leads to a putAll of an empty map. The lock covers only this method; no other method
     * takes it.
     */
    public final synchronized void loadFromStorage() {
        HashMap<K, V> loaded = new HashMap<>();
        Map<K, V> all = this.storage.getAll();
        if (!all.isEmpty()) {
            Iterator<K> iterator = all.keySet().iterator();
            while (iterator.hasNext()) {
                K key = iterator.next();
                V value = all.get(key);
                if (key == null) {
                    iterator.remove();
                } else {
                    loaded.put(key, value);
                }
            }
        }
        this.memoryCache.putAll(loaded);
    }

    public final void persistEntry(@NonNull K key, @NonNull V value) {
        // The storage task is queued before memory changes, but it may run after the memory
        // update, so a read right after this call already sees the new value.
        this.executor.execute(() -> this.storage.replace(key, value));
        this.memoryCache.replace(key, value);
    }

    public final void persistEntries(@NonNull Map<K, V> map) {
        this.executor.execute(() -> this.storage.putAllIfAbsent(map));
        this.memoryCache.putAllIfAbsent(map);
    }

    public final void persistNewEntry(@NonNull K key, @NonNull V value) {
        this.executor.execute(() -> this.storage.put(key, value));
        this.memoryCache.put(key, value);
    }

    public final void persistNewEntries(@NonNull Map<K, V> map) {
        this.executor.execute(() -> this.storage.putAll(map));
        this.memoryCache.putAll(map);
    }

    @Override
    @NonNull
    public Map<K, V> getAll() {
        return this.memoryCache.getAll();
    }

    @Override
    public void putAll(@NonNull Map<K, V> map) {
        // Null values are skipped, and each remaining entry is classified separately by a fresh
        // memory lookup. For example, {a→1, b→null} with a already cached sends a to persistEntry
        // (replace) and drops b.
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                this.putEntry(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void putAllIfAbsent(@NonNull Map<K, V> map) {
        // Delegates to putEntries, which classifies the whole map against one snapshot of memory.
        this.putEntries(map);
    }

    @Override
    public void put(@NonNull K key, @NonNull V value) {
        this.putEntry(key, value);
    }

    @Override
    public V remove(@NonNull K key) {
        this.executor.execute(() -> this.storage.remove(key));
        // The returned value comes from memory; the storage removal happens later on the executor.
        return this.memoryCache.remove(key);
    }

    @Override
    public void replace(@NonNull K key, @NonNull V value) {
        // Behaves exactly like put: both go to putEntry, which picks replace or put by presence.
        this.putEntry(key, value);
    }

    @SafeVarargs
    @Override
    @NonNull
    public final Map<K, V> getAllFor(@NonNull K... keys) {
        return this.memoryCache.getAllFor(keys);
    }

    @SafeVarargs
    @Override
    @NonNull
    public final Map<K, V> removeAll(@NonNull K... keys) {
        // The same keys array is read by the background task, so changing it after the call can
        // change what storage removes.
        this.executor.execute(() -> this.storage.removeAll(keys));
        return this.memoryCache.removeAll(keys);
    }

    @Override
    public V get(@NonNull K key) {
        return this.memoryCache.get(key);
    }

    public void putEntry(@NonNull K key, @NonNull V value) {
        // Presence is judged only by memory, so a key held in memory with a null value counts as
        // new and goes through put.
        if (this.memoryCache.get(key) != null) {
            this.persistEntry(key, value);
        } else {
            this.persistNewEntry(key, value);
        }
    }

    /**
     * putAllIfAbsent ends here. Keys that already have a value go through
     * putAllIfAbsent on both tiers, and new keys go through putAll.
     */
    public final void putEntries(@NonNull Map<K, V> map) {
        HashMap<K, V> newEntries = new HashMap<>();
        HashMap<K, V> existingEntries = new HashMap<>();
        // One snapshot of memory is taken for the whole batch. Example: {a→1, b→2, c→null} with
        // only a cached gives existingEntries {a→1} (putAllIfAbsent), newEntries {b→2} (putAll),
        // and c is dropped.
        Map<K, V> current = this.memoryCache.getAll();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            K key = entry.getKey();
            V value = entry.getValue();
            V existing = current.get(key);
            if (value != null) {
                if (existing != null) {
                    existingEntries.put(key, value);
                } else {
                    newEntries.put(key, value);
                }
            }
        }
        // Empty groups are skipped, so no empty task is queued on the executor.
        if (!existingEntries.isEmpty()) {
            this.persistEntries(existingEntries);
        }
        if (!newEntries.isEmpty()) {
            this.persistNewEntries(newEntries);
        }
    }
}
