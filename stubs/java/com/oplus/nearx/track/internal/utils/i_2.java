// Stand-in for the log hook of the OPlus track (statistics) SDK, which can't be had: a hook
// that may take each line of the SDK's log, returning true when it did.
package com.oplus.nearx.track.internal.utils;

public interface i_2 {
    boolean d(String tag, String msg, Throwable tr, Object... input);

    boolean e(String tag, String msg, Throwable tr, Object... input);

    boolean i(String tag, String msg, Throwable tr, Object... input);

    boolean v(String tag, String msg, Throwable tr, Object... input);

    boolean w(String tag, String msg, Throwable tr, Object... input);
}
