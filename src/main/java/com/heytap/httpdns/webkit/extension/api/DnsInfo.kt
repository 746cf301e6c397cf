/*
 * Immutable HttpDNS record holding an IP with optional ttl, weight and port, which are zero by
 * default, read through explicit getters.
 */
package com.heytap.httpdns.webkit.extension.api

/**
 * @Description HttpDNS info class
 **/
data class DnsInfo(
        private val ip: String,
        private val ttl: Long = 0L,
        private val weight: Int = 0,
        private val port:Int = 0) {

        fun getAddress(): String = ip
        fun getTtlValue(): Long = ttl
        fun getWeightValue(): Int = weight
        fun getPortNumber(): Int = port
}
