package com.heytap.mcs.cipher;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values the app keeps in its own storage: AES/CBC with the IV in front of the cipher
 * text, as Base64. The key is random, made on first use and kept in the app's private
 * preferences. Values from older versions were encrypted with a key derived from the package name
 * (deriveInsecureKey), and are encrypted again with the current key when they are read.
 */
public class AESUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String PREFS = "mcs_cipher";
    private static byte[] key;

    public static String encrypt(String plain) throws Exception {
        if (TextUtils.isEmpty(plain)) {
            return plain;
        }
        // The IV comes from the key and the value, so a value always encrypts to the same text and
        // stored values can be looked up by their cipher text (package names in where clauses).
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(currentKey());
        byte[] iv = Arrays.copyOf(digest.digest(plain.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(currentKey(), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted) throws Exception {
        return decrypt(currentKey(), encrypted);
    }

    public static String decrypt(byte[] secret, String encrypted) throws Exception {
        if (TextUtils.isEmpty(encrypted)) {
            return encrypted;
        }
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, "AES"), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    /**
     * The older versions' key: the first 16 bytes of the SHA-256 of the package name.
     */
    public static byte[] deriveInsecureKey() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(context().getPackageName().getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(digest, 16);
    }

    private static synchronized byte[] currentKey() {
        if (key == null) {
            SharedPreferences prefs = context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString("key", null);
            if (stored == null) {
                byte[] fresh = new byte[16];
                new SecureRandom().nextBytes(fresh);
                stored = Base64.encodeToString(fresh, Base64.NO_WRAP);
                prefs.edit().putString("key", stored).commit();
            }
            key = Base64.decode(stored, Base64.NO_WRAP);
        }
        return key;
    }

    private static Context context() {
        return AppGlobals.getInitialApplication();
    }
}
