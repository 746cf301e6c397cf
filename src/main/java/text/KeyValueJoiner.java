package text;

/**
 * Starts a builder with a key and the text that follows it, for callers to append the rest.
 */
public final class KeyValueJoiner {

    public static StringBuilder join(String key, String text) {
        return new StringBuilder(key).append(text);
    }
}
