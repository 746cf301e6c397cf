/*
 * Static helpers that wrap a Java primitive in its wrapper object, one method per primitive type,
 * for callers that need an Object where they hold a primitive.
 */
package app.boxing;

import kotlin.PublishedApi;
import kotlin.SinceKotlin;

import androidx.annotation.NonNull;

public final class PrimitiveBoxingKt {
    
    @NonNull
    @PublishedApi
    @SinceKotlin(version = "1.3")
    public static final Boolean boxBoolean(boolean value) {
        // Autoboxing goes through Boolean.valueOf, so the shared TRUE or FALSE object is returned.
        return value;
    }

    @NonNull
    @PublishedApi
    @SinceKotlin(version = "1.3")
    public static final Byte boxByte(byte value) {
        // Byte autoboxing returns a cached instance for every byte value.
        return value;
    }

    @NonNull
    @PublishedApi
    @SinceKotlin(version = "1.3")
    public static final Character boxChar(char value) {
        // Unlike the two methods above, this and the methods below call a constructor, so each
        // call allocates a fresh object; results for the same value are equal but not ==.
        return new Character(value);
    }

    @NonNull
    @PublishedApi
    @SinceKotlin(version = "1.3")
    public static final Double boxDouble(double value) {
        return new Double(value);
    }

    @NonNull
    @PublishedApi
    @SinceKotlin(version = "1.3")
    public static final Float boxFloat(float value) {
        return new Float(value);
    }

    @NonNull
    @PublishedApi
    @SinceKotlin(version = "1.3")
    public static final Integer boxInt(int value) {
        return new Integer(value);
    }

    @NonNull
    @PublishedApi
    @SinceKotlin(version = "1.3")
    public static final Long boxLong(long value) {
        return new Long(value);
    }

    @NonNull
    @PublishedApi
    @SinceKotlin(version = "1.3")
    public static final Short boxShort(short value) {
        return new Short(value);
    }

}
