/*
 * Orders resolved addresses so that non-loopback IPv4 ones come first, while IP info lists pass
 * through unfiltered; sortAddresses hands each pair to compare, which delegates to
 * compareIpv4Priority.
 */
package app.httpdns

import java.net.Inet4Address
import java.net.InetAddress
import okhttp3.httpdns.IpInfo

class Ipv4FirstSorter : IpSelectionPolicy {
    override fun filterIpInfos(inetAddresses: List<IpInfo>): List<IpInfo> {
        return inetAddresses
    }

    override fun sortAddresses(inetAddresses: List<InetAddress>): List<InetAddress> {
        return inetAddresses.sortedWith(Comparator<InetAddress> { a, b -> compare(a, b) })
    }

    companion object {
        /**
         * IPv4优先比较器
         */
        @JvmStatic
        fun compare(a: InetAddress, b: InetAddress): Int {
            return compareIpv4Priority(a, b)
        }

        /**
         * 根据IPv4优先级比较两个IP地址
         *
         * 非回送IPv4地址优先于其他地址
         */
        @JvmStatic
        fun compareIpv4Priority(a: InetAddress, b: InetAddress): Int {
            val isANonLoopbackIpv4 = a is Inet4Address && !a.isLoopbackAddress
            val isBNonLoopbackIpv4 = b is Inet4Address && !b.isLoopbackAddress

            // Loopback IPv4 ranks together with IPv6, so only a mixed pair gives a nonzero result.
            if (isANonLoopbackIpv4 != isBNonLoopbackIpv4) {
                return if (isANonLoopbackIpv4) -1 else 1
            }

            // 其他情况视为相等，返回 0
            return 0
        }
    }
}
