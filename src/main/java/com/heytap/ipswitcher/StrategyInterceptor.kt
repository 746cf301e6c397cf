/*
 * Post-processes DNS responses. After the chain resolves, it looks up the host's strategy from
 * IpSwitcherCenter, reorders the returned IP entries by weight, and keeps only the addresses that
 * the strategy's IpSelectionPolicy selects. It then rebuilds the response with that list and a
 * TTL. The TTL is 100 when everything matches, and missTtl (120) when the strategy is empty, no
 * IPs came back, or filtering left nothing.
 */
package com.heytap.ipswitcher

import cache.Logger2 as Logger
import com.heytap.common.util.shuffleByWeight
import connect.Response
import app.httpdns.IpSelectionPolicy
import intercept.Interceptor
import okhttp3.httpdns.IpInfo
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList

class StrategyInterceptor(val ipSwitcherCenter: IpSwitcherCenter, val logger: Logger? = null) : Interceptor {

    private val TAG: String = "StrategyInterceptor"

    @Throws(UnknownHostException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        val strategy = ipSwitcherCenter.resolveHost(request.url.host)

        var ttl = 100
        // ifEmpty runs the block only for an empty strategy, and its return value is discarded, so
        // strategy itself stays empty.
        strategy.ifEmpty {
            ttl = missTtl

            ipSwitcherCenter.getStatHandler()?.logEvent("strategy_unknown", Pair("host", request.url.host), Pair("strategy", strategy))
        }

        val ipSelectionPolicy = IpSelectionPolicy.Factory.create(strategy)

        logger?.log(TAG, "the strategy of host ${request.url.host} is $strategy ${if (ttl == missTtl) ",strategy miss match" else " "}")

        val ipInfoList = response.ipInfoList()
        if (ipInfoList.isNotEmpty()) {
            logger?.log(TAG, "before random weight: $ipInfoList")
            // Weights come from getIpWeight, so unknown or empty addresses weigh 0.
            ipInfoList.shuffleByWeight { ipSwitcherCenter.getIpWeight(it) }
            logger?.log(TAG, "after random weight: $ipInfoList")
        } else {
            ttl = missTtl
            logger?.log(TAG, "unavailable host:${request.url.host}, cannot get any ip address")
        }

        val filteredList = filterInetAddresses(ipInfoList, ipSelectionPolicy).toMutableList()

        if (filteredList.isEmpty()) {
            ttl = missTtl
            logger?.log(TAG, "unavailable host:${request.url.host}, cannot get any ip address")

            ipSwitcherCenter.getStatHandler()?.logEvent("strategy_missed", Pair("host", request.url.host), Pair("strategy", strategy))
        }

        val builder = Response.Builder(response)
        builder.ttl = ttl
        return builder
                .selectionPolicy(ipSelectionPolicy)
                .ipList(filteredList)
                .build()
    }

    private fun filterInetAddresses(ipInfoList: List<IpInfo>, ipSelectionPolicy: IpSelectionPolicy): List<IpInfo> {
        // Keeps only entries whose inetAddressList is non-null and still non-empty after
        // policy.select. Each kept entry is a copy whose first selected address becomes its
        // inetAddress. For example, two entries where one loses all its addresses yield a one-item
        // list.
        return ipInfoList.fold(mutableListOf<IpInfo>()) { filteredList, originalInfo ->
            originalInfo.inetAddressList?.let { inetAddresses ->
                val filteredInetAddresses = ipSelectionPolicy.select(inetAddresses)
                if (filteredInetAddresses.isNotEmpty()) {
                    val info = copyIpInfo(originalInfo)
                    info.inetAddressList = CopyOnWriteArrayList(filteredInetAddresses)
                    info.inetAddress = filteredInetAddresses.first()
                    filteredList.add(info)
                }
            }

            filteredList
        }
    }

    private fun copyIpInfo(old: IpInfo): IpInfo {
        // Copies the scalar fields into a new IpInfo so the caller can replace the address list
        // and the current address without changing the response's original entry.
        return IpInfo(old.host, old.dnsType, old.ttl, old.carrier, old.ip, old.port,
                old.weight, old.dnUnitSet, old.failCount, old.failTime, old.failMsg,
                old.expire)
    }

    companion object {
        private const val missTtl: Int = 120
    }

}
