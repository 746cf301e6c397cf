package compat;

import java.util.Map;

/**
 * Map lookups that older platforms lack as Map methods.
 */
public final class MapCompat {

    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        V value = map.get(key);
        return value != null || map.containsKey(key) ? value : defaultValue;
    }
}
