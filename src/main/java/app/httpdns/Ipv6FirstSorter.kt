/*
 * Orders resolved addresses so that non-loopback IPv6 ones come first, mirroring the IPv4-first
 * policy, while IP info lists pass through unfiltered.
 */
package app.httpdns

import java.net.Inet6Address
import java.net.InetAddress
import okhttp3.httpdns.IpInfo

/**
 * IPv6排序策略
 *
 * IPv6优先排序，非回送地址优先
 */
class Ipv6FirstSorter : IpSelectionPolicy {

    override fun filterIpInfos(inetAddresses: List<IpInfo>): List<IpInfo> {
        return inetAddresses
    }

    override fun sortAddresses(inetAddresses: List<InetAddress>): List<InetAddress> {
        return inetAddresses.sortedWith(Comparator<InetAddress> { a, b -> compare(a, b) })
    }

    companion object {
        /**
         * IPv6优先比较器
         */
        @JvmStatic
        fun compare(a: InetAddress, b: InetAddress): Int {
            // This is the public entry point, and the ranking logic stays private.
            return compareIpv6Priority(a, b)
        }

        /**
         * IPv6优先级比较
         */
        @JvmStatic
        private fun compareIpv6Priority(a: InetAddress, b: InetAddress): Int {
            val isANonLoopbackIpv6 = a is Inet6Address && !a.isLoopbackAddress
            val isBNonLoopbackIpv6 = b is Inet6Address && !b.isLoopbackAddress

            // 以异或方式判断 a 与 b 是否应该交换
            // 当仅有一个是非回送 IPv6 时，返回 -1（a 优先）或 1（b 优先）
            if (isANonLoopbackIpv6 != isBNonLoopbackIpv6) {
                // Loopback IPv6 and every IPv4 address share the lower rank, so only a mixed pair
                // returns nonzero.
                return if (isANonLoopbackIpv6) -1 else 1
            }

            // 其他情况视为相等，返回 0
            return 0
        }
    }
}
