/*
 * Provides the five log levels on top of two abstract methods. The forms without a flag ask
 * printsConsole with their own priority and pass the answer to log. The forms with a flag pass the
 * caller's choice through unchanged. Subclasses decide where the lines end up.
 */
package com.heytap.log.log;

/**
 * The five levels of a log; the one-argument forms print to the console as the settings say.
 */
public abstract class BaseSimpleLog {
    /**
     * Every level method ends here; needPrintConsole governs only the console, and whether the
     * line is also stored is up to the subclass.
     */
    public abstract void log(int priority, String tag, String msg, boolean needPrintConsole);

    protected abstract boolean printsConsole(int priority);

    public void v(String tag, String msg) {
        log(android.util.Log.VERBOSE, tag, msg, printsConsole(android.util.Log.VERBOSE));
    }

    public void d(String tag, String msg) {
        log(android.util.Log.DEBUG, tag, msg, printsConsole(android.util.Log.DEBUG));
    }

    public void i(String tag, String msg) {
        log(android.util.Log.INFO, tag, msg, printsConsole(android.util.Log.INFO));
    }

    public void w(String tag, String msg) {
        log(android.util.Log.WARN, tag, msg, printsConsole(android.util.Log.WARN));
    }

    public void e(String tag, String msg) {
        log(android.util.Log.ERROR, tag, msg, printsConsole(android.util.Log.ERROR));
    }

    /**
     * The caller's flag replaces the settings' console level for this line alone.
     */
    public void v(String tag, String msg, boolean needPrintConsole) {
        log(android.util.Log.VERBOSE, tag, msg, needPrintConsole);
    }

    public void d(String tag, String msg, boolean needPrintConsole) {
        log(android.util.Log.DEBUG, tag, msg, needPrintConsole);
    }

    public void i(String tag, String msg, boolean needPrintConsole) {
        log(android.util.Log.INFO, tag, msg, needPrintConsole);
    }

    public void w(String tag, String msg, boolean needPrintConsole) {
        log(android.util.Log.WARN, tag, msg, needPrintConsole);
    }

    public void e(String tag, String msg, boolean needPrintConsole) {
        log(android.util.Log.ERROR, tag, msg, needPrintConsole);
    }
}
