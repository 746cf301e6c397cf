package com.heytap.mcs.cipher;

import app.crypto.Md5Util;

import java.util.Map;
import java.util.TreeMap;

/**
 * The "md5" sign_method of the request parameters: the entries sorted by key and joined as k=v
 * with '&', the secret appended, as the lower-case hex MD5.
 */
public class SignUtil {

    public static String getSignature(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return Md5Util.md5(text.append(secret).toString());
    }
}
