/*
 * Sends requests for the config client through one shared OkHttp client. Each request gets its own
 * read timeout, and the whole response body is copied out before the response is closed.
 */
package com.heytap.nearx.tangramconfig.net

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Sends the config client's HTTP requests. A controller may register its own as a component;
 * otherwise [DEFAULT] sends them with OkHttp.
 */
interface ICloudHttpClient {

    @Throws(IOException::class)
    fun sendRequest(request: HttpRequest): HttpResponse

    companion object {
        @JvmField
        val DEFAULT: ICloudHttpClient = object : ICloudHttpClient {
            // Built on first use; each newBuilder copy shares its connection pool and dispatcher.
            private val client by lazy { OkHttpClient() }

            override fun sendRequest(request: HttpRequest): HttpResponse {
                val builder = Request.Builder().url(request.url)
                request.header.forEach { (name, value) -> builder.addHeader(name, value) }
                // The timeout is in milliseconds, so the default of 10 * 1000 gives 10 s.
                val call = client.newBuilder()
                    .readTimeout(request.readTimeout.toLong(), TimeUnit.MILLISECONDS)
                    .build().newCall(builder.build())
                // use closes the response, so the body must be read into bytes inside the block.
                call.execute().use { response ->
                    return HttpResponse(
                        response.code(), response.message(),
                        response.headers().names().associateWith { response.header(it).orEmpty() },
                        response.body()?.bytes()
                    )
                }
            }
        }
    }
}

class HttpRequest(
    val url: String,
    val header: Map<String, String> = emptyMap(),
    val readTimeout: Int = 10 * 1000
)

class HttpResponse(val code: Int, val message: String, val header: Map<String, String>, val body: ByteArray?) {
    /** Only 200 counts as success. */
    fun isSuccess(): Boolean = code == 200
}
