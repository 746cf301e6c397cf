/*
 * Implements the StringCipher contract by passing each encrypt and decrypt call straight to
 * AESUtil, with its exceptions propagated unchanged.
 */
package app.welsaria;

import com.heytap.mcs.cipher.AESUtil;

import com.heytap.onepush.message.parser.StringCipher;

public class AesMessageParser implements StringCipher {
    @Override
    public String encrypt(String plainText) throws Exception {
        return AESUtil.encrypt(plainText);
    }

    @Override
    public String decrypt(String cipherText) throws Exception {
        return AESUtil.decrypt(cipherText);
    }
}
