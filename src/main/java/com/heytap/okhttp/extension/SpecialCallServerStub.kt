/*
 * Rewrites the headers of retry-enabled requests from the center's header providers, then logs the
 * request and proceeds. It lets value observers read the response headers and stamps the recorded
 * app config version onto the response. Other requests pass through unchanged apart from logging.
 * The config version is kept in an instance field shared across calls. A call that gets no such
 * header therefore uses the last value an earlier call stored.
 */
package com.heytap.okhttp.extension

import cache.Logger2
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.util.EventBuilderFactory
import com.heytap.okhttp.extension.util.RequestConfigs
import okhttp3.Interceptor
import okhttp3.Response

/**
 *@Description: 统一处理appConfigVer，各业务的network/log
 */
internal class SpecialCallServerStub(val center: HeyCenter?) : Interceptor {

    companion object {
        private const val TAG = "SpecialCallServerStub"
    }

    /**
     * Starts empty and is updated only when a provider supplies TAP-APP-CONF-VER.
     */
    private var appConfVersion: String = ""

    private val logger: Logger2? by lazy { center?.logger }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val request = if (RequestConfigs.isRetryEnabled(originalRequest)) {
            center?.headerProviders?.let { providers ->
                val requestBuilder = originalRequest.newBuilder()
                providers.forEach {
                    val headers = it.getHeaders(originalRequest.url.toString())
                    // For each entry, an empty value removes the header, and the config-version
                    // key is merged with the existing values. Any other key overwrites the header,
                    // so a later provider replaces an earlier one's value.
                    headers.forEach { entry ->
                        if (entry.value.isEmpty()) {
                            // Remove key.
                            requestBuilder.removeHeader(entry.key)
                        } else if (entry.key == "TAP-APP-CONF-VER") {
                            appConfVersion = entry.value
                            // Add valid values and deduplicate them.
                            val values =
                                originalRequest.headers.values(entry.key).toMutableList()
                            requestBuilder.header(
                                entry.key,
                                EventBuilderFactory.combineDiffElements(entry.value, values)
                            )
                        } else {
                            requestBuilder.header(entry.key, entry.value)
                        }
                    }
                }
                requestBuilder.build()
            } ?: originalRequest
        } else {
            originalRequest
        }
        logger?.info(TAG, "request online : url:${request.url},\n ")
        logger?.info(
            TAG,
            "request online:host" + request.url.host + " \n headers ${request.headers}"
        )
        return try {
            val resp = EventBuilderFactory.applyAppConfVersion(chain.proceed(request).apply {
                // Observers are keyed by the original URL rather than the rewritten request's URL,
                // and they read headers before the version is applied.
                center?.valueObservers?.forEach {
                    it.observe(originalRequest.url.toString()) { headerName ->
                        header(headerName)
                    }
                }
            }, appConfVersion)
            logger?.info(TAG, "response online : code:${resp.code} ,url:${originalRequest.url}")
            logger?.info(
                TAG,
                "response online: host:${originalRequest.url.host},headers:${resp.headers}"
            )
            resp
        } catch (e: Throwable) {
            logger?.error(TAG, "call server failed", e)
            // The failure is logged and then rethrown, so callers still see the original
            // exception.
            throw e
        }
    }
}
