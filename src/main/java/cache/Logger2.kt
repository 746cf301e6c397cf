/*
 * Filters log lines by a volatile threshold that any thread may change, then offers each line to
 * an optional hook before falling back to android.util.Log. Each of the five level methods takes
 * the same path: it checks the level, calls the hook with the raw format and arguments, and builds
 * the text only when the hook did not take the line. The long-named methods and log only forward
 * to those five.
 */
package cache

import android.util.Log
import com.heytap.common.LogLevel

/**
 * The logger of the network and cloud config libraries. A line at or above the logger's level
 * goes first to the hook, if one is set; a hook that returns false leaves it to android.util.Log.
 */
class Logger2 @JvmOverloads constructor(@Volatile var logLevel: LogLevel = LogLevel.LEVEL_ERROR) {

    interface LogHook {
        fun v(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
        fun d(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
        fun i(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
        fun w(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
        fun e(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
    }

    @Volatile
    private var logHook: LogHook? = null

    fun setLogHook(hook: LogHook?) {
        logHook = hook
    }

    @JvmOverloads
    fun v(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        // The != true test treats both a missing hook (null) and a hook answering false as not
        // handled.
        if (enabled(LogLevel.LEVEL_VERBOSE) && logHook?.v(tag, format, throwable, *obj) != true) {
            Log.v(tag, text(format, obj), throwable)
        }
    }

    @JvmOverloads
    fun d(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        if (enabled(LogLevel.LEVEL_DEBUG) && logHook?.d(tag, format, throwable, *obj) != true) {
            Log.d(tag, text(format, obj), throwable)
        }
    }

    @JvmOverloads
    fun i(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        if (enabled(LogLevel.LEVEL_INFO) && logHook?.i(tag, format, throwable, *obj) != true) {
            Log.i(tag, text(format, obj), throwable)
        }
    }

    @JvmOverloads
    fun w(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        if (enabled(LogLevel.LEVEL_WARNING) && logHook?.w(tag, format, throwable, *obj) != true) {
            Log.w(tag, text(format, obj), throwable)
        }
    }

    @JvmOverloads
    fun e(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        if (enabled(LogLevel.LEVEL_ERROR) && logHook?.e(tag, format, throwable, *obj) != true) {
            Log.e(tag, text(format, obj), throwable)
        }
    }

    @JvmOverloads
    fun verbose(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) = v(tag, format, throwable, *obj)

    @JvmOverloads
    fun debug(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) = d(tag, format, throwable, *obj)

    @JvmOverloads
    fun info(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) = i(tag, format, throwable, *obj)

    @JvmOverloads
    fun warn(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) = w(tag, format, throwable, *obj)

    @JvmOverloads
    fun error(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) = e(tag, format, throwable, *obj)

    @JvmOverloads
    fun logError(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) = e(tag, format, throwable, *obj)

    /** A plain debug line. */
    fun log(tag: String, message: String) = d(tag, message)

    /**
     * A call passes when its level's ordinal is at or above the threshold's, so LogLevel's
     * declaration order decides the ranking. A LEVEL_NONE threshold blocks every call, whatever
     * the ordinals.
     */
    private fun enabled(level: LogLevel) = logLevel != LogLevel.LEVEL_NONE && level.ordinal >= logLevel.ordinal

    /**
     * With no arguments the format is used as is, so a stray percent sign in a plain message, such
     * as one from log, is never parsed. A format that String.format rejects is also printed
     * unchanged rather than thrown.
     */
    private fun text(format: String, obj: Array<out Any?>) =
        if (obj.isEmpty()) format else try { String.format(format, *obj) } catch (e: Exception) { format }
}
