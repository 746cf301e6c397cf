/*
 * Provides AES key generation and two cipher modes, GCM and CBC, each taking a raw key or a hex
 * key string. The hex variants turn the string into bytes with hexToBytes, then call the raw-key
 * methods. GCM encrypt lets the cipher pick a 12-byte IV and puts it in front of the output; GCM
 * decrypt reads it back from that position. CBC stores no IV, so the caller must pass the same IV
 * to both calls. Checked crypto errors are rethrown as RuntimeException.
 */
package com.heytap.common.util

import java.security.spec.AlgorithmParameterSpec

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCrypto {

    /**
     * Length is in bits, so 128 yields a 16-byte key; an unsupported size makes init throw, which
     * is rethrown as RuntimeException.
     */
    fun generateKey(length: Int): ByteArray {
        try {
            val keyGen = KeyGenerator.getInstance("AES")
            keyGen.init(length)
            return keyGen.generateKey().encoded
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    object AesGcmCipher {
        const val TRANSFORMATION = "AES/GCM/NoPadding"

        fun encryptWithHexKey(data: ByteArray, key: String): ByteArray {
            // hexToBytes returns null only for an empty string; a non-hex character makes parseInt
            // throw NumberFormatException, which is outside the try.
            val keyBytes = hexToBytes(key) ?: throw IllegalArgumentException("wrong key format")
            return encrypt(data, keyBytes)
        }

        fun encrypt(data: ByteArray, key: ByteArray): ByteArray {
            try {
                val secretKey = SecretKeySpec(key, "AES")
                val cipher = Cipher.getInstance(TRANSFORMATION)
                // No IV is supplied, so the provider generates a fresh one, which is read back on
                // the next line.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey)
                val iv = cipher.iv
                val encryptedData = cipher.doFinal(data)
                // Layout: 12-byte IV, then ciphertext with its 16-byte tag
                val result = ByteArray(data.size + 12 + 16)
                System.arraycopy(iv, 0, result, 0, 12)
                // Example: a 5-byte input gives 21 bytes from doFinal, so the result is 33 bytes,
                // with the IV in 0..11 and the ciphertext plus tag in 12..32.
                System.arraycopy(encryptedData, 0, result, 12, encryptedData.size)
                return result
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }

        fun decryptWithHexKey(encryptedData: ByteArray, key: String): ByteArray {
            val keyBytes = hexToBytes(key) ?: throw IllegalArgumentException("wrong key format")
            return decrypt(encryptedData, keyBytes)
        }

        fun decrypt(encryptedData: ByteArray, key: ByteArray): ByteArray {
            // 28 bytes is the shortest valid input, an IV plus a tag around empty plaintext;
            // anything shorter is rejected before any cipher work.
            if (encryptedData.size < 12 + 16) {
                throw IllegalArgumentException()
            }
            try {
                val secretKey = SecretKeySpec(key, "AES")
                val spec = createGcmParameterSpec(encryptedData, 0, 12)
                val cipher = Cipher.getInstance(TRANSFORMATION)
                cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
                // doFinal checks the tag first; a wrong key or altered bytes throw
                // AEADBadTagException, which is wrapped like any other failure.
                return cipher.doFinal(encryptedData, 12, encryptedData.size - 12)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }

        fun createGcmParameterSpec(data: ByteArray, offset: Int, length: Int): AlgorithmParameterSpec {
            // The 128-bit tag length matches the 16 bytes that encrypt reserves after the
            // ciphertext.
            return GCMParameterSpec(128, data, offset, length)
        }
    }

    object AesCbcCipher {
        const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

        fun encryptWithHexKey(data: ByteArray, key: String, iv: ByteArray): ByteArray {
            val keyBytes = hexToBytes(key) ?: throw IllegalArgumentException("wrong key format")
            return encrypt(data, keyBytes, iv)
        }

        fun encrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
            try {
                val secretKey = SecretKeySpec(key, "AES")
                val cipher = Cipher.getInstance(TRANSFORMATION)
                // IvParameterSpec must hold 16 bytes for AES-CBC, or init throws.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))
                return cipher.doFinal(data)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }

        fun decryptWithHexKey(encryptedData: ByteArray, key: String, iv: ByteArray): ByteArray {
            val keyBytes = hexToBytes(key) ?: throw IllegalArgumentException("wrong key format")
            return decrypt(encryptedData, keyBytes, iv)
        }

        fun decrypt(encryptedData: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
            try {
                val secretKey = SecretKeySpec(key, "AES")
                val cipher = Cipher.getInstance(TRANSFORMATION)
                cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(iv))
                // A padding mismatch after decryption throws BadPaddingException, which is
                // rethrown as RuntimeException.
                return cipher.doFinal(encryptedData)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }
}
