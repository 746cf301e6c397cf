/*
 * Describes one DNS server call: its path, query parameters, extra headers, and cache and gslb
 * flags. It also carries a mapper from DnsServerResult to RESULT and a filter that decides whether
 * executeRequest accepts that result.
 */
package com.heytap.httpdns.serverHost

class ServerRequest<RESULT>(
    val path: String,
    val cacheEnabled: Boolean = false,
    val header: MutableMap<String, String> = mutableMapOf(),
    val param: MutableMap<String, String> = mutableMapOf(),
    val gslb: Boolean = false
) {
    var responseMapper: ((DnsServerResult) -> RESULT)? = null

    var resultFilter: ((RESULT) -> Boolean)? = null

    fun checkResult(action: (RESULT) -> Boolean) {
        resultFilter = action
    }

    fun addHeader(name: String, value: String) {
        header[name] = value
    }

    fun addParam(name: String, value: String) {
        param[name] = value
    }

    /**
     * Returns this so it can be chained.
     */
    fun withResponseMapper(action: (DnsServerResult) -> RESULT): ServerRequest<RESULT> {
        responseMapper = action
        return this
    }
}
