/*
 * Wraps each OkHttp call in a trace segment. Calls at trace level NONE, or calls for which
 * TraceManager returns no segment, proceed untouched. Otherwise the call proceeds and the segment
 * records its end time. On success it also records the HTTP status, server IP and timings; on
 * failure it records an error status and message, and the exception is rethrown. The finally block
 * then passes the segment to the optional uploader.
 */
package com.heytap.okhttp.trace

import app.net.connect.RequestTag
import cache.Logger2
import com.heytap.common.util.now
import com.heytap.okhttp.extension.util.RequestConfigs
import com.heytap.trace.TraceLevel
import com.heytap.trace.TraceManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that records a trace segment for each request and hands it to the uploader.
 */

class TraceInterceptor(
    val logger: Logger2?,
    val uploader: com.heytap.trace.TraceInterceptor? = null
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val requestBuilder = request.newBuilder()

        if (RequestConfigs.getTraceLevel(request) == TraceLevel.NONE) {
            return chain.proceed(requestBuilder.build())
        }

        // 获取当前请求的trace等级
        val level = RequestConfigs.getTraceLevel(request)

        // The key is built from the full URL, the method and the Host header value, which is null
        // when the request sets no Host header.
        val key = TraceManager.createKey(
            request.url.toString(),
            request.method,
            request.header(HOST_HEADER)
        )
        val traceSegment = TraceManager.startSegment(key, level)
        if (traceSegment == null) {
            val response : Response = chain.proceed(requestBuilder.build())
            return response
        }

        chain.call().request().setRequestId(traceSegment.traceId)
        logger?.let {
            it.log(LOG_TAG, "appTrace  traceId =  " + traceSegment.traceId)
        }
        var response: Response
        try {
            // Trace id and level are sent as headers only when retry is enabled; a null id or
            // level becomes an empty header value.
            if (RequestConfigs.isRetryEnabled(request)) {
                requestBuilder.addHeader("traceId", traceSegment?.getTraceId() ?: "")
                requestBuilder.addHeader("level", traceSegment?.getLevel() ?: "")
            }
            response = chain.proceed(requestBuilder.build())
            // Timings are attached only after proceed returns a response, so the error paths below
            // record none.
            UrlTraceHelper.attachTimings(traceSegment, chain.call())
            val requestTag = request.tag(RequestTag::class.java)
            // The server IP comes from the original request's RequestTag and falls back to an
            // empty string.
            traceSegment.serverIp = requestTag?.ip ?: ""
            traceSegment.endTime = now()
            traceSegment.status = response.code.toString()

            return response
        } catch (exception: IOException) {
            traceSegment.endTime = now()
            traceSegment.status = "error"
            traceSegment.errorMsg = exception.toString()
            throw exception
        } catch (exception: RuntimeException) {
            traceSegment.endTime = now()
            traceSegment.status = "error"
            traceSegment.errorMsg = exception.toString()
            throw exception
        } finally {

            logger?.let {
                it.log(LOG_TAG, "upload com.heytap.trace-> $traceSegment")
            }

            // Upload failures are caught and only logged, so they never replace the returned
            // response or the exception already being thrown.
            try {
                uploader?.handleSegment(traceSegment)
            } catch (e: Throwable) {
                logger?.let {
                    it.log(LOG_TAG, "upload error ", e)
                }
            }
        }
    }

    companion object {

        const val LOG_TAG = "AppTrace"
        const val HOST_HEADER = "Host"
    }


}
