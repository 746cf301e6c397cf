/*
 * Encrypts bytes with a cipher whose algorithm names come from EncodedConstants, and prints the
 * result as upper-case hex. It also compares a package's oaps_version_code metadata with
 * OapsParams.minSupportedVersion.
 */
package app.data;

import android.content.Context;

import app.log5.Logger2;
import app.util7.EncodedConstants;
import app.util7.MetaDataUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil2 {
    public static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * 加密
     *
     * @param raw 待加密的明文(String)
     * @param key 加密秘钥(String)
     */
    public static String encryptToHex(boolean AesGesEncryptEanble, String key, String raw) {
        // Key and text use the platform default charset, and any failure, including a null
        // argument, is logged and gives null.
        try {
            return toHex(encrypt(AesGesEncryptEanble, key.getBytes(), raw.getBytes()));
        } catch (Throwable th) {
            Logger2.error(th);
        }
        return null;
    }

    /**
     * 字节数组转hex
     */
    public static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            // The mask after the shift drops sign-extended bits of negative bytes, so byte 0xA5
            // prints as "A5", high nibble first.
            result.append(HEX_DIGITS.charAt((buf[i] >> 4) & 0x0F));
            result.append(HEX_DIGITS.charAt(buf[i] & 0x0F));
        }
        return result.toString();
    }



    /**
     * Whether the package declares an oaps_version_code of at least 313.
     */
    public static boolean isVersionSupported(Context context, String packageName) {
        // Whatever value getIntMetaData gives for a missing key is compared the same way, so it
        // only passes if it is 313 or more.
        int versionCode =
            MetaDataUtils.getIntMetaData(context, "oaps_version_code", packageName);
        return versionCode >= OapsParams.minSupportedVersion;
    }

    /**
     * 加密
     *
     * @param raw 待加密的明文byte[]
     * @param key 加密秘钥byte[]
     */
    public static byte[] encrypt(boolean cixtAesGesEncryptEanble, byte[] key, byte[] raw) throws
        Exception {
        String aesAlgorithm = EncodedConstants.getShortConstant();
        String mGcmTransformation = EncodedConstants.getLongConstant();
        SecretKeySpec skeySpec = new SecretKeySpec(key, aesAlgorithm);
        Cipher cipher;
        // When the flag is set, the IV is the first 16 bytes of the key itself, so the key must be
        // at least 16 bytes long or IvParameterSpec throws.
        if (cixtAesGesEncryptEanble) {
            cipher = Cipher.getInstance(mGcmTransformation);
            IvParameterSpec ivParameterSpec =
                new IvParameterSpec(skeySpec.getEncoded(), 0, 16);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        } else {
            // Without the flag, the short algorithm name alone selects the provider's default mode
            // and padding, and no IV is passed.
            cipher = Cipher.getInstance(aesAlgorithm);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        }
        return cipher.doFinal(raw);
    }
}
