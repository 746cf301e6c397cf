package org.cyveza;

import androidx.recyclerview.widget.j_2;

final class ArrayUtils {
    private ArrayUtils() {
    }

    public static void checkOffsetAndCount(int arrayLength, int offset, int count) {
        // The OR is negative if either value is. The subtraction avoids overflow in offset +
        // count.
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException(j_2.a("length=", arrayLength, "; regionStart=", offset, "; regionLength=")
                    .append(count).toString());
        }
    }
}
