/*
 * Encodes each long as exactly 11 base62 characters so Base62Decoder can split input into fixed
 * chunks; non-negative values start with a digit of at most 10, negative ones with 31 plus their
 * top digit, marking the sign.
 */
package base62;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.CharBuffer;

/**
 * Encodes long values as base62 characters.
 */
public final class Base62Encoder implements LongSink {

  public static final int MAX_NUM_CHARS = 11;
  public static final long BASE = 62L;
  /** Offset added to the first character of a negative value. */
  public static final long EG_BASE = 31L;

  public final StringBuilder result = new StringBuilder();
  public final CharBuffer buffer = CharBuffer.allocate(MAX_NUM_CHARS);

  @Override
  public void write(long v) {
    if (v < 0) {
      int i = MAX_NUM_CHARS-1;
      while (i > 0) {
        // Java's remainder of a negative value is zero or negative, so negating gives 0..61; -1
        // encodes as "V0000000001".
        long delta = - (v % BASE);
        v /= BASE;
        putDigit(i, (int) delta);
        i--;
      }
      putDigit(i, (int) -(v - EG_BASE));

    } else {
      int i = MAX_NUM_CHARS-1;
      while (i > 0) {
        int delta = (int) (v % BASE);
        v /= BASE;
        putDigit(i, delta);
        i--;
      }
      putDigit(i, (int) v);
    }

    // Absolute puts leave position at 0, so all 11 characters are appended.
    result.append(buffer);
    ((Buffer) buffer).clear();
  }

  public final void putDigit(int idx, int value) {
    buffer.put(idx, Base62Alphabet.symbolAt(value));
  }

  @Override
  @NonNull
  public String toString() {
    return result.toString();
  }

}
