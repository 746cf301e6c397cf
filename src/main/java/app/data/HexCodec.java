/*
 * Converts between byte arrays and lowercase hexadecimal characters, two per byte with the high
 * nibble first. The static helpers do the work, and the instance methods adapt String, char[] and
 * byte[] inputs, turning cast failures into the library's parse or encode exceptions.
 */
package app.data;

import com.fenrenia.oaps.OapsEncodeException;
import com.fenrenia.oaps.OapsParseException;

/**
 * 16进制的编解码器
 * 
 */
public class HexCodec {
    public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Character.digit accepts upper and lower case, so decoding ignores case even though encoding
     * emits only lower case; offset appears only in the error message.
     */
    public static int hexDigitValue(char c, int offset) throws OapsParseException {
        int v = Character.digit(c, 16);
        if (v == -1) {
            throw new OapsParseException("Illegal hexadecimal charcter " + c + " at index " + offset);
        }

        return v;
    }

    public static byte[] fromHexChars(char[] cs) throws OapsParseException {
        int length = cs.length;
        // An odd count cannot form whole bytes, while an empty array passes and yields an empty
        // result.
        if (0 != (length & 1)) {
            throw new OapsParseException("Odd number of characters.");
        }

        int len = cs.length;
        byte[] b = new byte[len >> 1];

        for (int pos = 0, index = 0; pos < len; ) {
            // pos is advanced inside the expression so the second digit comes from pos+1 and the
            // error reports that index; e.g. '4','f' gives (4<<4)|15 = 0x4f.
            int magic = (hexDigitValue(cs[pos], pos) << 4) | hexDigitValue(cs[++pos], pos);
            pos++;
            b[index++] = (byte) (magic & 0xff);
        }

        return b;
    }

    public static char[] toHexChars(byte[] b) {
        int length = b.length;
        char[] cs = new char[length << 1];
        for (int i = 0, pos = 0; i < length; i++) {
            // Masking before the shift keeps sign bits out, so byte -1 (0xff) becomes 'f','f'.
            cs[pos++] = HEX_DIGITS[(b[i] & 0xF0) >>> 4];
            cs[pos++] = HEX_DIGITS[b[i] & 0x0F];
        }

        return cs;
    }

    public Object decodeObject(Object o) throws OapsParseException {
        try {
        	char[] cs = o instanceof String ? ((String) o).toCharArray() : (char[]) o;
			return fromHexChars(cs);
        } catch (ClassCastException e) {
            throw new OapsParseException(e.getMessage());
        }
    }

    public byte[] decodeBytes(byte[] bytes) throws OapsParseException {
    	// The bytes are turned into characters with the platform default charset before parsing.
    	char[] cs = new String(bytes).toCharArray();
    	return fromHexChars(cs);
    }

    public Object encodeObject(Object o) throws OapsEncodeException {
        try {
			// String input uses the platform default charset, and the result is a char[], not a
			// String.
			byte[] b = o instanceof String ? ((String) o).getBytes() : (byte[]) o;
			return toHexChars(b);
        } catch (ClassCastException e) {
            throw new OapsEncodeException(e.getMessage());
        }
    }

    public byte[] encodeBytes(byte[] bytes) {
    	char[] cs = toHexChars(bytes);
    	return new String(cs).getBytes();
    }

}
