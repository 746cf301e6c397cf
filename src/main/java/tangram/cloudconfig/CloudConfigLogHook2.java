package tangram.cloudconfig;

import cache.n_2;

import cache.Logger2;

import compat.annotations.n0_2;
import compat.annotations.p0_2;

/**
 * Verbose and debug messages are dropped. Info, warn and error go to Logger2 with the throwable
 * appended. Every method returns true.
 */
public class CloudConfigLogHook2 implements n_2.b_2 {
    @Override
    public boolean v(@n0_2 String tag, @n0_2 String message,
                     @p0_2 Throwable e, @n0_2 Object... obj) {
        if (e != null) {
            e.toString();
        }
        return true;
    }

    @Override
    public boolean d(@n0_2 String tag, @n0_2 String message,
                     @p0_2 Throwable e, @n0_2 Object... obj) {
        if (e != null) {
            e.toString();
        }
        return true;
    }

    @Override
    public boolean i(@n0_2 String tag, @n0_2 String message,
                     @p0_2 Throwable e, @n0_2 Object... obj) {
        // Example: message "fetch" with an IOException logs "fetch, e: java.io.IOException".
        String logMsg = message + (e != null ? ", e: " + e : "");
        Logger2.infoWithTag(tag, logMsg);
        return true;
    }

    @Override
    public boolean w(@n0_2 String tag, @n0_2 String message,
                     @p0_2 Throwable e, @n0_2 Object... obj) {
        String msg = message + (e != null ? ", e: " + e : "");
        Logger2.warnWithTag(tag, msg);
        return true;
    }

    @Override
    public boolean e(@n0_2 String tag, @n0_2 String message,
                     @p0_2 Throwable e, @n0_2 Object... obj) {
        String msg = message + (e != null ? ", e: " + e : "");
        Logger2.errorWithTagPlain(tag, msg);
        return true;
    }
}
