/*
 * Writes log messages through Logger2. When Logger2 reports level 2 as loggable, it also stamps
 * each message with a time and keeps it: every recorded entry goes to an optional sink, and
 * entries under the default tag go into a shared list created with capacity MAX_LINES, which
 * joinLines dumps. Each tag-less overload forwards to its tagged form with DEFAULT_TAG.
 */
package app.push;

import com.heytap.onepush.utils.FixedLinkedList;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.log3.Logger2;
import util.functional.Consumer2;

public class ConsoleLog {

    public static final String DEFAULT_TAG = "Console";

    public static final int MAX_LINES = 50;
    /**
     * Collections.synchronizedList makes single adds and clears atomic, but iteration must still
     * hold the list's own lock, as joinLines does.
     */
    public static final List<String> lines = Collections.synchronizedList(new FixedLinkedList<>(MAX_LINES));

    public static final String SEPARATOR = " >> ";
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss:SSS", Locale.CHINA);

    public static Consumer2<String> sink;

    public static void clearLines() {
        lines.clear();
    }

    /**
     * Every line, the last included, is followed by separator. Returns an empty string while level
     * 2 isn't loggable, even if lines were kept earlier.
     */
    public static String joinLines(final String separator) {
        if (!Logger2.isLoggable(2)) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        synchronized (lines) {
            if (!lines.isEmpty()) {
                for (final String line : lines) {
                    sb.append(line);
                    sb.append(separator);
                }
            }
        }
        return sb.toString();
    }

    public static boolean isLogEnabled() {
        return Logger2.isLoggable(2);
    }

    public static void logDebug(final String logEntry) {
        logDebug(DEFAULT_TAG, logEntry);
    }

    public static void logDebug(final String tag, final String logEntry) {
        Logger2.warnWithTag(tag, logEntry);
        record(tag, logEntry);
    }

    public static void logError(final String tag, final String logEntry, final Throwable t) {
        Logger2.errorWithTagPlain(tag, logEntry + ": " + t);
        record(tag, logEntry + ": " + t);
    }

    public static void logError(final String logEntry, final Throwable t) {
        logError(DEFAULT_TAG, logEntry, t);
    }

    public static void logInfo(final String logEntry) {
        logInfo(DEFAULT_TAG, logEntry);
    }

    public static void logInfo(final String tag, final String logEntry) {
        Logger2.debugWithTag(tag, logEntry);
        record(tag, logEntry);
    }

    public static void logVerbose(final String logEntry) {
        logVerbose(DEFAULT_TAG, logEntry);
    }

    public static void logVerbose(final String tag, final String logEntry) {
        Logger2.fatalWithTag(tag, logEntry);
        record(tag, logEntry);
    }

    public static void logWarn(final String logEntry) {
        logWarn(DEFAULT_TAG, logEntry);
    }

    public static void logWarn(final String tag, final String logEntry) {
        Logger2.errorWithTagPlain(tag, logEntry);
        record(tag, logEntry);
    }

    public static void record(final String tag, final String logEntry) {
        if (!Logger2.isLoggable(2)) {
            return;
        }
        final String temp = currentTime() + SEPARATOR + logEntry;

        // Read once into a local so a concurrent setSink can't swap it between the null check and
        // the call.
        final Consumer2<String> consumer = sink;
        if (consumer != null) {
            consumer.accept(temp);
        }
        // Only DEFAULT_TAG entries are buffered; other tags reach the sink but never appear in
        // joinLines.
        if (DEFAULT_TAG.equals(tag)) {
            lines.add(temp);
        }
    }

    public static String currentTime() {
        try {
            final Date date = new Date();
            // SimpleDateFormat keeps mutable state and isn't meant for concurrent use, so
            // formatting holds its lock.
            synchronized (timeFormat) {
                return timeFormat.format(date);
            }
        } catch (final Exception e) {
            return "";
        }
    }

    /**
     * Ignored while level 2 isn't loggable, which leaves any earlier sink in place; passing null
     * stops forwarding.
     */
    public static void setSink(final Consumer2<String> consumer) {
        if (!Logger2.isLoggable(2)) {
            return;
        }
        sink = consumer;
    }
}
