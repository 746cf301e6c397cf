/*
 * Adds offset to the string's hash and multiplies by factor; overflow wraps.
 */
package app.net.connect;

public final class HashUtil {
    public static int combineHash(String str, int offset, int factor) {
        return (str.hashCode() + offset) * factor;
    }
}
