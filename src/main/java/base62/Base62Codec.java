package base62;

import java.nio.LongBuffer;
import java.util.UUID;

/**
 * Encode and decode long values in base62.
 */
public class Base62Codec {

  /**
   * Decode the base62 characters into the buffer.
   */
  public static void decodeInto(CharSequence encoded, LongBuffer buffer) {
    // The input length must be a multiple of 11 characters. On a non-alphabet character, the
    // buffer keeps the longs written before it.
    new Base62Decoder(encoded).readInto(buffer);
  }

  /**
   * Decode the base62 characters into a long array.
   */
  public static long[] decodeLongs(CharSequence encoded) {
    return new Base62Decoder(encoded).readAll();
  }

  /**
   * Decode the base62 characters into a UUID.
   */
  public static UUID decodeUuid(String inChars) {
    // Needs at least 22 characters, one 11-character block per half. Shorter input fails on the
    // array index, and blocks past the second are decoded but dropped.
    long[] semiUuid = decodeLongs(inChars);
    return new UUID(semiUuid[0], semiUuid[1]);
  }

  /**
   * Encode the buffer as base62.
   */
  public static String encodeBuffer(LongBuffer buffer) {
    // Reads from position to limit, so the buffer ends fully consumed. Each long adds exactly 11
    // characters.
    Base62Encoder sink = new Base62Encoder();
    while (buffer.hasRemaining()) {
      sink.write(buffer.get());
    }
    return sink.toString();
  }

  /**
   * Encode the long values as base62.
   */
  public static String encodeValues(long... values) {
    Base62Encoder sink = new Base62Encoder();
    for (long v : values) {
      sink.write(v);
    }
    return sink.toString();
  }

  /**
   * Encode a UUID as base62.
   */
  public static String encodeUuid(UUID uuid) {
    // Most significant half first, the order decodeUuid reads back. The result is always 22
    // characters.
    return encodeValues(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
  }

}
