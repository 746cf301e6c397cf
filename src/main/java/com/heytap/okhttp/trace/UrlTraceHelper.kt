/*
 * Adds network timing attachments and a method name built from the URL to a trace segment,
 * choosing what to record from the request's trace level. The three string helpers cut a URL into
 * its origin, its path, and a form without the query for that naming.
 */
package com.heytap.okhttp.trace

import com.heytap.okhttp.extension.util.MetricsRegistry
import com.heytap.okhttp.extension.util.RequestConfigs
import com.heytap.trace.TraceLevel
import com.heytap.trace.TraceSegment
import java.util.Locale
import okhttp3.Call
import okhttp3.HttpUrl

object UrlTraceHelper {

    /**
     * Matches a dotted IPv4 literal whose four parts are each 0 to 255.
     */
    const val IP_ADDRESS_PATTERN = "^((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})(\\.((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})){3}$"
    const val HOST_HEADER = "Host"

    @JvmStatic
    fun attachTimings(traceSegment: TraceSegment, call: Call): TraceSegment {

        val callTimings = MetricsRegistry.callTimings(call)
        val level: TraceLevel = RequestConfigs.getTraceLevel(call.request())

        // DEFAULT level leaves the segment untouched, with neither timings nor a name.
        if (level === TraceLevel.DEFAULT) {
            return traceSegment
        }
        // When there is no timing record this attachment holds the text "null", because Kotlin's
        // toString on a nullable value returns that.
        traceSegment.addAttachment("dnsEndTime", callTimings?.dnsEnd.toString())
        traceSegment.addAttachment("dnsStartTime", callTimings?.dnsStart.toString())

        // When connectStart is 0 the start falls back to requestHeadersStart; with no timing
        // record it is 0.
        val start =
            if (callTimings == null) 0L else if (callTimings!!.connectStart == 0L) callTimings!!.requestHeadersStart else callTimings!!.connectStart
        traceSegment.addAttachment("networkRequestStartTime", start.toString())
        traceSegment.addAttachment("sslStartTime", callTimings?.secureStart.toString())
        traceSegment.addAttachment("sslEndTime", callTimings?.secureEnd.toString())

        val hostHeader = call.request().headers[HOST_HEADER]
        val httpUrl = call.request().url

        // A host that is an IPv4 literal, sent with a non-empty Host header, counts as IP; the
        // header's value then replaces the IP in the recorded names.
        val isIp =
            httpUrl.host.matches(Regex(IP_ADDRESS_PATTERN)) && null != hostHeader && hostHeader!!.isNotEmpty()

        when (level) {

            TraceLevel.HOST -> {
                traceSegment.methodName = formatOrigin(httpUrl)
                // domainPath中可能含有 协议://域名[：端口]
                var domainPath : String = getPath(httpUrl)
                var domainHost : String = httpUrl.host
                if (isIp) {
                    domainHost = hostHeader!!
                }
                traceSegment.addAttachment("uri", domainHost + domainPath)
            }

            // 不加Query
            TraceLevel.URI -> {
                traceSegment.methodName =
                    if (isIp) stripQuery(httpUrl.toString()).replace(httpUrl.host.toRegex(), hostHeader!!)
                    else stripQuery(httpUrl.toString())
            }

            //全量
            TraceLevel.FULL -> traceSegment.methodName =
                (if (isIp) httpUrl.toString().replace(httpUrl.host.toRegex(), hostHeader!!)
                else httpUrl.toString())

            else -> {
            }
        }

        return traceSegment
    }



    fun getPath(url: HttpUrl): String {
        val rawPath = url.toString()
        val schemeEnd = url.scheme.length + 3
        val pathStart = rawPath.indexOf('/', schemeEnd)
        return if (pathStart > 0) rawPath.substring(pathStart) else ""
    }


    fun stripQuery(rawUrl: String): String {
        val queryStart = rawUrl.indexOf("?")
        return if (queryStart >= 0) rawUrl.substring(0, queryStart) else rawUrl
    }



    fun formatOrigin(url: HttpUrl): String {
        val portPart =
            if (url.port == -1 || url.port == HttpUrl.defaultPort(url.scheme)) ""
            else ":" + url.port
        return String.format(Locale.US, "%s://%s%s", url.scheme, url.host, portPart)
    }




}
