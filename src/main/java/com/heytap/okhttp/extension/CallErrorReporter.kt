/*
 * Appends a failing call's exception to that call's stats error log, and skips calls that have no
 * stats entry.
 */
package com.heytap.okhttp.extension

import com.heytap.okhttp.extension.util.MetricsRegistry
import okhttp3.Call
import okhttp3.OkHttpClient

internal object CallErrorReporter {
    /**
     * 请求发生错误时，把异常类名和信息追加到该请求的错误日志
     *
     */
    @JvmStatic
    fun recordFailure(@Suppress("UNUSED_PARAMETER") client: OkHttpClient, call: Call, e: Exception) {
        MetricsRegistry.getCallStat(call)?.detail?.apply {
            // The entry is the class name, a colon, then the message; a null message appends the
            // text "null".
            errorLog.append(e.javaClass.name).append(":").append(e.message)
        }
    }
}
