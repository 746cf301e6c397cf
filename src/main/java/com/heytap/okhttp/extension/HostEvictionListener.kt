/*
 * Drops pooled connections for hosts whose DNS entries change. The listener registers itself with
 * the dispatcher when it is constructed, and each notification evicts the named host or hosts from
 * the client's connection pool.
 */
package com.heytap.okhttp.extension

import app.api.ListCallback
import com.heytap.httpdns.HostDnsListenerDispatcher
import okhttp3.OkHttpClient

internal class HostEvictionListener(val client: OkHttpClient) : ListCallback {

    init {
        HostDnsListenerDispatcher.addListener(this)
    }

    override fun notifyEntry(host: String, dnUnit: String) {
        client.connectionPool().evictByHost(host)
    }

    override fun notifyList(hosts: MutableList<String>) {
        for (domain in hosts) {
            client.connectionPool().evictByHost(domain)
        }
    }

    override fun notifyKeyedList(host: String, ips: MutableList<String>) {
        client.connectionPool().evictByHost(host)
    }
}
