/*
 * Sends a request to a DNS server through a chain of fallbacks and returns the first mapped result
 * that passes the request's filter. executeRequest first tries the hosts from hostList, picked at
 * random by weight and never repeated. It then tries the domain, and finally each backup IP
 * combined with the cached entry for that domain. Every attempt goes through requestDnsServer,
 * which builds the URL and headers, sends the request through the sendRequest extension and wraps
 * the response or exception as a DnsServerResult. Any TAP-GSLB-KEY a response returns is stored in
 * deviceResource and sent on later non-gslb requests, so calls share that state.
 */
package com.heytap.httpdns.serverHost

import app.api.EntryCache
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.util.RandomUtil
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvConfig
import com.heytap.nearx.net.HttpRequest
import com.heytap.nearx.net.HttpResponse
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.trace.TraceInterceptor
import cache.Logger2 as Logger
import app.pair.UrlBuilder
import java.io.IOException

class DnsServerClient(
    val env: EnvConfig,
    val logger: Logger?,
    val tracer: TraceInterceptor?,
    private val hostContainer: DnsServerHostGet,
    private val deviceResource: DeviceResource
) {

    companion object {
        const val TAG = "DnsServerHost.Client"

        /**
         * Passed as all three timeout arguments of every request built here.
         */
        const val TIMEOUT_MS = 2000
    }

    fun <RESULT> executeRequest(request: ServerRequest<RESULT>): RESULT? {
        var result: RESULT? = null

        // 先通过ip列表请求
        val ips = hostContainer.hostList()
        // Drawing from a new mutable copy lets entries be removed without touching the list from
        // hostList.
        val ipsCopy = ips.toMutableList()
        if (ipsCopy.isNotEmpty()) {
            while (ipsCopy.size > 0) {
                val hostInfo = RandomUtil.randomWeightItem(ipsCopy)!! as ServerHostInfo
                // Removing the drawn host means each host is tried at most once, and the loop ends
                // when the copy is empty.
                ipsCopy.remove(hostInfo)
                // A host with no URL and Host pair is skipped without sending anything.
                val ipInfo = hostContainer.urlAndHost(hostInfo)
                if (ipInfo != null) {
                    val dnsResult = requestDnsServer(ipInfo.first, ipInfo.second, request)
                    val ipResult = request.responseMapper?.invoke(dnsResult)
                    // A host's result is returned only when the filter yields true; a false or
                    // missing filter moves on to the next host.
                    if (request.resultFilter?.invoke(ipResult as RESULT) == true) {
                        return ipResult
                    }
                }
            }
        }

        // ip列表访问失败后，通过域名兜底
        val baseUrl = hostContainer.domain()
        if (baseUrl.isNotEmpty()) {
            logger?.debug(TAG, "get $baseUrl ip info is null and retry use domain ")
            // The Host header is null here because the domain URL already names the real host.
            val dnsResult = requestDnsServer(baseUrl, null, request)
            result = request.responseMapper?.invoke(dnsResult)
            if (request.resultFilter?.invoke(result as RESULT) == true) {
                return result
            }
        }

        // domain也失败后，使用backup ip去请求
        val backupIps = hostContainer.backupIps()
        if (backupIps.isNotEmpty()) {
            backupIps.forEach { ip ->
                if (ip != null && ip.isNotEmpty()) {
                    val cache = HeyCenter.getService(EntryCache::class.java)?.findEntry(baseUrl)
                    cache?.let {
                        val dnsResult = requestDnsServer("${it.scheme}://$ip", it.host, request)
                        result = request.responseMapper?.invoke(dnsResult)
                        if (request.resultFilter?.invoke(result as RESULT) == true) {
                            return result
                        }
                    }
                }
            }
        }

        // Reached only when no attempt passed the filter: gives the last domain or backup result,
        // or null if neither was tried.
        return result
    }

    fun <RESULT> requestDnsServer(
        baseUrl: String,
        hostInHeader: String?,
        request: ServerRequest<RESULT>
    ): DnsServerResult {
        // 拼装完整地址
        val requestUrl = StringBuilder(baseUrl).append(request.path).toString()

        // 初始化Url构建器
        val builderUrl = UrlBuilder.create(requestUrl)

        // 添加请求参数
        request.param.forEach {
            builderUrl.addQueryParameter(it.key, it.value)
        }

        // 生成完整Url
        val url = builderUrl.build()

        // 初始化请求构建器
        val reqBuilder = HttpRequest.HttpRequestBuilder().url(url)

        // 如果使用IP请求，则需设置真实的域名到Host中
        hostInHeader?.let { reqBuilder.addHeader("Host", it) }
        reqBuilder.addHeader("Connection", "Close")
        reqBuilder.addHeader(
            ServerConstants.CommonHeader.KEY,
            ServerConstants.CommonHeader.VALUE
        )
        reqBuilder.addHeader(
            "Package-Name",
            deviceResource.deviceInfo.packageName
        )
        // Gslb requests send a key built from baseUrl, while the others resend the key stored from
        // an earlier response.
        if (request.gslb) {
            reqBuilder.addHeader("TAP-GSLB", deviceResource.buildGslbKey(baseUrl))
        } else {
            reqBuilder.addHeader("TAP-GSLB-KEY", deviceResource.tapGslbKey)
        }
        for (entry in request.header) {
            reqBuilder.addHeader(entry.key, entry.value)
        }

        // 设置超时
        reqBuilder.setTimeout(TIMEOUT_MS, TIMEOUT_MS, TIMEOUT_MS)

        logger?.debug(
            TAG,
            "request dns server: " + builderUrl.build() + " ,header:" + reqBuilder.headers + ", hostInHeader:" + hostInHeader + ", fast:" + true
        )

        // 实际执行请求，并处理异常
        try {
            val response = reqBuilder.build().sendRequest()
            // A missing header gives null, which is still passed to saveTapGslbKey.
            val key = response?.headers?.get("TAP-GSLB-KEY")
            deviceResource.saveTapGslbKey(key)
            return DnsServerResult.fromResponse(
                TAG,
                url,
                response,
                request.cacheEnabled,
                env,
                logger
            )
        } catch (e: Exception) {
            logger?.debug(TAG, "dns server failed $e")
            // Any exception becomes a failed result that carries its text, so executeRequest can
            // move on to the next attempt.
            return DnsServerResult(
                null,
                false,
                null,
                e.toString()
            )
        }
    }

    @Throws(IOException::class)
    fun HttpRequest.sendRequest(): HttpResponse? {
        val handle = HeyCenter.getService(IRequestHandler::class.java) as IRequestHandler
        // With a tracer, the request runs inside intercept. Without one, or when intercept returns
        // null, the handler executes it directly.
        return tracer?.intercept(this, "GET") {
            handle.execute(this)
        } ?: handle.execute(this)
    }
}
