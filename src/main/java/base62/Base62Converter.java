/*
 * Converts non-negative numbers to variable-length, unpadded base62 strings, most significant
 * digit first, using the same 0-9, A-Z, a-z digit order as Base62Alphabet; hex input is parsed
 * into a BigInteger first, so "ff" (255 = 4*62+7) gives "47".
 */
package base62;

import java.math.BigInteger;

/**
 * Converts numbers to base62 strings.
 */
public class Base62Converter {

    public static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    public static String encode(BigInteger source)
    {
        if (source.equals(BigInteger.ZERO)) {
            return "0";
        }

        BigInteger q;
        BigInteger r;

        BigInteger B = BigInteger.valueOf(ALPHABET.length());
        StringBuilder sb = new StringBuilder();

        while(source.compareTo(BigInteger.ZERO) > 0)
        {
            BigInteger[] qr = source.divideAndRemainder(B);
            q = qr[0]; // quotient
            r = qr[1]; // remainder

            // Inserting at index 0 puts each new, more significant digit in front.
            sb.insert(0, ALPHABET.charAt(r.intValue()));
            source = q;
        }
        return sb.toString();
    }

    public static String encodeInt(int source)
    {
        if (source == 0) {
            return "0";
        }

        StringBuilder sb = new StringBuilder();
        while(source > 0)
        {
            // Digits come out least significant first, so the reverse is needed: 125 yields '1'
            // then '2' and returns "21".
            sb.append(ALPHABET.charAt(source % ALPHABET.length()));
            source /= ALPHABET.length();
        }
        return sb.reverse().toString();
    }

    public static String encodeHex(String source)
    {
        return encode(new BigInteger(source, 16));
    }
}
