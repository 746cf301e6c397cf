package base62;

import java.nio.CharBuffer;
import java.nio.LongBuffer;

/**
 * Decodes Base62 values into a LongBuffer or long arrays.
 */
public final class Base62Decoder {

  public final CharBuffer in;

  /**
   * Empty input is accepted and decodes to zero longs.
   */
  public Base62Decoder(CharSequence base62) {
    // Every long is a fixed block of 11 characters, so any other length would leave a partial
    // block.
    int rem = base62.length() % Base62Encoder.MAX_NUM_CHARS;
    if (rem != 0) {
      throw new IllegalArgumentException("input length must be a multiple of " + Base62Encoder.MAX_NUM_CHARS);
    }
    in = CharBuffer.wrap(base62);
  }

  /**
   * Read Base62 characters into the long buffer.
   */
  public void readInto(LongBuffer target) {
    while (in.hasRemaining()) {
      // A target too small for the remaining blocks overflows partway through.
      target.put(readLong());
    }
  }

  /**
   * Read the next long for the base62 characters.
   */
  public final long readLong() {
    // The first character carries the sign. Values 31 to 61 mean negative, with the top digit
    // being the value minus 31. For example, "V0000000001" gives 31, so it is negative with top
    // digit 0, and decodes to -1.
    int value = Base62Alphabet.valueOf(in.get());
    boolean negative = (value >= Base62Encoder.EG_BASE);
    if (negative) {
      value -= Base62Encoder.EG_BASE;
    }
    long full = value;
    for (int i = 1; i < Base62Encoder.MAX_NUM_CHARS; i++) {
      full = full * Base62Encoder.BASE + Base62Alphabet.valueOf(in.get());
    }
    // For Long.MIN_VALUE the magnitude wraps to MIN_VALUE and negation leaves it unchanged, so it
    // still round-trips.
    return negative ? -full : full;
  }

  /**
   * Read all the base62 characters into a long array.
   */
  public long[] readAll() {
    // Counts the blocks still unread, so this works after earlier readLong calls.
    int len = in.remaining() / Base62Encoder.MAX_NUM_CHARS;
    long[] target = new long[len];
    for (int i = 0; i < len; i++) {
      target[i] = readLong();
    }
    return target;
  }
}
