package app.card;

/**
 * Starts a log line from five parts, returning the builder so that the caller can append more.
 */
public final class StringFormatter {

    private StringFormatter() {
    }

    public static StringBuilder format(String s1, Object o2, String s3, Object o4, String s5) {
        return new StringBuilder(s1).append(o2).append(s3).append(o4).append(s5);
    }
}
