package util;

/**
 * Fills a tracking URL's placeholder, such as $ptkt$, with the event's value.
 */
public final class UrlTrackUtil {

    private UrlTrackUtil() {
    }

    /**
     * Replaces the first literal occurrence of placeholder; a null url stays null.
     */
    public static String replaceFirst(String url, String placeholder, String value) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf(placeholder);
        if (index < 0) {
            return url;
        }
        return url.substring(0, index) + value + url.substring(index + placeholder.length());
    }
}
