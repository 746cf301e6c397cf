package app.net.connect;

public final class HashUtil {
    /**
     * Throws on a null value; the sum and the product wrap silently on int overflow.
     */
    public static int combineHash(String value, int offset, int factor) {
        return (value.hashCode() + offset) * factor;
    }
}
