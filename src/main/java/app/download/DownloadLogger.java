/*
 * Builds log lines for Android's Log under one fixed tag, with an optional global debug switch.
 * Every logging method routes through buildLogMessage, which formats the message, adds current
 * thread details and, when given, the throwable's stack trace. The debug variants write only while
 * debugEnabled is true, while error, info and warn always write. debugEnabled is a static field
 * that every caller shares.
 */
package app.download;

import android.os.Process;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collection;

public class DownloadLogger {
    public static boolean debugEnabled = false;
    public static final String TAG = "market_download_client";

    /**
     * The message is built only inside the check, so no formatting work is done while debugging is
     * off.
     */
    public static void debugError(String tag, String format, Object... args) {
        if (debugEnabled) {
            Log.e(TAG, buildMessage(tag, format, args));
        }
    }

    public static void debugErrorWithThrowable(String tag, Throwable th, String format, Object... args) {
        if (debugEnabled) {
            Log.e(TAG, buildLogMessage(tag, th, format, args));
        }
    }

    public static void debugInfo(String tag, String format, Object... args) {
        if (debugEnabled) {
            Log.i(TAG, buildMessage(tag, format, args));
        }
    }

    public static void debugWarn(String tag, String format, Object... args) {
        if (debugEnabled) {
            Log.w(TAG, buildMessage(tag, format, args));
        }
    }

    /**
     * Returns the raw format when there are no args or when String.format throws. For example,
     * formatMessage("%d", "x") prints the exception's stack trace and returns "%d".
     */
    public static String formatMessage(String format, Object... args) {
        if (args == null || args.length <= 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (Throwable th) {
            th.printStackTrace();
            return format;
        }
    }

    public static String buildMessage(String tag, String format, Object... args) {
        return buildLogMessage(tag, null, format, args);
    }

    /**
     * The output looks like "[dl] n=3 , [Thread:main_2_1234] " for tag "dl", format "n=%d" and arg
     * 3. A non-null th appends CRLF, "throwable: " and its trace.
     */
    public static String buildLogMessage(String tag, Throwable th, String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(tag);
        sb.append("] ");
        sb.append(formatMessage(format, args));
        sb.append(" ");
        sb.append(currentThreadInfo());
        sb.append(th == null ? "" : " \r\nthrowable: " + stackTraceToString(th));
        return sb.toString();
    }

    /**
     * A null or empty collection gives "null". Elements are joined by CRLF plus five spaces, and i
     * counts the separators written so none follows the last element.
     */
    public static <T> String collectionToString(@Nullable Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        int size = collection.size();
        int i = 0;
        for (Object element : collection) {
            sb.append(element);
            if (i < size - 1) {
                sb.append("\r\n     ");
                i++;
            }
        }
        return sb.toString();
    }

    // Returns the stack trace as text, or "null" if it cannot be written.
    public static String stackTraceToString(Throwable th) {
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream();
             PrintStream printStream = new PrintStream(stream)) {
            th.printStackTrace(printStream);
            return stream.toString("UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
            return "null";
        }
    }

    /**
     * Pairs the Java thread name and id with the kernel thread id from Process.myTid, which is a
     * separate number from the Java id.
     */
    public static String currentThreadInfo() {
        Thread currentThread = Thread.currentThread();
        StringBuilder sb = new StringBuilder();
        sb.append(", [Thread:");
        sb.append(currentThread.getName());
        sb.append("_");
        sb.append(currentThread.getId());
        sb.append("_");
        sb.append(Process.myTid());
        sb.append("] ");
        return sb.toString();
    }

    /**
     * This and the next three methods log whatever the value of debugEnabled.
     */
    public static void error(String tag, String format, Object... args) {
        Log.e(TAG, buildMessage(tag, format, args));
    }

    public static void errorWithThrowable(String tag, Throwable th, String format, Object... args) {
        Log.e(TAG, buildLogMessage(tag, th, format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(TAG, buildMessage(tag, format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(TAG, buildMessage(tag, format, args));
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
