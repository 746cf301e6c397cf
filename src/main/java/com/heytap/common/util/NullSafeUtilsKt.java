package com.heytap.common.util;

import mp.NonNull;
import mp.Nullable2;

public final class NullSafeUtilsKt {
    /**
     * Each null input gets a new empty array. A non-null array is returned as the same instance.
     */
    @NonNull
    public static final byte[] bytesOrEmpty(@Nullable2 byte[] bytes) {
        return bytes == null ? new byte[0] : bytes;
    }

    public static final boolean booleanOrFalse(@Nullable2 Boolean flag) {
        return flag != null && flag.booleanValue();
    }

    /**
     * Null and zero give the same result here, so callers cannot tell them apart afterwards.
     */
    public static final int intOrZero(@Nullable2 Integer number) {
        return number != null ? number.intValue() : 0;
    }

    public static final long longOrZero(@Nullable2 Long number) {
        return number != null ? number.longValue() : 0L;
    }

    @NonNull
    public static final String stringOrEmpty(@Nullable2 String text) {
        return text == null ? "" : text;
    }
}
