package com.heytap.mcs.cipher;

import android.content.Context;

import app.connection.ApiParams;
import com.android.org.conscrypt.Hex;
import com.heytap.onepush.connect.tools.CryptoUtils;

import javax.crypto.SecretKey;

/**
 * The long connection's AES cipher: getAESKey makes a fresh key for the connection (the CONNECT
 * message carries it as hex), encrypt gives the hex of a field encrypted with it, decrypt opens a
 * PUBLISH payload. The API key and secret are the connection's ApiParams values.
 */
public class McsCipher {
    private static final ApiParams API_PARAMS = new ApiParams();
    private static volatile SecretKey aesKey;

    public static String getAESKey(Context context) {
        try {
            aesKey = CryptoUtils.generateAesKey();
            return Hex.bytesToHexString(aesKey.getEncoded());
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String text) throws Exception {
        return Hex.bytesToHexString(CryptoUtils.aesEncryptString(text, aesKey));
    }

    public static byte[] decrypt(byte[] data) throws Exception {
        return CryptoUtils.aesDecrypt(data, aesKey);
    }

    public static String getOrigApiKey() {
        return API_PARAMS.getApiKey();
    }

    public static String getOrigApiSecret() {
        return API_PARAMS.getApiSecret();
    }

    public static String getApiKey() throws Exception {
        return encrypt(getOrigApiKey());
    }

    public static String getApiSecret() throws Exception {
        return encrypt(getOrigApiSecret());
    }
}
