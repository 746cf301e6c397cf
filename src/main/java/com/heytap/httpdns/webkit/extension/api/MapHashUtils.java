/*
 * Folds a map's hash into a running hash by adding a seed and then multiplying; a null map throws
 * NullPointerException.
 */
package com.heytap.httpdns.webkit.extension.api;

import java.util.Map;

public final class MapHashUtils {
    public static int combineHash(Map map, int seed, int multiplier) {
        return (map.hashCode() + seed) * multiplier;
    }
}
