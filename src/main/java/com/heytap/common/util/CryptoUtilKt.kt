package com.heytap.common.util

import java.nio.charset.Charset

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Convert a bytes array to a hex string.
 *
 *
 * Example: {0xab, 0xcd, 0x01} will convert into "abcd01".
 *
 * @param buf Input value.
 * @return Hex string.
 */
fun toHexString(buf: ByteArray): String {
    val buffer = StringBuffer(buf.size * 2)
    for (i in buf.indices) {
        // Pads single-digit values, so 0x0a becomes "0a", not "a".
        if (buf[i].toInt() and 0xFF < 16) {
            buffer.append("0")
        }
        buffer.append(java.lang.Long.toString((buf[i].toInt() and 0xFF).toLong(), 16))
    }
    return buffer.toString()
}

fun bytesToUtf8String(bytes: ByteArray): String {
    val charset = Charset.forName("utf-8")
    return String(bytes, charset)
}

/**
 * HMAC-SHA1 encode.
 *
 * @param data The message to be hashed.
 * @param key  The key of HMAC-SHA1.
 * @return The result of HMAC-SHA1.
 */
fun hmacSha1Hex(data: ByteArray, key: String): String {
    try {
        val sha1 = Mac.getInstance("HmacSHA1")
        // The key bytes are its UTF-8 encoding, and the result is always 40 hex characters.
        val secretKey = SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), sha1.algorithm)
        sha1.init(secretKey)
        return toHexString(sha1.doFinal(data))
    } catch (e: Exception) {
        throw RuntimeException("HMAC-SHA1 encode error", e)
    }
}


/**
 * Convert hex binary to byte array.
 *
 *
 * Example: "abcd01" will return {0xab, 0xcd, 0x01}.
 *
 * @param src Input value.
 * @return Bytes array.
 */
fun hexToBytes(src: String): ByteArray? {
    if (src.length < 1) {
        return null
    }
    // An odd length drops the final character, so "abc" yields {0xab}. Non-hex characters throw
    // NumberFormatException.
    val encrypted = ByteArray(src.length / 2)
    for (i in 0 until src.length / 2) {
        val high = Integer.parseInt(src.substring(i * 2, i * 2 + 1), 16)
        val low = Integer.parseInt(src.substring(i * 2 + 1, i * 2 + 2), 16)
        encrypted[i] = (high * 16 + low).toByte()
    }
    return encrypted
}

fun isAlphanumeric(b: Byte): Boolean {
    // ASCII digits, lowercase letters, then uppercase letters.
    return b in 0x30..0x39 || b in 0x61..0x7A || b in 0x41..0x5A
}

fun maskNonAlphanumeric(string: String): String {
    val bytes = string.toByteArray(Charsets.UTF_8)
    for (i in bytes.indices) {
        // Every byte of a multi-byte character is replaced, so "é" (two UTF-8 bytes) becomes "00".
        if (!isAlphanumeric(bytes[i])) {
            bytes[i] = '0'.code.toByte()
        }
    }
    return String(bytes, Charsets.UTF_8)
}
