/*
 * Converts between Base62 digit values 0–61 and their symbols, using a reverse table filled once
 * at class load; characters outside the alphabet raise IllegalArgumentException.
 */
package base62;

import java.util.Arrays;

public final class Base62Alphabet {

  public static final char[] ALPHABET =
      "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

  /**
   * Indexed by char code; 123 slots reach 'z' (122), and -1 marks any non-symbol.
   */
  public static final int[] DIGIT_VALUES = new int[123];
  static {
    Arrays.fill(DIGIT_VALUES, -1);
    for (int i = 0; i < ALPHABET.length; i++) DIGIT_VALUES[ALPHABET[i]] = i;
  }

  public static char symbolAt(int value) {
    return ALPHABET[value];
  }

  public static int valueOf(char c) {
    int value = c < DIGIT_VALUES.length ? DIGIT_VALUES[c] : -1;
    if (value < 0) {
      throw new IllegalArgumentException("Not a valid Base62 character: '" + c + "'");
    }
    return value;
  }

}
