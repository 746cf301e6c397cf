package com.heytap.mcs.cipher;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the missing helper that the key manager and the initializer call. The texts it is given
 * are strings that the code hides from a reader; they are not decoded here: the text's bytes pass
 * through as they are.
 */
public class Base64 {
    public static byte[] decodeBase64(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }
}
