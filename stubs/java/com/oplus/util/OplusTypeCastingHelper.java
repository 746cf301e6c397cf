// Stand-in for the device ROM's com.oplus.util.OplusTypeCastingHelper: casts an object to one of
// the ROM's base types, or gives null when it is not one.
package com.oplus.util;

public class OplusTypeCastingHelper {
    public static <T> T typeCasting(Class<T> type, Object object) {
        return type.isInstance(object) ? type.cast(object) : null;
    }
}
