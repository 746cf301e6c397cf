/*
 * Builds a two-entry HashMap; when both keys are equal, the second value replaces the first.
 */
package app.util4;

import java.util.HashMap;

public final class MapBuilder {
    public static HashMap newPairMap(String str, String str2, String str3, String str4) {
        HashMap hashMap = new HashMap();
        hashMap.put(str, str2);
        hashMap.put(str3, str4);
        return hashMap;
    }
}
