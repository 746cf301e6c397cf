/*
 * Returns IpInfo lists and address lists as they are, so the resolver's order and contents are
 * kept.
 */
package app.httpdns

import java.net.InetAddress
import okhttp3.httpdns.IpInfo

/**
 * 身份IP选择策略
 */
class IdentityIpSelector : IpSelectionPolicy {

    override fun filterIpInfos(inetAddresses: List<IpInfo>): List<IpInfo> {
        return inetAddresses
    }

    override fun sortAddresses(inetAddresses: List<InetAddress>): List<InetAddress> {
        return inetAddresses
    }
}
