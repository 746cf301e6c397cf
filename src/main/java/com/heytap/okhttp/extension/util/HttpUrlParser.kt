/*
 * Adapts OkHttp URL parsing to the EntryCache interface. findEntry splits a URL string into a
 * UrlInfo, and isCached reports whether a host is a literal IP address.
 */
package com.heytap.okhttp.extension.util

import app.api.EntryCache
import app.net.connect.UrlInfo
import okhttp3.HttpUrl
import okhttp3.internal.Util

class HttpUrlParser : EntryCache {
    override fun findEntry(url: String): UrlInfo? {
        try {
            // There is no base URL, so input that fails to parse throws, and the catch turns that
            // into null.
            val parsedUrl = HttpUrl.Builder().parse(null, url).build()
            return UrlInfo(
                parsedUrl.scheme,
                parsedUrl.username,
                parsedUrl.password,
                parsedUrl.host,
                parsedUrl.port,
                parsedUrl.pathSegments,
                parsedUrl.query,
                parsedUrl.fragment,
                parsedUrl.toString()
            )
        } catch (ignore: Exception) {
            return null
        }

    }

    override fun isCached(host: String): Boolean = host.let(Util::verifyAsIpAddress)
}
