/*
 * Base64-encodes a string's UTF-8 bytes; null or empty input returns null, and an encoding failure
 * returns the input unchanged.
 */
package com.heytap.common.util

import android.util.Base64

object Base64Util {
    fun encodeBase64(s: String?): String? {
        if (s == null || s.isEmpty()) {
            return null
        }
        var encode: String?
        try {
            encode = Base64.encodeToString(s.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        } catch (e: Throwable) {
            encode = s
        }
        return encode
    }
}
