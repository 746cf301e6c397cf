/*
 * Shared charset name and the hex radix used by the hash-to-hex helpers.
 */
package app.crypto;

public class HashConstants {

    public static final String CHARSET_NAME = "UTF-8";
    public static final int HEX_BASE = 16;

}
