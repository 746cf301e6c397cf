/*
 * Holds a host with optional port, tags, dnUnit and carrier; dnUnit and carrier stay mutable.
 */
package com.heytap.httpdns.dnsList

data class DnsIndex(
    val host: String,
    val port: Int? = null,
    val tags: HashMap<String, String>? = null,
    var dnUnit: String? = null,
    var carrier: String? = null
)
