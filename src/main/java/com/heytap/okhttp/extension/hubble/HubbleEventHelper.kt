/*
 * Turns OkHttp lifecycle callbacks for one call into HubbleCache counters and, for some phases,
 * SwitchConfig reports. Each instance holds per-call state. callKey is built from network type,
 * ISP, method, IP and host. dnsKey has the same parts but an empty IP. There are start timestamps
 * for the call, DNS, connect and header phases, plus the protocol of the acquired connection. Each
 * end callback subtracts its matching start time, so starts must reach the same instance before
 * their ends.
 */
package com.heytap.okhttp.extension.hubble

import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import switchconfig.SwitchConfig
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import okhttp3.Call
import okhttp3.Connection

class HubbleEventHelper(val statHelper: HttpStatHelper) {

    private val logger = statHelper.logger
    private val manager = statHelper.networkManager
    /**
     * Stays empty until onConnectStart, onConnectionAcquired or onCallFailed builds it.
     * onConnectionAcquired keeps an existing key, while onConnectStart always replaces it.
     */
    private var callKey: String = ""
    private var dnsKey: String = ""
    private var dnsStartTime = 0L
    private var connectStartTime = 0L
    private var callStartTime = 0L
    private var headerStartTime = 0L
    private var networkType = ""
    private var isp = ""
    /**
     * Decided once in onCallStart. It gates only the onCallEnd report; the DNS, connect, header
     * and failure reports are sent without it.
     */
    private var sampled: Boolean = false
    private var protocol = ""

    fun onConnectionAcquired(call: Call, connection: Connection) {
        // Set before the early return, so every acquired connection updates the protocol name used
        // in later reports.
        protocol = connection.protocol().name
        if (callKey.isNotEmpty()) {
            logger.log("HubbleLog", "HubbleCallBinder: connectionAcquired: callKey.isNotEmpty callKey = $callKey")
            return
        }
        logger.log("HubbleLog", "HubbleCallBinder: connectionAcquired")
        val method = call.request().method

        networkType = manager.getNetworkType()
        isp = manager.getIsp()
        val host = call.request().url.host
        val address = connection.route().socketAddress.address?.hostAddress
        // address is nullable, and toString on a null value yields the text "null" as the key's IP
        // part.
        val ip = address.toString()

        callKey = HubbleCache.buildKey(networkType, isp, method, ip, host)
    }

    /**
     * The failure is counted against an existing callKey first. Failing that, it uses dnsKey and
     * returns without a SwitchConfig report. Otherwise it builds a new key with an empty IP.
     */
    fun onCallFailed(call: Call, ioe: IOException) {
        if (callKey.isEmpty()) {
            if (dnsKey.isNotEmpty()) {
                HubbleCache.recordCallFail(dnsKey,logger)
                return
            }
//            不一定回调dns与connect相关的任何事件,若回调连接请求为开始不会走以下流程
            val method = call.request().method
            networkType = manager.getNetworkType()
            isp = manager.getIsp()
            val host = call.request().url.host
            val ip = ""
            callKey = HubbleCache.buildKey(networkType, isp, method, ip, host)
        }
        HubbleCache.recordCallFail(callKey,logger)
        val endTime = System.currentTimeMillis()
        val duration = endTime - callStartTime
        val switchConfig = SwitchConfig.getInstance(logger)
        switchConfig?.reportCallFailed(ioe, duration, endTime, networkType, isp, protocol)

    }

    fun onCallStart() {
        logger.log("HubbleLog", "HubbleCallBinder:onCallStart")
        callStartTime = System.currentTimeMillis()
        val switchConfig = SwitchConfig.getInstance(logger)
        sampled = switchConfig?.shouldSample(callStartTime) ?: false
    }

    /**
     * Counted under whatever callKey holds. If no connect or connection callback arrived, that is
     * the empty string.
     */
    fun onCallEnd() {

        val endTime = System.currentTimeMillis()
        val duration = endTime - callStartTime
        HubbleCache.recordCallEnd(callKey, duration,logger)
        if (sampled){
            val switchConfig = SwitchConfig.getInstance(logger)
            switchConfig?.reportCallEnd(duration, endTime, networkType, isp, protocol)
        }

    }

    fun onCallRelease() {
        HubbleCache.recordCallRelease(callKey,logger)
    }

    fun onConnectStart(call: Call, inetSocketAddress: InetSocketAddress) {

        val method = call.request().method
        networkType = manager.getNetworkType()
        isp = manager.getIsp()
        val host = call.request().url.host
        // Using the dialled socket address means a retry to another IP replaces callKey.
        val address = inetSocketAddress.address.hostAddress
        val ip = address
        callKey = HubbleCache.buildKey(networkType, isp, method, ip, host)
        connectStartTime = System.currentTimeMillis()
        HubbleCache.recordConnectStart(callKey,logger)

    }

    fun onConnectEnd() {

        val endTime = System.currentTimeMillis()
        val costTime = endTime - connectStartTime
        HubbleCache.recordConnectEnd(callKey, costTime,logger)
        val switchConfig = SwitchConfig.getInstance(logger)
        switchConfig?.reportConnectEnd(costTime, endTime)

    }

    fun onDnsEnd(inetAddressList: List<InetAddress>) {
        // An empty lookup result counts as a DNS failure and skips the timing report.
        if (inetAddressList.isEmpty()) {
            HubbleCache.recordDnsFail(dnsKey,logger)
            return
        }
        val endTime = System.currentTimeMillis()
        val costTime = endTime - dnsStartTime
        HubbleCache.recordDnsEnd(dnsKey, costTime,logger)
        val switchConfig = SwitchConfig.getInstance(logger)
        switchConfig?.reportDnsEnd(costTime, endTime)

    }

    fun onDnsStart(call: Call) {
//        不一定回调connect相关的任何事件
        val method = call.request().method
        networkType = manager.getNetworkType()
        isp = manager.getIsp()
        val host = call.request().url.host
        val ip = ""
        // With no address known yet, the IP part is empty, so all DNS lookups for one host,
        // method, network and ISP share a key.
        dnsKey = HubbleCache.buildKey(networkType, isp, method, ip, host)
        dnsStartTime = System.currentTimeMillis()
        HubbleCache.recordDnsStart(dnsKey,logger)

    }

    fun onRequestHeadersStart() {

//        不一定回调dns相关的任何事件
        headerStartTime = System.currentTimeMillis()
        // Header timing is recorded under callKey, not dnsKey, so it joins the connect and call
        // counters of the same route.
        HubbleCache.recordHeaderStart(callKey,logger)
    }

    fun onRequestHeadersEnd() {
        val endTime = System.currentTimeMillis()
        val costTime = endTime - headerStartTime
        HubbleCache.recordHeaderEnd(callKey, costTime,logger)
        val switchConfig = SwitchConfig.getInstance(logger)
        switchConfig?.reportHeaderEnd(costTime, endTime)

    }

}
