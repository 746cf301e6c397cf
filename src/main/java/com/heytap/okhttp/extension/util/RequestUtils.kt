/*
 * Extension helpers that fetch the RequestTag attached to a Request by its class and convert
 * between string maps and OkHttp Headers.
 */
package com.heytap.okhttp.extension.util

import app.net.connect.RequestTag
import okhttp3.Headers
import okhttp3.Request

fun Request.getRequestTag(): RequestTag? {
    return tag(RequestTag::class.java)
}

fun Map<String, String>.toHeaders(): Headers {
    return Headers.Builder().let { builder ->
        this.forEach {
            builder.add(it.key, it.value)
        }
        return@let builder.build()
    }
}

fun Headers.toMap(): MutableMap<String, String> {
    val map = mutableMapOf<String, String>()
    // Headers.get returns the last value for a name, so two Accept headers become one map entry.
    this.names().forEach { n ->
        this[n]?.let { v ->
            map[n] = v
        }
    }
    return map
}
