/*
 * Wraps request and response bodies so their transfer runs through the client's speed detector and
 * speed manager when speed limiting is enabled; otherwise the chain proceeds untouched. The
 * request body is wrapped before proceeding and the response body after, both with the same
 * speedDispatcher components.
 */
package com.heytap.okhttp.extension

import com.heytap.okhttp.extension.speed.SpeedRequestBody
import com.heytap.okhttp.extension.speed.SpeedResponseBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Customize control requests and responses
 */
class SpeedLimitInterceptor(val client: OkHttpClient) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        if (!client.enableSpeedLimit()) {
            return chain.proceed(chain.request())
        }

        // Request control
        var request: Request = chain.request()
        // Requests without a body are sent as they are, and the HTTP method is kept when the body
        // is replaced.
        request.body?.let {
            val newRequest = request.newBuilder()
            val method = request.method
            request = newRequest.method(method,
                SpeedRequestBody(it, client.speedDispatcher.speedDetector, client.speedDispatcher.speedManager)).build()
        }

        // Response control
        var response = chain.proceed(request)
        // The response body is wrapped only if present, so callers read it through
        // SpeedResponseBody.
        response.body?.let {
            val newResponse = response.newBuilder()
            response = newResponse.body(SpeedResponseBody(it, client.speedDispatcher.speedDetector, client.speedDispatcher.speedManager)).build()
        }
        return response
    }
}
