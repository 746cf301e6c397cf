package app.download.ipc;

import compat.annotations.n0_2;
import compat.annotations.p0_2;

import java.util.Map;

/**
 * 数据源接口，定义基础的数据操作.
 */
public interface CacheStore<K, V> {

    @n0_2
    Map<K, V> getAll();

    void putAll(@n0_2 Map<K, V> data);

    void putAllIfAbsent(@n0_2 Map<K, V> data);

    /**
     * 保存单个
     */
    void put(@n0_2 K key, @n0_2 V value);

    @p0_2
    V remove(@n0_2 K key);

    void replace(@n0_2 K key, @n0_2 V entry);

    /**
     * Both varargs methods take any number of keys and return a map keyed by them.
     */
    @n0_2
    Map<K, V> getAllFor(@n0_2 K... keys);

    @n0_2 Map<K, V> removeAll(@n0_2 K... keys);

    @p0_2
    V get2(@n0_2 K key);
}
