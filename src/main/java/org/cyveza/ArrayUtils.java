/*
 * Validates that an offset and count describe a region inside an array.
 */
package org.cyveza;

final class ArrayUtils {
    private ArrayUtils() {
    }

    public static void checkOffsetAndCount(int arrayLength, int offset, int count) {
        // OR-ing catches either value being negative; subtracting avoids offset+count overflow.
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException(new StringBuilder("length=").append(arrayLength).append("; regionStart=").append(offset).append("; regionLength=")
                    .append(count).toString());
        }
    }
}
