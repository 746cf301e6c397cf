package com.heytap.okhttp.extension

import app.api.ResponseResultHandler
import com.heytap.common.bean.DnsType
import com.heytap.httpdns.HttpDnsState
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.util.RequestConfigs
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Dns
import okhttp3.Request
import okhttp3.Route
import okhttp3.httpdns.IpInfo

/**
 *@Description: dns相关
 */
internal class DnsStub(
    val center: HeyCenter?,
    val fallbackDns: Dns
) : Dns {

    companion object {
        private const val TAG = "DnsStub"

        @JvmStatic
        fun wrap(dns: Dns, center: HeyCenter?): Dns {
            // Unwraps an existing DnsStub so stubs never nest; only the innermost fallback is kept
            // and the new center replaces the old one.
            return when (dns) {
                is DnsStub -> DnsStub(center, dns.fallbackDns)
                else -> DnsStub(center, dns)
            }
        }
    }

    // 用于lookup后获取最新的dnsType
    var dnsType = DnsType.TYPE_LOCAL.value()
        private set

    // 调用接口的端口
    private var port = 80

    // 单次请求类型
    private var specialRequest = false

    // 请求的url
    private var url: String = ""

    /**
     * 初始化[specialRequest], [port], [url]字段
     *
     * @param port 请求端口
     * @param request 网络请求实例
     */
    fun applyRequest(port: Int, request: Request? = null) {
        this.port = port

        // Reset dnsType to avoid taphttp with previous request.
        this.dnsType = DnsType.TYPE_LOCAL.value()

        // With a null request only port and dnsType change; url and specialRequest keep their
        // earlier values.
        request?.let {
            this.url = request.url.toString()
            this.specialRequest = RequestConfigs.isConfigFlagSet(request)
        }
    }

    /**
     * 重置[specialRequest], [port], [url]字段
     */
    fun reset() {
        this.dnsType = DnsType.TYPE_LOCAL.value()
        this.port = 80
        this.specialRequest = false
        this.url = ""
    }

    fun reportResult(route: Route, result: HttpDnsState) {
        val url = route.address.url.toString()
        // An unresolved socket address gives an empty realHost rather than null.
        val realHost = route.socketAddress.address?.hostAddress ?: ""
        val dnsType = route.dnsType

        val responseResultHandler = center?.getComponent(ResponseResultHandler::class.java)
        responseResultHandler?.recordRequest(
            url, realHost, dnsType,
            result.secondary,
            result.primary,
            result.host ?: ""
        )
    }

    /**
     * Returns the IP addresses of `hostname`, in the order they will be attempted by OkHttp. If a
     * connection to an address fails, OkHttp will retry the connection with the next address until
     * either a connection is made, the set of IP addresses is exhausted, or a limit is exceeded.
     */
    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        // With no center, fallbackDns answers directly and dnsType is left as set by applyRequest
        // or reset.
        return center?.let {
            // The resolver passed in uses fallbackDns, wrapping each address as its own IpInfo
            // tagged TYPE_LOCAL with a one-element list.
            val result = it.lookup(hostname, port, specialRequest, url) { host ->
                fallbackDns.lookup(host).map { addr ->
                    IpInfo(
                        hostname, DnsType.TYPE_LOCAL.value(),
                        inetAddress = addr,
                        inetAddressList = CopyOnWriteArrayList(listOf(addr))
                    )
                }
            }
            // An empty or null result returns an empty list instead of throwing
            // UnknownHostException, and dnsType is not updated.
            if (result.isNullOrEmpty()) {
                it.logger.warn(TAG, "hey dns lookup is empty")
                return ArrayList()
            }
            // Only the first entry decides dnsType, even when entries carry different types.
            dnsType = result.firstOrNull()?.dnsType ?: DnsType.TYPE_LOCAL.value()
            val inetAddressList = ArrayList<InetAddress>()
            // Addresses are flattened in result order; entries with a null inetAddressList add
            // nothing and duplicates are kept.
            result.forEach { ipInfo ->
                ipInfo.inetAddressList?.forEach { addr ->
                    inetAddressList.add(addr)
                }
            }
            inetAddressList
        } ?: fallbackDns.lookup(hostname)
    }
}
