package com.fenrenia.oaps;

/**
 * Checked exception for text that the OAPS codecs cannot decode.
 */
public class OapsParseException extends Exception {
    public OapsParseException(String message) {
        super(message);
    }
}
