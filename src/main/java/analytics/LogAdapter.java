/*
 * Bridges Logger2 log hooks to McsLog. Each level method joins its first two strings with "----"
 * and writes them under the fixed TAG at the matching McsLog level. The Throwable and varargs are
 * accepted but not forwarded, so stack traces and format arguments never reach the output. Every
 * hook returns false.
 */
package analytics;

import cache.Logger2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.McsLog;

public class LogAdapter implements Logger2.LogHook {
    public static final String TAG = "b";

    public LogAdapter() {}

    @Override
    public boolean d(
            @NonNull String optionLabel,
            @NonNull String isSelected,
            @Nullable Throwable t,
            @NonNull Object... args) {
        // Debug is the only level checked against McsLog.isLogEnabled(); the other four levels
        // write unconditionally.
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, optionLabel + "----" + isSelected);
        }
        return false;
    }

    @Override
    public boolean e(
            @NonNull String label,
            @NonNull String message,
            @Nullable Throwable throwable,
            @NonNull Object... params) {
        McsLog.errorTagged(TAG, label + "----" + message);
        return false;
    }

    @Override
    public boolean i(
            @NonNull String tag,
            @NonNull String content,
            @Nullable Throwable cause,
            @NonNull Object... params) {
        McsLog.infoTagged(TAG, tag + "----" + content);
        return false;
    }

    @Override
    public boolean v(
            @NonNull String typeDescription,
            @NonNull String details,
            @Nullable Throwable exception,
            @NonNull Object... contextInfo) {
        McsLog.verboseTagged(TAG, typeDescription + "----" + details);
        return false;
    }

    @Override
    public boolean w(
            @NonNull String analyticsId,
            @NonNull String eventName,
            @Nullable Throwable error,
            @NonNull Object... eventParams) {
        McsLog.warnTagged(TAG, analyticsId + "----" + eventName);
        return false;
    }

    /**
     * The int argument is ignored, so this builds the same adapter as the no-argument constructor.
     */
    public LogAdapter(int i) {}
}
