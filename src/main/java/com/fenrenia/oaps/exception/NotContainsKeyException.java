/*
 * A checked exception whose message is either a fixed text or that text followed by the missing
 * key.
 */
package com.fenrenia.oaps.exception;

public class NotContainsKeyException extends Exception {
    private static final long serialVersionUID = -6448713721663253768L;

    public NotContainsKeyException() {
        super("not containsKey!");
    }

    public NotContainsKeyException(String key) {
        super("not containsKey: " + key);
    }
}
