/*
 * Routes the config library's log hook into the app's Logger2. Info, warning and error calls are
 * forwarded under the same tag, with the throwable's string appended as ", e: ..." when one is
 * given. Verbose and debug calls write nothing, and every method returns true whatever its input.
 */
package tangram.cloudconfig;

import app.log3.Logger2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CloudConfigLogHook2 implements cache.Logger2.LogHook {
    @Override
    public boolean v(@NonNull String tag, @NonNull String message,
                     @Nullable Throwable e, @NonNull Object... args) {
        if (e != null) {
            e.toString();
        }
        return true;
    }

    @Override
    public boolean d(@NonNull String tag, @NonNull String message,
                     @Nullable Throwable e, @NonNull Object... args) {
        if (e != null) {
            e.toString();
        }
        return true;
    }

    @Override
    public boolean i(@NonNull String tag, @NonNull String message,
                     @Nullable Throwable e, @NonNull Object... args) {
        // Example: message "sync done" with a null throwable logs "sync done"; with an IOException
        // it logs "sync done, e: java.io.IOException: ..." using the throwable's toString.
        String logMsg = message + (e != null ? ", e: " + e : "");
        Logger2.infoWithTag(tag, logMsg);
        return true;
    }

    @Override
    public boolean w(@NonNull String tag, @NonNull String message,
                     @Nullable Throwable e, @NonNull Object... args) {
        String msg = message + (e != null ? ", e: " + e : "");
        Logger2.warnWithTag(tag, msg);
        return true;
    }

    @Override
    public boolean e(@NonNull String tag, @NonNull String message,
                     @Nullable Throwable e, @NonNull Object... args) {
        String msg = message + (e != null ? ", e: " + e : "");
        // The throwable reaches the error logger only as text inside msg, not as an object, so no
        // stack trace is passed along.
        Logger2.errorWithTagPlain(tag, msg);
        return true;
    }
}
