/*
 * Gives the helpers for the long connection's cryptography. generateAesKey makes a 128-bit key,
 * and loadPublicKey reads the RSA key from a PEM asset. rsaEncryptKey wraps the raw AES key bytes
 * with that RSA key. The AES methods share one layout, the 16-byte IV followed by the ciphertext,
 * so aesDecrypt reads back what aesEncryptBytes writes.
 */
package com.heytap.onepush.connect.tools;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The long connection's cryptography: a fresh AES key per connection, sent to the server wrapped
 * with the server's RSA public key (a PEM file in the assets), and AES-CBC for the fields and
 * messages, each with its random IV in front.
 */
public final class CryptoUtils {

    public static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * 16 bytes is the AES block size, which is the length CBC requires for its IV.
     */
    public static final int IV_LENGTH = 16;

    public static SecretKey generateAesKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        return generator.generateKey();
    }

    public static PublicKey loadPublicKey(Context context, String fileName) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(fileName)) {
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        // Removing the BEGIN/END lines and all whitespace leaves the Base64 of the DER key that
        // X509EncodedKeySpec expects.
        String pem = new String(out.toByteArray(), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
    }

    public static byte[] rsaEncryptKey(SecretKey key, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The 16 key bytes come out as one RSA block as long as the modulus, for example 256 bytes
        // for a 2048-bit key.
        return cipher.doFinal(key.getEncoded());
    }

    public static byte[] aesEncryptString(String text, SecretKey key) throws Exception {
        return text == null ? null : aesEncryptBytes(text.getBytes(StandardCharsets.UTF_8), key);
    }

    /**
     * Null in, null out.
     */
    public static byte[] aesEncryptBytes(byte[] data, SecretKey key) throws Exception {
        if (data == null) {
            return null;
        }
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV on each call makes the same text encrypt to different bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        // For example, 20 bytes of data pad to 32 bytes of ciphertext, giving a 48-byte result.
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    public static byte[] aesDecrypt(byte[] data, SecretKey key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        // The data must hold at least the 16 IV bytes; a wrong key usually fails the padding check
        // and throws.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
