/*
 * Holds one shared, replaceable Logger2 and forwards each level-specific log call to it, dropping
 * messages silently until setLogger has been called.
 */
package app.device

import cache.Logger2

object AppLogger {

    /**
     * Starts null; setLogger overwrites it without any check, so the most recently set logger
     * receives every later message.
     */
    private var logger: Logger2? = null

    fun setLogger(logger: Logger2) {
        this.logger = logger
    }

    fun logVerbose(tag: String, format: String, throwable: Throwable? = null, vararg args: Any?) {
        logger?.verbose(tag, format, throwable, args)
    }

    fun logDebug(tag: String, format: String, throwable: Throwable? = null, vararg args: Any?) {
        logger?.debug(tag, format, throwable, args)
    }

    fun logInfo(tag: String, format: String, throwable: Throwable? = null, vararg args: Any?) {
        logger?.info(tag, format, throwable, args)
    }

    fun logWarn(tag: String, format: String, throwable: Throwable? = null, vararg args: Any?) {
        logger?.warn(tag, format, throwable, args)
    }

    fun logError(tag: String, format: String, throwable: Throwable? = null, vararg args: Any?) {
        logger?.error(tag, format, throwable, args)
    }
}
