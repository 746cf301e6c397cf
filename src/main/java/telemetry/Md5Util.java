/*
 * Computes the MD5 digest of a string or byte array as lowercase hex, two characters per byte, so
 * a 16-byte digest gives 32 characters. One MessageDigest created in the static initializer is
 * shared by every call, and digest() resets it after each use.
 */
package telemetry;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * logcat的TAG
     */
    public static final String TAG = "MD5Util";
    /**
     * 十六进制字符
     */
    public static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static MessageDigest DIGEST = null;

    static {
        DIGEST = null;
        try {
            DIGEST = java.security.MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * 将byte类型数据转换成对应的16进制数存入stringbuffer中
     */
    public static void appendHex(byte data, StringBuffer hexString) {
        // The byte is widened to int before masking, so sign bits drop: 0xA3 (-93) gives 0xA0 >> 4
        // = 10 → 'a', and the low nibble 3 → '3'.
        char high = HEX_DIGITS[(data & 0xf0) >> 4];
        char low = HEX_DIGITS[data & 0x0f];
        hexString.append(high);
        hexString.append(low);
    }


    /**
     * 将byte类型数组转换成16进制数
     */
    public static String toHex(byte[] raw) {
        return toHexRange(raw, 0, raw.length);
    }

    /**
     * 将byte类型数组指定区域转换成16进制数
     *
     * @param offset 开始的位置
     * @param length 长度
     */
    public static String toHexRange(byte[] raw, int offset, int length) {
        StringBuffer hex = new StringBuffer(length * 2);
        // The caller must keep offset + length within raw.
        for (int i = offset, end = offset + length; i < end; i++) {
            appendHex(raw[i], hex);
        }
        return hex.toString();
    }

    /**
     * 生成md5
     */
    public static String md5(String message) {
        //若是内容为空，那么直接返回空字符串
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        // getBytes uses the platform default charset, so hashes of non-ASCII text depend on it.
        byte[] input = message.getBytes();
        return md5Bytes(input);
    }

    public static String md5Bytes(byte[] data) {
        DIGEST.update(data);
        byte[] md5bytes = DIGEST.digest();
        return toHexRange(md5bytes, 0, md5bytes.length);
    }

}
