package com.fenrenia.oaps;

/**
 * Checked exception for text that the OAPS codecs cannot encode.
 */
public class OapsEncodeException extends Exception {
    public OapsEncodeException(String message) {
        super(message);
    }
}
