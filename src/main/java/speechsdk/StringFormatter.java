package speechsdk;

import android.os.Build;

import java.util.Locale;

/**
 * Fills a package pattern such as "com.%s.speechassist" with the device maker's name.
 */
public final class StringFormatter {

    public static String format(String pattern) {
        return String.format(Locale.ROOT, pattern, Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }
}
