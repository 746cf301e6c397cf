package app.util4;

import java.util.HashMap;

public final class MapBuilder {
    /**
     * If key2 equals key1, the second value replaces the first and the map holds one entry.
     */
    public static HashMap newPairMap(String key1, String value1, String key2, String value2) {
        HashMap map = new HashMap();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }
}
