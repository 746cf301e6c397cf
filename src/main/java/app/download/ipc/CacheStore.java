/*
 * Declares a key-value store with single and bulk reads, writes and removals; getAllFor and
 * removeAll take several keys and return what they found as a map.
 */
package app.download.ipc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * 数据源接口，定义基础的数据操作.
 */
public interface CacheStore<K, V> {

    @NonNull
    Map<K, V> getAll();

    void putAll(@NonNull Map<K, V> data);

    void putAllIfAbsent(@NonNull Map<K, V> data);

    /**
     * 保存单个
     */
    void put(@NonNull K key, @NonNull V value);

    @Nullable
    V remove(@NonNull K key);

    void replace(@NonNull K key, @NonNull V entry);

    @NonNull
    Map<K, V> getAllFor(@NonNull K... keys);

    @NonNull Map<K, V> removeAll(@NonNull K... keys);

    @Nullable
    V get(@NonNull K key);
}
