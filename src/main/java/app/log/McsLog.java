/*
 * Static logging facade: each call either writes to android.util.Log under a fixed prefix tag, or,
 * when InnerLog reports it is both enabled and initialized, hands the message to InnerLog with
 * logEnabled passed along. Output through android.util.Log needs two switches at once. One is the
 * master logEnabled flag, seeded from a boolean system property at class load. The other is the
 * per-level flag, which starts false. setLogEnabled sets both together, tagSwitches can mute
 * single tags for the tagged variants, and the short-named methods at the end only forward to the
 * longer ones.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

import com.heytap.mcs.hlog.InnerLog;

import android.os.SystemProperties;

import java.util.HashMap;

public class McsLog {
    /**
     * Log tag for untagged calls; tagged calls append their own tag to it, so tag "Net" yields
     * this prefix followed by "Net". The methods repeat the literal rather than reading this
     * field.
     */
    public static final String logTagPrefix = "com.heytap.mcs---";
    public static final String debugTagPrefix = "Debug_";
    public static final String connectTagPrefix = "Connect_";
    public static final String logPrefix = "[MCS]";
    /**
     * Placed with separator before every message body: with the defaults, msg "hi" is logged as
     * "MCS-->hi".
     */
    public static String tagName = "MCS";
    public static String separator = "-->";
    /**
     * Per-level switches, all off at start; each matters only together with logEnabled, and
     * setLogEnabled overwrites all five at once.
     */
    public static boolean verboseEnabled = false;
    public static boolean debugEnabled = false;
    public static boolean infoEnabled = false;
    public static boolean warnEnabled = false;
    public static boolean errorEnabled = false;
    /**
     * Master switch, read once from a boolean system property when the class loads, false if the
     * property is unset; later property changes are only picked up through setLogEnabled.
     */
    public static boolean logEnabled = SystemProperties.getBoolean("persist.sys.assert.panic", false);
    /**
     * Per-tag switches consulted only by the tagged android.util.Log paths, never by the InnerLog
     * paths.
     */
    public static final HashMap<String, Boolean> tagSwitches = new HashMap();

    public McsLog() {
    }

    public static void putTagSwitch(String tag, boolean open) {
        tagSwitches.put(tag, open);
    }

    public static boolean isTagEnabled(String tag) {
        // Tags with no entry count as enabled, so only an explicit putTagSwitch(tag, false) mutes
        // a tag.
        return tagSwitches.containsKey(tag) ? (Boolean)tagSwitches.get(tag) : true;
    }

    public static boolean isInfoEnabled() {
        return infoEnabled;
    }

    public static void setInfoEnabled(boolean state) {
        infoEnabled = state;
    }

    public static boolean isVerboseEnabled() {
        return verboseEnabled;
    }

    public static void setVerboseEnabled(boolean state) {
        verboseEnabled = state;
    }

    public static boolean isWarnEnabled() {
        return warnEnabled;
    }

    public static void setWarnEnabled(boolean state) {
        warnEnabled = state;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean state) {
        debugEnabled = state;
    }

    public static boolean isErrorEnabled() {
        return errorEnabled;
    }

    public static void setErrorEnabled(boolean state) {
        errorEnabled = state;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static boolean isLogOrHLogEnabled() {
        // True when either InnerLog is enabled or the master flag is on; InnerLog initialization
        // and the level flags are not checked here.
        return !InnerLog.isEnableHLog() && !logEnabled ? false : true;
    }

    public static void setLogEnabled(boolean state) {
        // Ties every level flag to the master flag, so after setLogEnabled(true) all levels print
        // and after false none do; an individual setter called afterwards can change one level
        // again.
        logEnabled = state;
        if (logEnabled) {
            verboseEnabled = true;
            debugEnabled = true;
            infoEnabled = true;
            warnEnabled = true;
            errorEnabled = true;
        } else {
            verboseEnabled = false;
            debugEnabled = false;
            infoEnabled = false;
            warnEnabled = false;
            errorEnabled = false;
        }

    }

    public static String getTagName() {
        return tagName;
    }

    public static void setTagName(String tagName1) {
        tagName = tagName1;
    }

    public static String getSeparator() {
        return separator;
    }

    public static void setSeparator(String separator1) {
        separator = separator1;
    }

    public static void verbose(String msg) {
        // Both the level flag and the master flag must be on; with the initial values this prints
        // nothing until a level is switched on.
        if (verboseEnabled && logEnabled) {
            Log.v("com.heytap.mcs---", tagName + separator + msg);
        }

    }

    public static void verboseTagged(String tag, String msg) {
        // The Log tag becomes the prefix plus tag, and the tag must not be switched off in
        // tagSwitches.
        if (verboseEnabled && logEnabled && isTagEnabled(tag)) {
            Log.v("com.heytap.mcs---" + tag, tagName + separator + msg);
        }

    }

    public static void verboseLog(String msg) {
        // Routes to InnerLog only when it is both enabled and initialized, otherwise falls back to
        // verbose and its local switches; the InnerLog path skips the level flags and passes
        // logEnabled as its last argument.
        if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
            InnerLog.v("com.heytap.mcs---", tagName + separator + msg, logEnabled);
        } else {
            verbose(msg);
        }

    }

    public static void verboseLogTagged(String tag, String msg) {
        if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
            // Unlike verboseTagged, the InnerLog path gets the raw tag without the prefix and does
            // not consult tagSwitches.
            InnerLog.v(tag, tagName + separator + msg, logEnabled);
        } else {
            verboseTagged(tag, msg);
        }

    }

    public static void info(String msg) {
        if (infoEnabled && logEnabled) {
            Log.i("com.heytap.mcs---", tagName + separator + msg);
        }

    }

    public static void infoTagged(String tag, String msg) {
        if (infoEnabled && logEnabled && isTagEnabled(tag)) {
            Log.i("com.heytap.mcs---" + tag, tagName + separator + msg);
        }

    }

    public static void infoLog(String msg) {
        if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
            InnerLog.i("com.heytap.mcs---", tagName + separator + msg, logEnabled);
        } else {
            info(msg);
        }

    }

    public static void infoLogTagged(String tag, String msg) {
        if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
            InnerLog.i(tag, tagName + separator + msg, logEnabled);
        } else {
            infoTagged(tag, msg);
        }

    }

    public static void warn(String msg) {
        if (warnEnabled && logEnabled) {
            Log.w("com.heytap.mcs---", tagName + separator + msg);
            // Warnings go to android.util.Log and, when InnerLog is ready, to InnerLog as well, so
            // with both active the message lands in both sinks.
            if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
                InnerLog.w("com.heytap.mcs---", tagName + separator + msg);
            }
        }

    }

    public static void warnTagged(String tag, String msg) {
        if (warnEnabled && logEnabled && isTagEnabled(tag)) {
            Log.w("com.heytap.mcs---" + tag, tagName + separator + msg);
            if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
                InnerLog.w("com.heytap.mcs---" + tag, tagName + separator + msg);
            }
        }

    }

    public static void warnLog(String msg) {
        // When InnerLog is ready the message goes only to InnerLog; otherwise warn is used, whose
        // own InnerLog branch then stays idle because the same readiness check fails there.
        if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
            InnerLog.w("com.heytap.mcs---", tagName + separator + msg, logEnabled);
        } else {
            warn(msg);
        }

    }

    public static void warnLogTagged(String tag, String msg) {
        if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
            InnerLog.w(tag, tagName + separator + msg, logEnabled);
        } else {
            warnTagged(tag, msg);
        }

    }

    public static void printDebug(String tag, String msg) {
        // Writes unconditionally, ignoring every switch, under the tag "[MCS]" followed by the
        // given tag.
        Log.d("[MCS]" + tag, msg);
    }

    public static void debug(String msg) {
        if (debugEnabled && logEnabled) {
            Log.d("com.heytap.mcs---", tagName + separator + msg);
        }

    }

    public static void debugTagged(String tag, String msg) {
        if (debugEnabled && logEnabled && isTagEnabled(tag)) {
            Log.d("com.heytap.mcs---" + tag, tagName + separator + msg);
        }

    }

    public static void debugLog(String msg) {
        if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
            InnerLog.d("com.heytap.mcs---", tagName + separator + msg, logEnabled);
        } else {
            debug(msg);
        }

    }

    public static void debugLogTagged(String tag, String msg) {
        if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
            InnerLog.d(tag, tagName + separator + msg, logEnabled);
        } else {
            debugTagged(tag, msg);
        }

    }

    public static void error(Exception e) {
        // Only errorEnabled is checked, not logEnabled, so setErrorEnabled(true) alone is enough
        // for this to print.
        if (errorEnabled) {
            Log.e("com.heytap.mcs---", "error", e);
            if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
                InnerLog.e("com.heytap.mcs---", "error", e);
            }
        }

    }

    public static void errorWithLineTag(String msg) {
        if (errorEnabled && logEnabled) {
            // Stays empty if the stack walk throws, so the message is still logged, just without
            // the caller location.
            String lineTag = "";

            try {
                lineTag = getCallerLineTag();
            } catch (Exception e) {
                // The failure is reported through debug, which prints only when both the debug and
                // master flags are on.
                debug("exception happend in getLineTag :" + e.getMessage());
            }

            Log.e("com.heytap.mcs---", tagName + separator + lineTag + msg);
            if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
                InnerLog.e("com.heytap.mcs---", tagName + separator + lineTag + msg);
            }
        }

    }

    public static void errorTagged(String tag, String msg) {
        if (errorEnabled && logEnabled && isTagEnabled(tag)) {
            Log.e("com.heytap.mcs---" + tag, tagName + separator + msg);
            if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
                InnerLog.e("com.heytap.mcs---" + tag, tagName + separator + msg);
            }
        }

    }

    public static void errorTaggedThrowable(String tag, Throwable throwable) {
        // Like error(Exception), this ignores logEnabled but does respect the tag switch.
        if (errorEnabled && isTagEnabled(tag)) {
            Log.e("com.heytap.mcs---" + tag, "error", throwable);
            if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
                InnerLog.e("com.heytap.mcs---" + tag, "error", throwable);
            }
        }

    }

    public static void errorLog(String msg) {
        // With InnerLog ready the message gets the caller location and goes only to InnerLog;
        // otherwise errorEnabled and logEnabled must both be on for it to reach android.util.Log.
        if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
            String lineTag = "";

            try {
                lineTag = getCallerLineTag();
            } catch (Exception ignored) {
                // the line tag is optional
            }

            InnerLog.e("com.heytap.mcs---", tagName + separator + lineTag + msg, logEnabled);
        } else if (errorEnabled && logEnabled) {
            Log.e("com.heytap.mcs---", tagName + separator + getCallerLineTag() + msg);
        }

    }

    public static void errorLogTagged(String tag, String msg) {
        if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
            InnerLog.e(tag, tagName + separator + msg, logEnabled);
        } else {
            errorTagged(tag, msg);
        }

    }

    public static void errorLogThrowable(String tag, String msg, Throwable throwable) {
        if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
            InnerLog.e(tag, msg, throwable, logEnabled);
        } else {
            // String.valueOf turns a null msg into "null", and the throwable is appended via its
            // toString, so msg "send" with an IOException reads "sendjava.io.IOException: ..."; no
            // stack trace is written on this path.
            String message = String.valueOf(msg);
            errorTagged(tag, message + throwable);
        }

    }

    public static void errorThrowableLog(String tag, Throwable throwable) {
        if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
            InnerLog.e(tag, "error", throwable, logEnabled);
        } else {
            errorTaggedThrowable(tag, throwable);
        }

    }

    public static void exceptionLog(Throwable throwable) {
        if (InnerLog.isEnableHLog() && InnerLog.isInitialized()) {
            // Uses the fixed tag "Exception"; on the fallback path the Log tag becomes the prefix
            // followed by "Exception".
            InnerLog.e("Exception", "error", throwable, logEnabled);
        } else {
            errorTaggedThrowable("Exception", throwable);
        }

    }

    public static String getCallerLineTag() {
        StackTraceElement[] stack = (new Throwable()).getStackTrace();
        int length = stack == null ? 0 : stack.length;
        // Fewer than three frames leave no caller to name, so an empty tag is returned, as for a
        // null frame or an empty file name.
        if (length < 3) {
            return "";
        } else {
            StackTraceElement caller = stack[2];
            if (caller == null) {
                return "";
            } else {
                String fileName = caller.getFileName();
                if (TextUtils.isEmpty(fileName)) {
                    return "";
                } else {
                    String sourceClassTag = "[";
                    StringBuilder classTag = new StringBuilder(sourceClassTag);
                    // Turns "Foo.java" into "Foo." so the method name follows a dot.
                    classTag.append(fileName.replace(".java", "."));
                    String methodName = caller.getMethodName();
                    if (!TextUtils.isEmpty(methodName)) {
                        classTag.append(methodName);
                        classTag.append("(");
                        classTag.append(fileName);
                        classTag.append(":");
                        int lineNumber = caller.getLineNumber();
                        classTag.append(lineNumber);
                        classTag.append(")]-");
                    } else {
                        // Without a method name only the closing part is added, giving for example
                        // "[Foo.)]-".
                        classTag.append(")]-");
                    }

                    return classTag.toString();
                }
            }
        }
    }
    // The short names that callers use for the methods above.

    public static boolean isLoggable() {
        return isLogEnabled();
    }

    public static boolean isDebugLogEnabled() {
        return isLogEnabled();
    }

    public static void v(String msg) {
        verbose(msg);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void d(String tag, String msg) {
        // d, dTag, debugTag, dWithTag and log all end in debugTagged and so obey the debug flag,
        // the master flag and tagSwitches.
        debugTagged(tag, msg);
    }

    public static void dTag(String tag, String msg) {
        debugTagged(tag, msg);
    }

    public static void debugTag(String tag, String msg) {
        debugTagged(tag, msg);
    }

    public static void dWithTag(String tag, String msg) {
        debugTagged(tag, msg);
    }

    public static void log(String tag, String msg) {
        debugTagged(tag, msg);
    }

    public static void logTagged(String tag, String msg) {
        debugLogTagged(tag, msg);
    }

    public static void dLogTagged(String tag, String msg) {
        debugLogTagged(tag, msg);
    }

    public static void hLog(String tag, String msg) {
        // Goes through the InnerLog-aware info path, not a debug path like most other aliases
        // here.
        infoLogTagged(tag, msg);
    }

    public static void debugWithLineTag(String msg) {
        // The line tag is built here, so stack index 2 is the caller of this method, and it is
        // built even when debug output is off.
        debug(getCallerLineTag() + msg);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void i(String tag, String msg) {
        infoTagged(tag, msg);
    }

    public static void w(String msg) {
        warn(msg);
    }

    public static void logW(String msg) {
        warn(msg);
    }

    public static void e(String msg) {
        // Goes through errorLog, so it adds a caller line tag and can use InnerLog, unlike e(tag,
        // msg).
        errorLog(msg);
    }

    public static void e(String tag, String msg) {
        errorTagged(tag, msg);
    }

    public static void eTag(String tag, String msg) {
        errorTagged(tag, msg);
    }

    public static void eWithLineTag(String msg) {
        errorWithLineTag(msg);
    }
}
