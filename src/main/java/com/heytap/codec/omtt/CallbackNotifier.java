/*
 * Joins a prefix, a long in decimal digits and a suffix into one string.
 */
package com.heytap.codec.omtt;

public final class CallbackNotifier {

    public static String concat(String prefix, long value, String suffix) {
        return prefix + value + suffix;
    }
}
