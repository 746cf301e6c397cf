/*
 * Substitutes a value for the first "$ptkt$" token found in a string.
 */
package app.util;

public class PlaceholderUtil {
    public static final String FLAG_EIGHT = "8";
    public static final String FLAG_FOUR = "4";
    public static final String FLAG_TWO = "2";
    public static final String FLAG_ONE = "1";
    public static final String PLACEHOLDER_TOKEN = "$ptkt$";

    /**
     * A literal search, not a regex as in String.replaceFirst, so the $ signs need no escaping.
     * For example, "a$ptkt$b$ptkt$" with "X" gives "aXb$ptkt$". An empty target makes indexOf
     * return 0, so the replacement is inserted at the start.
     */
    public static final String replaceFirst(final String source, final String target,
                                           final String replacement) {
        StringBuffer sb = new StringBuffer(source);
        int index = sb.indexOf(target);
        if (index != -1) {
            sb.replace(index, target.length() + index, replacement);
        }
        return sb.toString();
    }

    public static final String replacePlaceholder(final String text, final String value) {
        return replaceFirst(text, "$ptkt$", value);
    }
}
