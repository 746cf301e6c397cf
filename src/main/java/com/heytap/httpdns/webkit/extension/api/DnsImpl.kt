/*
 * Resolves a host, with or without a port, through HeyCenter's HTTP DNS lookup and turns the
 * result into a flat list of DnsInfo entries. Both public lookups build a DnsIndex and then share
 * resolveIps. When the lookup yields nothing, or its fallback runs, callers get an empty list
 * rather than an exception from this code.
 */
package com.heytap.httpdns.webkit.extension.api

import com.heytap.common.util.IpUtil
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import java.net.UnknownHostException

class DnsImpl(private val heyCenter: HeyCenter): DnsResolver{

    companion object{
        const val TAG = "DnsNearX"
    }

    private val logger by lazy {
        heyCenter.logger
    }

    @Throws(UnknownHostException::class)
    override fun lookup(host: String): List<DnsInfo> {
       val dnsIndex = DnsIndex(host);
       return  resolveIps(dnsIndex)
    }

    @Throws(UnknownHostException::class)
    override fun lookupLimited(host: String, port: Int): List<DnsInfo> {
        val dnsIndex = DnsIndex(host,port);
        return  resolveIps(dnsIndex)
    }

    @Throws(UnknownHostException::class)
    private fun resolveIps(dnsIndex: DnsIndex): List<DnsInfo> {
        // The trailing lambda is the fallback handed to heyCenter.lookup; when invoked it logs and
        // returns an empty list, so the empty branch below handles that case.
        val ipList = heyCenter.lookup(dnsIndex.host,dnsIndex.code){
            logger.info(TAG, "fall back to local dns")
            emptyList<IpInfo>()
        }
        return if(!ipList.isNullOrEmpty()){
            logger.info(TAG, "http dns lookup size: ${ipList.size}")
            val dnsList = mutableListOf<DnsInfo>()
            ipList.forEach { ipInfo ->
                // 非 IP 形式的地址不带 ttl
                val ttl = if (IpUtil.isIpAddress(ipInfo.ip)) {
                    ipInfo.ttl
                } else {
                    0L
                }
                // One IpInfo can yield several entries, one per InetAddress with a non-null
                // hostAddress, all sharing that IpInfo's ttl, weight and port; an IpInfo with two
                // addresses gives two DnsInfo, and one with a null address list gives none.
                ipInfo.inetAddressList?.forEach { inetAddress ->
                    inetAddress.hostAddress?.let { ipStr ->
                        val dns = DnsInfo(ipStr, ttl, ipInfo.weight, ipInfo.port)
                        dnsList.add(dns)
                    }
                }
            }
            dnsList
        } else {
            logger.info(TAG, "http dns lookup is empty")
            emptyList()
        }
    }
}
