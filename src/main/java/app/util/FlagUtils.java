package app.util;

/**
 * Bit flags kept in a long.
 */
public final class FlagUtils {

    private FlagUtils() {
    }

    public static long addFlag(long flags, long flag) {
        return flags | flag;
    }
}
