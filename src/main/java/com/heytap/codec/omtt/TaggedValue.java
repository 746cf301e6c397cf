/*
 * Pairs a value of any type with an int code in an immutable generic holder; the constructor takes
 * the value before the code.
 */
package com.heytap.codec.omtt;

public class TaggedValue<T> {
    public final int code;
    public final T value;

    public TaggedValue(T value, int code) {
        this.value = value;
        this.code = code;
    }
}
