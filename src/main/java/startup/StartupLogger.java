/*
 * Writes error, info and warning messages to Logcat under one fixed tag, with the throwable passed
 * through for errors.
 */
package startup;

import android.util.Log;

import androidx.annotation.RestrictTo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Helper class to print log messages to the Logcat.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class StartupLogger {
    public static final String TAG = "StartupLogger";
    public static final boolean DEBUG_ENABLED = false;
    
    /**
     * The throwable may be null, in which case only the message is logged.
     */
    public static void logError(@NonNull String message, @Nullable Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
    
    public static void logInfo(@NonNull String message) {
        Log.i(TAG, message);
    }
    
    
    public static void logWarning(@NonNull String message) {
        Log.w(TAG, message);
    }
}
