package com.heytap.httpdns.dns

/**
 * Holds connect, read and write timeouts, each zero unless given.
 */
data class DnsTimeConfig @JvmOverloads constructor(
    val connectTimeout: Long = 0,
    val readTimeout: Long = 0,
    val writeTimeout: Long = 0
)
