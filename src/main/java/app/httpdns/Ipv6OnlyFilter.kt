/*
 * Keeps only non-loopback IPv6 addresses, in their original order, and returns IpInfo lists
 * unchanged.
 */
package app.httpdns

import java.net.Inet6Address
import java.net.InetAddress
import okhttp3.httpdns.IpInfo

/**
 * IPv6过滤策略
 */
class Ipv6OnlyFilter : IpSelectionPolicy {

    override fun filterIpInfos(inetAddresses: List<IpInfo>): List<IpInfo> {
        return inetAddresses
    }

    override fun sortAddresses(inetAddresses: List<InetAddress>): List<InetAddress> {
        val filtered = mutableListOf<InetAddress>()
        for (address in inetAddresses) {
            if (address is Inet6Address && !address.isLoopbackAddress) {
                filtered.add(address)
            }
        }
        // A list with only IPv4 addresses or ::1 gives an empty result.
        return filtered
    }
}
