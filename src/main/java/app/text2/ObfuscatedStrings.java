/*
 * Builds strings at runtime from integer segments. Each value is XOR-ed with 17 to get one byte,
 * and the decoded segments are concatenated in the order given. decodePrimary and formatEncoded
 * join fixed segment sequences. formatEncoded picks a shorter sequence when its argument is null
 * or empty; otherwise it uses a sequence that includes SEGMENT_I as a String.format pattern.
 */
package app.text2;

public class ObfuscatedStrings {
    /**
     * xorDecodeSegment uses the literal 0x11, which equals this value.
     */
    public static final int XOR_KEY = 17;

    public static final int[] SEGMENT_B = {121, 101, 101, 97, 98, 43, 62, 62};

    public static final int[] SEGMENT_C = {124, 117, 97, 60, 112, 97, 97, 114, 126, 127, 119};

    public static final int[] SEGMENT_D = {121, 116, 104, 101, 112, 97};

    public static final int[] SEGMENT_E = {117, 126, 102, 127, 125, 126, 112, 117};

    public static final int[] SEGMENT_F = {114, 126, 124};

    public static final int[] SEGMENT_G = {117, 125};

    public static final int[] SEGMENT_H = {63};

    public static final int[] SEGMENT_I = {60, 52, 98};

    public static final int[] SEGMENT_J = {60, 114, 127};

    public static final String decodePrimary() {
        return joinSegments(new int[][]{SEGMENT_B, SEGMENT_C, SEGMENT_J, SEGMENT_H, SEGMENT_D, SEGMENT_E, SEGMENT_H, SEGMENT_F});
    }

    public static final String formatEncoded(String encoded) {
        if (encoded == null || encoded.isEmpty())
            return joinSegments(new int[][]{SEGMENT_B, SEGMENT_C, SEGMENT_H, SEGMENT_D, SEGMENT_G, SEGMENT_H, SEGMENT_F});
        // The joined result is the format pattern, with the argument as its only value.
        return String.format(joinSegments(new int[][]{SEGMENT_B, SEGMENT_C, SEGMENT_I, SEGMENT_H, SEGMENT_D, SEGMENT_G, SEGMENT_H, SEGMENT_F}),
                new Object[]{encoded});
    }

    // Decodes each segment and concatenates the resulting bytes into one string.
    public static final String joinSegments(int[]... segments) {
        int totalLength = 0;
        int segmentCount = segments.length, i;
        for (i = 0; i < segmentCount; i++)
            totalLength += (segments[i]).length;
        // The first pass sizes the output, so the second pass can copy each decoded segment
        // straight to its offset.
        byte[] combined = new byte[totalLength];
        int position = 0;
        for (i = 0; i < segmentCount; i++) {
            byte[] decoded = xorDecodeSegment(segments[i]);
            System.arraycopy(decoded, 0, combined, position, (segments[i]).length);
            position += (segments[i]).length;
        }
        // new String(byte[]) decodes with the platform default charset.
        return new String(combined);
    }

    public static byte[] xorDecodeSegment(int[] segment) {
        int length = segment.length;
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++)
            result[i] = (byte) (segment[i] ^ 0x11);
        return result;
    }
}
