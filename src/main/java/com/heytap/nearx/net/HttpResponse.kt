/*
 * Holds an HTTP response: status, message and headers are fixed, while body and length come from
 * a_2 functions invoked on every call, uncached.
 */
package com.heytap.nearx.net

import so.a_2
import java.util.concurrent.ConcurrentHashMap

class HttpResponse(
    val statusCode: Int,
    val message: String,
    val header: Map<String, String> =
        ConcurrentHashMap(),
    private val bodyFunction: a_2<ByteArray?>,
    private val contentLengthFunction: a_2<Long?>,
    private val configs: Map<String, Any?> =
        ConcurrentHashMap()
) {

    fun getBody() = bodyFunction.invoke()

    fun <T> getConfig(key: String) = configs[key] as? T

    fun getContentLength() = contentLengthFunction.invoke()

    /**
     * Only exactly 200 counts, so 204 gives false.
     */
    val isSuccess: Boolean
        get() = statusCode == 200
}
