/*
 * Turns a throwable into a short text trace: its own description followed by a few stack frames,
 * preferring frames whose class name contains a filter string and otherwise taking the first
 * frames. A null throwable gives an empty string, and an empty filter or any failure while
 * building gives Android's full stack-trace text instead.
 */
package app.log3;

import android.text.TextUtils;
import android.util.Log;

public class StackTraceFormatter {
    public static final int MAX_FRAMES = 5;
    public static final String TAG = "welsaria";

    /**
     * Keeps only frames whose class name contains TAG, when any exist.
     */
    public static String format(Throwable throwable) {
        return formatFiltered(throwable, TAG);
    }

    public static String formatFiltered(Throwable throwable, String classFilter) {
        if (throwable == null) {
            return "";
        }
        if (!TextUtils.isEmpty(classFilter)) {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append(throwable);
                StackTraceElement[] stackTrace = throwable.getStackTrace();
                int length = stackTrace.length;
                int times = 0;
                for (int i = 0; i < length; i++) {
                    StackTraceElement element = stackTrace[i];
                    if (element.getClassName().contains(classFilter)) {
                        builder.append("\n    at ");
                        builder.append(element);
                        times++;
                        // The check runs after the increment, so times goes 1 through 6 and the
                        // loop stops after the sixth matching frame.
                        if (times > 5) {
                            break;
                        }
                    }
                }
                // Nothing matched the filter, so the top frames of the trace are used instead,
                // with the same cap of six.
                if (times == 0) {
                    int length2 = stackTrace.length;
                    for (int i = 0; i < length2; i++) {
                        StackTraceElement element2 = stackTrace[i];
                        builder.append("\n    at ");
                        builder.append(element2);
                        times++;
                        if (times > 5) {
                            break;
                        }
                    }
                }
                return builder.toString();
            } catch (Throwable ignored) {
                // fall back to the full stack trace below
            }
        }
        return Log.getStackTraceString(throwable);
    }
}
