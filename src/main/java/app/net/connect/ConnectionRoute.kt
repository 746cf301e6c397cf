/*
 * Holds the endpoint chosen for a connection (socket address, resolved DNS addresses and host
 * names) together with its CallTimings. copy() carries over only the timing values and the socket
 * address, leaving the other fields null.
 */
package app.net.connect

import java.net.InetSocketAddress

class ConnectionRoute {
    var timings: CallTimings = CallTimings()
    var socketAddress: InetSocketAddress? = null
    var dnsAddresses: List<InetSocketAddress>? = null
    var hostname: String? = null
    var sniHostname: String? = null

    val socketAddressAlt: InetSocketAddress?
        get() = socketAddress

    val socketHostAddress: String?
        get() = socketAddress?.address?.hostAddress

    /**
     * Addresses with no resolved InetAddress are dropped, and a null list yields an empty one.
     */
    val dnsHostAddresses: List<String>
        get() = dnsAddresses?.mapNotNull { it.address?.hostAddress } ?: emptyList()


    fun copy(): ConnectionRoute {
        val copy = ConnectionRoute()
        copy.timings.copyFrom(timings)
        copy.socketAddress = socketAddress
        return copy
    }

    fun copyTimingsFrom(other: CallTimings?) {
        timings.copyFrom(other)
    }
}
