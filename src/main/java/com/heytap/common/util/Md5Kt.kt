/*
 * Computes MD5 digests as lowercase hex, encoding strings with the default charset; returns an
 * empty string if MD5 is unavailable.
 */
package com.heytap.common.util

import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun md5OfString(input: String): String {
    return md5OfBytes(input.toByteArray(Charset.defaultCharset()))
}

fun md5OfBytes(data: ByteArray): String {
    val md5: MessageDigest = try {
        MessageDigest.getInstance("MD5")
    } catch (e: NoSuchAlgorithmException) {
        return ""
    }

    md5.update(data)
    return md5.digest()
        .fold(StringBuilder()) { sb, byte ->
            val hex = byte.toInt() and 0xFF
            (if (hex < 16) sb.append("0") else sb).append(Integer.toString(hex, 16))
        }
        .toString()
}
