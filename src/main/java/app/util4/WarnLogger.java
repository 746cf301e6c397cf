/*
 * Appends a throwable's message to the given builder and writes it as an Android warning under tag
 * str.
 */
package app.util4;

import android.util.Log;

public final class WarnLogger {
    public static void logWarning(Throwable throwable, StringBuilder sb, String str) {
        sb.append(throwable.getMessage());
        Log.w(str, sb.toString());
    }
}
