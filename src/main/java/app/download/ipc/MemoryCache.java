/*
 * Keeps entries in memory in a ConcurrentHashMap and implements each CacheStore operation by
 * passing it to that map. Multi-entry reads copy into new HashMaps, so the returned maps are
 * snapshots that the caller can change without touching the store.
 */
package app.download.ipc;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存存储实现，统一适配使用ConcurrentHashMap
 */
public class MemoryCache<K, V> implements CacheStore<K, V> {

    /**
     * ConcurrentHashMap rejects null keys and values, so put, get and remove throw on null input
     * instead of storing it.
     */
    public final Map<K, V> map = new ConcurrentHashMap<>();

    private boolean hasKey(K key) {
        return map.containsKey(key);
    }

    @Override
    @NonNull
    public Map<K, V> getAll() {
        return new HashMap<>(this.map);
    }

    @Override
    public void putAll(@NonNull Map<K, V> data) {
        if(data.isEmpty()){
            return;
        }
        this.map.putAll(data);
    }

    @Override
    public void putAllIfAbsent(@NonNull Map<K, V> data) {
        if(data.isEmpty()){
            return;
        }
        this.map.putAll(data);
    }

    @Override
    public void put(@NonNull K key, @NonNull V value) {
        this.map.put(key, value);
    }

    @Override
    public void replace(@NonNull K key, @NonNull V value) {
        this.map.put(key, value);
    }

    @SafeVarargs
    @Override
    @NonNull
    public final Map<K, V> getAllFor(@NonNull final K... keys) {
        final HashMap<K, V> result = new HashMap<>();
        if(keys.length==0){
            return result;
        }
        // Keys with no stored value are left out instead of mapped to null, so the result can hold
        // fewer entries than keys were passed.
        for (K key : keys) {
            V value = this.map.get(key);
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    @SafeVarargs
    @Override @NonNull
    public final Map<K, V> removeAll(@NonNull final K... keys) {
        final HashMap<K, V> result = new HashMap<>();
        if(keys.length==0){
            return result;
        }
        for (K key : keys) {
            // Only keys found in the store get an entry, holding the value that remove returned
            // for them.
            if (hasKey(key)) {
                result.put(key, this.map.remove(key));
            }
        }
        return result;
    }

    @Override
    public V get(@NonNull K key) {
        return this.map.get(key);
    }

    @Override
    public V remove(@NonNull K key) {
        return this.map.remove(key);
    }
}
