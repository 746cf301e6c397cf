/*
 * Encrypts and decrypts bytes with Triple DES in CBC mode with PKCS5 padding, and generates raw
 * keys for it. Each call converts the raw key bytes through toDesKey and builds a fresh Cipher, so
 * no cipher state is shared between calls. Every checked failure is rethrown wrapped in
 * RuntimeException.
 */
package com.heytap.common.util

import java.security.Key
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESedeKeySpec
import javax.crypto.spec.IvParameterSpec

object TripleDesUtil {
    object TripleDesCipher {
        val algorithm: String = "DESede"
        private const val transformation: String = "DESede/CBC/PKCS5Padding"

        fun encrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
            return try {
                val desKey = toDesKey(key)
                val cipher = Cipher.getInstance(transformation)
                // Mode 1 is Cipher.ENCRYPT_MODE, and decrypt must later be given this same key and
                // IV.
                cipher.init(1, desKey, IvParameterSpec(iv))
                cipher.doFinal(data)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }

        fun decrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
            return try {
                val desKey = toDesKey(key)
                val cipher = Cipher.getInstance(transformation)
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, desKey, IvParameterSpec(iv))
                cipher.doFinal(data)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }

    fun generateKey(length: Int): ByteArray {
        return try {
            val keygen = KeyGenerator.getInstance(TripleDesCipher.algorithm)
            keygen.init(length)
            val secretKey = keygen.generateKey()
            // These encoded bytes can be passed directly as the key argument of encrypt and
            // decrypt.
            secretKey.encoded
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    private fun toDesKey(key: ByteArray): Key {
        return try {
            // DESedeKeySpec reads the first 24 bytes of key and throws for shorter arrays.
            val desKeySpec = DESedeKeySpec(key)
            val factory = SecretKeyFactory.getInstance(TripleDesCipher.algorithm)
            factory.generateSecret(desKeySpec)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
