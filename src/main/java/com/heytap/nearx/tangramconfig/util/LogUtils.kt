package com.heytap.nearx.tangramconfig.util

import android.util.Log

/**
 * Logs of the cloud config library that have no controller's logger at hand.
 */
object LogUtils {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun w(tag: String, message: String, throwable: Throwable? = null) {
        Log.w(tag, message, throwable)
    }
}
