package com.heytap.nearx.tangramconfig.util

import android.util.Log

/**
 * Logs to the system log, whatever the controller's log level: thread names and task durations.
 */
object SystemLogUtils {
    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
}
