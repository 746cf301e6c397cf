/*
 * Builds a message by appending a throwable's string form directly after the given prefix, with no
 * separator between them.
 */
package com.heytap.common.manager;

public final class ThrowableMessages {
    public static String messageOf(String message, Throwable throwable) {
        return new StringBuilder(message).append(throwable).toString();
    }
}
