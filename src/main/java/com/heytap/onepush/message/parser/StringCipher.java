package com.heytap.onepush.message.parser;

/**
 * 用于加解密的协议
 *
 */
public interface StringCipher {
    /**
     * 对传入的数据进行加密
     */
    String encrypt(String data) throws Exception;

    /**
     * 对传入的加密数据进行解密
     */
    String decrypt(String encryptedData) throws Exception;
}
