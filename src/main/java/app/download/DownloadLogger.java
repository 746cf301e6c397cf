/*
 * Formats and writes log lines under the single tag TAG. Every log method hands a label, a format
 * string and arguments to buildLogMessage, which yields "[label] text , [Thread:name_id_tid] "
 * plus an optional stack trace after a CRLF. The debug* methods write only while the static
 * debugEnabled flag is true, and setDebugEnabled changes that flag. error, info, warn and
 * errorWithThrowable write every time.
 */
package app.download;

import android.os.Process;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collection;

public class DownloadLogger {
    /**
     * Checked by the four debug* methods only; it starts false, so debug output stays silent until
     * it is switched on.
     */
    public static boolean debugEnabled = false;
    public static final String TAG = "market_download_client";

    public static void debugError(String str, String str2, Object... objArr) {
        if (debugEnabled) {
            Log.e(TAG, buildMessage(str, str2, objArr));
        }
    }

    public static void debugErrorWithThrowable(String str, Throwable th, String str2, Object... objArr) {
        if (debugEnabled) {
            Log.e(TAG, buildLogMessage(str, th, str2, objArr));
        }
    }

    public static void debugInfo(String str, String str2, Object... objArr) {
        if (debugEnabled) {
            Log.i(TAG, buildMessage(str, str2, objArr));
        }
    }

    public static void debugWarn(String str, String str2, Object... objArr) {
        if (debugEnabled) {
            Log.w(TAG, buildMessage(str, str2, objArr));
        }
    }

    /**
     * With no arguments the text is returned untouched, so a literal '%' in a plain message cannot
     * throw. With arguments, a mismatch falls back to the raw text: formatMessage("code %d", "x")
     * throws IllegalFormatConversionException, and the method returns "code %d".
     */
    public static String formatMessage(String str, Object... objArr) {
        if (objArr == null || objArr.length <= 0) {
            return str;
        }
        try {
            return String.format(str, objArr);
        } catch (Throwable th) {
            th.printStackTrace();
            return str;
        }
    }

    public static String buildMessage(String str, String str2, Object... objArr) {
        return buildLogMessage(str, (Throwable) null, str2, objArr);
    }

    /**
     * For example, ("Net", null, "code %d", 404) on a thread named worker with id 12 and tid 3456
     * gives "[Net] code 404 , [Thread:worker_12_3456] ". The thread part supplies its own leading
     * comma.
     */
    public static String buildLogMessage(String str, Throwable th, String str2, Object... objArr) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(str);
        sb.append("] ");
        sb.append(formatMessage(str2, objArr));
        sb.append(" ");
        sb.append(currentThreadInfo());
        sb.append(th == null ? "" : " \r\nthrowable: " + stackTraceToString(th));
        return sb.toString();
    }

    /**
     * A null or empty collection gives "null". Elements are separated by CRLF and five spaces, and
     * the counter stops the separator after the last one, so [a, b] becomes "a\r\n     b".
     */
    public static <T> String collectionToString(@Nullable Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        int size = collection.size();
        int i = 0;
        for (Object append : collection) {
            sb.append(append);
            if (i < size - 1) {
                sb.append("\r\n     ");
                i++;
            }
        }
        return sb.toString();
    }

    // Returns the stack trace as text, or "null" if it cannot be written.
    public static String stackTraceToString(Throwable th) {
        // try-with-resources closes both streams even when printing fails.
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
     * This records the Java thread name, the Java thread id and the kernel thread id from
     * Process.myTid. The Java id and the kernel id are separate numbering schemes.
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
     * Unlike the debug* variants, this method and the three below it ignore debugEnabled.
     */
    public static void error(String str, String str2, Object... objArr) {
        Log.e(TAG, buildMessage(str, str2, objArr));
    }

    public static void errorWithThrowable(String str, Throwable th, String str2, Object... objArr) {
        Log.e(TAG, buildLogMessage(str, th, str2, objArr));
    }

    public static void info(String str, String str2, Object... objArr) {
        Log.i(TAG, buildMessage(str, str2, objArr));
    }

    public static void warn(String str, String str2, Object... objArr) {
        Log.w(TAG, buildMessage(str, str2, objArr));
    }

    public static void setDebugEnabled(boolean z) {
        debugEnabled = z;
    }
}
