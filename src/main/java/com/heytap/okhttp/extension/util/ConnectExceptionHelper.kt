/*
 * Wraps a connect failure in an ExIOException that records the route's IP address and any connect
 * timings recorded for the call.
 */
package com.heytap.okhttp.extension.util

import okhttp3.Call
import okhttp3.Route
import java.io.IOException

internal object ConnectExceptionHelper {

    fun createConnectException(exception: Exception, route: Route, call: Call): IOException = ExIOException(exception).apply {
        lastConnectIp = route.socketAddress.address.hostAddress
        // This step is skipped when the registry holds no timings for this call.
        MetricsRegistry.getCallTimings(call)?.let {
            setConnectTime(it.connectDuration(), it.secureDuration())
        }
    }
}
