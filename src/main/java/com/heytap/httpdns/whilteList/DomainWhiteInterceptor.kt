/*
 * DNS interceptor that tags each request with a host-policy flag before passing it down the chain.
 * Hosts that DomainWhiteLogic forces to local DNS get the force-local flag and skip the whitelist
 * check. Every other host has its whitelist result recorded, and it proceeds whether it is listed
 * or not.
 */
package com.heytap.httpdns.whilteList

import cache.Logger2 as Logger
import com.heytap.httpdns.env.ErrorCodes
import connect.Response
import intercept.DnsInterceptor
import intercept.Interceptor
import java.net.UnknownHostException

class DomainWhiteInterceptor(
        private val whiteDnsLogic: DomainWhiteLogic,
        private val logger: Logger? = null
) : DnsInterceptor {

    companion object {
        const val TAG = "DomainWhiteInterceptor"
    }

    @Throws(UnknownHostException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val host = request.url.host

        val isForceLocalDns = whiteDnsLogic.isForceLocalDns(host)
        if (isForceLocalDns) {
            // This line is only reached when the check is true, so the force-local extra is always
            // stored as true.
            request.putExtra(ErrorCodes.getCodeForceLocal(), isForceLocalDns)
            logger?.log(TAG, "force local dns :${host}")
            return chain.proceed(request)
        }

        val isInWhiteList = whiteDnsLogic.isWhiteHost(host)
        request.putExtra(ErrorCodes.getCodeHostNotInWhiteList(), isInWhiteList)

        if (!isInWhiteList) {
            logger?.log(TAG, ":${host} not in white list")
        }
        return chain.proceed(request)
    }
}
