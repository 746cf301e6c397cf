package app.download.ipc;

import java.util.Map;

/**
 * @param <V> Type of cache entries.
 */
public interface CacheWriter<K, V> {

    /**
     * 保存单个
     */
    void store(K key, V value);

    void insert(K key, V value);

    void update(K key, V value);

    /**
     * These three take a whole map. Whether they merge or overwrite is left to the implementer.
     */
    void replaceAll(Map<K, V> data);

    void persistAll(Map<K, V> data);

    void restoreAll(Map<K, V> data);
}
