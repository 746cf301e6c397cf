/*
 * Sends a track request through one shared OkHttp client and turns the result into a
 * TrackResponse. The companion builds that client once, at class load, with a TLS socket factory
 * when a trust manager exists, an HttpDns resolver when enabled and present, 10-second timeouts
 * and a cloud-control interceptor. Each instance sends one request: sendRequest builds the URL,
 * fills headers through prepareHeaders, runs the call synchronously and maps any exception to a
 * failure response.
 */
package com.oplus.nearx.track.internal.upload.net.control

import android.content.Context
import android.net.SSLSessionCache
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.common.content.trace
import com.oplus.nearx.track.internal.utils.getLogger
import httpdns.SingletonInstanceHolder
import app.cloudconfig.interceptor.CloudCtrlUpdateInterceptor
import model.TrackRequest
import model.TrackResponse
import net.selrenix.HttpDnsResolver
import network.SslHelper
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext

class OkHttpClientNetworkControl(requestTime: Long, trackRequest: TrackRequest) :
    BaseNetworkControl(requestTime, trackRequest) {

    companion object {
        private val httpClient: OkHttpClient
        var dnsEnabled = true
        /**
         * Evaluated once when the companion loads; catching Throwable also covers class-loading
         * errors.
         */
        private var httpDnsAvailable = try {
            // Reading the field fails when the HttpDns classes are missing at runtime
            SingletonInstanceHolder.name
            true
        } catch (throwable: Throwable) {
            false
        }

        init {
            val builder = OkHttpClient.Builder()
            val trustManager = SslHelper.x509TrustManager()
            val sslSocketFactory = if (trustManager != null) {
                SslHelper.sslSocketFactory(trustManager, sessionCache)
            } else {
                null
            }

            val sc: SSLContext? = SSLContext.getInstance("TLS")
            sc?.init(null, null, null)

            // Without a custom factory, the default TLS context's factory is used, still paired
            // with the same trust manager.
            if (trustManager != null) {
                when (sslSocketFactory) {
                    null -> sc?.socketFactory
                    else -> sslSocketFactory
                }?.let { builder.sslSocketFactory(it, trustManager) }
            }

            // dnsEnabled is read only here, while the shared client is built, so setting it later
            // does not change the client.
            if (dnsEnabled && httpDnsAvailable) {
                builder.dns(HttpDnsResolver())
            }

            httpClient = builder.writeTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .addInterceptor(CloudCtrlUpdateInterceptor(0))
                .build()
        }

        /**
         * Has no stored field and is computed on each read, which lets the init block above use
         * it; yields null if the directory or cache cannot be made.
         */
        private val sessionCache: SSLSessionCache?
            get() {
                return runCatching {
                    SSLSessionCache(GlobalConfigHelper.getContext().getDir("track_sslcache", Context.MODE_PRIVATE))
                }.getOrNull()
            }

    }

    /**
     * prepareHeaders writes into this builder before the URL and method are set, so it must run
     * before build.
     */
    private val requestBuilder: Request.Builder = Request.Builder()

    override fun sendRequest(): TrackResponse {
        return try {
            buildUrl().run {
                trace { getLogger().debug("RequestNet_OKHttp", "requestUrl=[$this]") }
                prepareHeaders()
                val request =
                    if (trackRequest.method == "POST") {
                        requestBuilder.url(this).apply {
                            trackRequest.body?.let {
                                post(RequestBody.create(null, it))
                            }
                        }.build()
                    } else {
                        requestBuilder.url(this).get().build()
                    }

                val response = httpClient.newCall(request).execute()
                val byte = response.body()?.bytes()
                val contentLength = response.body()?.contentLength()

                TrackResponse(
                    response.code(),
                    response.message(),
                    response.headers().toMultimap().filter {
                        !it.value.isNullOrEmpty()
                    }.map {
                        it.key to it.value.joinToString()
                    }.toMap().toMutableMap(),
                    byte ?: ByteArray(0),
                    contentLength ?: 0L,
                    trackRequest.extras
                )
            }
        } catch (e: Exception) {
            trace { getLogger().error("OkHttpClientNetwork", "Request error $e, url = ${trackRequest.url}") }
            // Any failure, such as a bad URL or an I/O error, becomes code 400 with the exception
            // message, empty headers and body, and a trailing true flag.
            TrackResponse(
                400,
                e.message ?: "",
                mutableMapOf(),
                ByteArray(0),
                0,
                trackRequest.extras,
                true
            )
        }
    }

    override fun prepareHeaders() {
        trackRequest.headers.forEach {
            requestBuilder.addHeader(it.key, it.value)
        }
        // Always added, as an empty string when the request has no sign.
        requestBuilder.addHeader("sign", trackRequest.sign ?: "")
    }
}
