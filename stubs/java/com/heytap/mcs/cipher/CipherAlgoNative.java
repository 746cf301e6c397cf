// Stand-in for com.heytap.mcs.cipher.CipherAlgoNative, the JNI bridge to the device's native
// cipher library that holds the private key for liquid task tokens. That library and its key are
// not part of this build, so nothing decrypts: every token comes back as null.
package com.heytap.mcs.cipher;

public class CipherAlgoNative {

    public static byte[] nativeRSADecrypt(String encrypted) {
        return null;
    }
}
