/*
 * Folds a long's hash into a running hash by adding a seed and then multiplying, so value 1, seed
 * 0 and multiplier 31 give (1 + 0) * 31 = 31.
 */
package com.heytap.httpdns.command;

public final class CommandHashUtils {
    public static int combineHash(long value, int seed, int multiplier) {
        return (Long.hashCode(value) + seed) * multiplier;
    }
}
