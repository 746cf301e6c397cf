/*
 * Converts strings to and from a byte-wise XOR with XOR_KEY. The encoders XOR the bytes of the
 * platform-default charset into ints, returned either as an int[] or as a comma-joined string.
 * decodeArrays sends each int array through xorToBytes and joins the results into one String. XOR
 * with the same key undoes itself, so toXorIntArray followed by decodeArrays gives back the text
 * when both sides use the same default charset.
 */
package app.device;

/**
 * @Descrip 异或编解码工具类
 */
public class XorCodec {

    /**
     * 异或密钥
     */
    public static final int XOR_KEY = 0x11;

    /**
     * Each byte is sign-extended before the XOR, so "AB" (65, 66) becomes "80,83," with a trailing
     * comma, and any byte above 0x7F comes out as a negative number.
     */
    public static String encodeToString(String content) {
        // 获取字符串所占字节数
        final int byteCount = content.getBytes().length;

        // 获取byte[]
        byte[] bytes = content.getBytes();

        // 异或编码
        int[] resultArr = new int[byteCount];
        String encoder = "";
        for (int i = 0; i < byteCount; i++) {
            resultArr[i] = bytes[i] ^ XOR_KEY;
            encoder += resultArr[i] + ",";
        }
        return encoder;
    }

    public static int[] toXorIntArray(String content) {
        // 获取字符串所占字节数
        final int byteCount = content.getBytes().length;

        // 获取byte[]
        byte[] bytes = content.getBytes();

        // 异或编码
        int[] resultArr = new int[byteCount];
        for (int i = 0; i < byteCount; i++) {
            resultArr[i] = bytes[i] ^ XOR_KEY;
        }

        return resultArr;
    }

    /**
     * 反异或解+拼接字符串
     *
     * @param encoders 编码
     * @return 原文
     */
    public static String decodeArrays(int[]... encoders) {
        // Sizes the output as the sum of all array lengths, then copies each decoded array in
        // argument order at the running offset lenCount; called with no arguments it returns an
        // empty string.
        final int encodersCount = encoders.length;

        int totalByteCount = 0;

        for (int i = 0; i < encodersCount; i++) {
            totalByteCount = totalByteCount + encoders[i].length;
        }

        byte[] resultArray = new byte[totalByteCount];

        int lenCount = 0;

        for (int i = 0; i < encodersCount; i++) {
            System.arraycopy(xorToBytes(encoders[i]), 0, resultArray, lenCount, encoders[i].length);
            lenCount += encoders[i].length;
        }

        return new String(resultArray);
    }

    public static byte[] xorToBytes(int[] xorArray) {
        // 获取字节数
        final int byteCount = xorArray.length;

        // 获取新的byte[]
        byte[] bytes = new byte[byteCount];

        // 异或解码
        for (int i = 0; i < byteCount; i++) {
            int temp = xorArray[i] ^ XOR_KEY;
            // The cast keeps only the low 8 bits, which undoes the sign extension from encoding,
            // e.g. -11 ^ 0x11 = -28, stored as byte 0xE4.
            bytes[i] = (byte) temp;
        }

        return bytes;
    }
}
