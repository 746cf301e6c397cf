/*
 * The appId and appSecret default to empty strings, and the reporter defaults to null.
 */
package com.heytap.httpdns.allnetHttpDns

data class AllnetDnsConfig(
    val enable: Boolean,
    val region: String,
    val appId: String = "",
    val appSecret: String = "",
    val extDnsCallback: AllNetDnsReporter? = null
)
