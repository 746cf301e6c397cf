/*
 * Supplies static helpers that turn a nullable value into a non-null default: an empty array or
 * string, false, or zero.
 */
package com.heytap.common.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NullSafeUtilsKt {
    @NonNull
    public static final byte[] bytesOrEmpty(@Nullable byte[] bytes) {
        // Each null call allocates a new empty array, while a non-null argument is returned as the
        // same instance.
        return bytes == null ? new byte[0] : bytes;
    }

    public static final boolean booleanOrFalse(@Nullable Boolean flag) {
        return flag != null && flag.booleanValue();
    }

    public static final int intOrZero(@Nullable Integer number) {
        return number != null ? number.intValue() : 0;
    }

    public static final long longOrZero(@Nullable Long number) {
        return number != null ? number.longValue() : 0L;
    }

    @NonNull
    public static final String stringOrEmpty(@Nullable String text) {
        return text == null ? "" : text;
    }
}
