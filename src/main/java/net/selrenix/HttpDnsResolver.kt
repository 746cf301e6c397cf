/*
 * Supplies OkHttp with host addresses from an HTTP DNS extension, falling back to the system
 * resolver. Construction builds the extension's configuration, whose request hook sends GET
 * queries through a control from NetworkControlFactory and whose logger forwards to s_2.f(). The
 * extension arrives later through a callback that sets httpDns; until then, or when it yields
 * nothing, lookup uses Dns.SYSTEM.
 */
package net.selrenix

import com.heytap.httpdns.webkit.extension.api.b_2
import com.heytap.httpdns.webkit.extension.api.c_2
import com.heytap.httpdns.webkit.extension.api.f_2
import com.heytap.httpdns.webkit.extension.util.DnsEnv
import com.heytap.httpdns.webkit.extension.util.DnsLogLevel
import com.oplus.nearx.track.internal.common.TrackEnv
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.utils.k_2
import com.oplus.nearx.track.internal.utils.s_2
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

class HttpDnsResolver : Dns {

    companion object {
        private const val TAG = "OkHttpDns"
    }

    /**
     * Declared before init because Kotlin runs initializers in order; placed after it, it would
     * still be null when the configuration captures it.
     */
    private val logPrinter = LogPrinter()

    /**
     * Stays null until the init callback delivers an extension; lookup treats null as no result.
     */
    private var httpDns: f_2? = null

    private fun onInitialized(isSuccess: Boolean, extension: f_2?, errorMsg: String?) {
        httpDns = extension
        s_2.f().b(TAG, "HttpDnsNearX init is success:$isSuccess, error:$errorMsg")
    }

    init {
        // Exceptions while configuring are logged rather than thrown, leaving httpDns null.
        try {
            //HttpDns初始化参数
            val dnsConfig = b_2.b_3().apply {
                e = NetworkInterceptor()
                c = GlobalConfigHelper.i()
                // The TEST track environment selects the test DNS environment and verbose logging;
                // any other value selects release and no logging.
                g = when (GlobalConfigHelper.m) {
                    TrackEnv.TEST -> DnsEnv.TEST
                    else -> DnsEnv.RELEASE
                }
                h = when (GlobalConfigHelper.m) {
                    TrackEnv.TEST -> DnsLogLevel.LEVEL_VERBOSE
                    else -> DnsLogLevel.LEVEL_NONE
                }
                i = logPrinter
            }.let {
                b_2(it)
            }
            // Without an application context the extension is never requested, so every lookup
            // falls back to the system resolver.
            if (GlobalConfigHelper.c().applicationContext != null) {
                f_2.d(GlobalConfigHelper.c(), dnsConfig) { isSuccess, extension, errorMsg ->
                    onInitialized(isSuccess, extension, errorMsg)
                }
            }
        } catch (e: Exception) {
            s_2.f().u(TAG, "httpdns initialize failed.." + e, e)
        }
    }

    class NetworkInterceptor : i8.d_2 {
        class ResponseBodySupplier(
            private val response: om.b_2
        ) : so.a_2<ByteArray?> {
            override fun invoke(): ByteArray? {
                return response.d
            }
        }

        class ResponseLengthSupplier(
            private val response: om.b_2
        ) : so.a_2<Long?> {
            override fun invoke(): Long? {
                return response.e
            }
        }

        /**
         * Rebuilds the query as a GET request from the two maps and two remaining fields of
         * request.a, runs it with event time -1 and wraps the status fields with suppliers that
         * read body and length only when invoked.
         */
        override fun a(request: i8.a_2): i8.b_2 {
            val requestBuilder = om.a_2.a_3()
                .p("GET")
            // Keys are cast to String, so a non-String key throws ClassCastException; values go
            // through toString.
            request.a.d.forEach { requestBuilder.a(it.key as String, it.value.toString()) }
            request.a.b.forEach { requestBuilder.b(it.key, it.value) }
            requestBuilder.d(request.a.c)
            val trackRequest = requestBuilder.f(request.a.a)
            val baseNetworkControl = NetworkControlFactory.newNetworkControl(-1, trackRequest)
            val baseNetworkControlResponse = baseNetworkControl.a()
            return i8.b_2(
                baseNetworkControlResponse.a,
                baseNetworkControlResponse.b,
                baseNetworkControlResponse.c,
                ResponseBodySupplier(baseNetworkControlResponse),
                ResponseLengthSupplier(baseNetworkControlResponse),
                mutableMapOf()
            )
        }
    }

    /**
     * The first check on the text leads to getByAddress with bytes from k_2.c, keeping the queried
     * host as name, the second to getByName; text passing neither, or an UnknownHostException,
     * gives null.
     */
    private fun resolveAddress(dnsInfo: c_2, host: String): InetAddress? {
        var inetAddress: InetAddress? = null
        try {
            if (k_2.a(dnsInfo.a)) {
                inetAddress = InetAddress.getByAddress(host, k_2.c(dnsInfo.a))
            } else if (k_2.b(dnsInfo.a)) {
                inetAddress = InetAddress.getByName(dnsInfo.a)
            }
        } catch (e: UnknownHostException) {
            s_2.f().d(TAG, "create inetAddress fail ${dnsInfo.a}")
        }
        return inetAddress
    }

    /**
     * Results that fail to convert are dropped; an exception, null extension or empty list sends
     * the hostname to Dns.SYSTEM, whose own UnknownHostException reaches the caller.
     */
    override fun lookup(hostname: String): List<InetAddress> {
        val addresses = try {
            httpDns?.e(hostname)?.mapNotNull { dnsInfo ->
                resolveAddress(dnsInfo, hostname)
            }?.toMutableList()
        } catch (e: Exception) {
            s_2.f().u(TAG, "httpdns lookup failed.." + e, e)
            null
        }
        return addresses.takeUnless {
            it.isNullOrEmpty()
        } ?: Dns.SYSTEM.lookup(hostname)

    }

    /**
     * Forwards each level to an s_2.f() method and returns true for every call.
     */
    class LogPrinter : i8.c_2 {
        override fun d(tag: String, format: String, t: Throwable?): Boolean {
            s_2.f().b(tag, format, t)
            return true
        }

        override fun e(tag: String, format: String, t: Throwable?): Boolean {
            s_2.f().d(tag, format, t)
            return true
        }

        override fun i(tag: String, format: String, t: Throwable?): Boolean {
            s_2.f().k(tag, format, t)
            return true
        }

        override fun v(tag: String, format: String, t: Throwable?): Boolean {
            s_2.f().s(tag, format, t)
            return true
        }

        override fun w(tag: String, format: String, t: Throwable?): Boolean {
            s_2.f().u(tag, format, t)
            return true
        }
    }
}
