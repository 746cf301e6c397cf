/*
 * Resolves a request's IPs inside the interceptor chain, choosing between local DNS, domain-unit
 * lookup and all-net HTTP DNS. When a lookup yields IPs, intercept returns a response carrying
 * them without calling chain.proceed; otherwise the request goes on down the chain. Flags read
 * from the request decide which path runs, and a unit set that is found is written back onto the
 * request for later steps.
 */
package com.heytap.httpdns.dns

import cache.Logger2 as Logger
import com.heytap.httpdns.allnetHttpDns.AllNetDnsReporter
import com.heytap.httpdns.allnetHttpDns.AllnetHttpDnsLogic
import com.heytap.httpdns.env.ErrorCodes
import connect.Request
import connect.Response
import intercept.Interceptor
import intercept.InterceptorChain
import okhttp3.httpdns.IpInfo

class DnsCombineInterceptor(
    private val dnsCombineLogic: DnsCombineLogic,
    private val logger: Logger? = null,
    private val dnsUnitEnabled: Boolean,
    private val allNetEnabled: Boolean,
    val allNetHttpDns: AllNetDnsReporter? = null
) :
    Interceptor {

    companion object {
        const val TAG = "DnsCombineInterceptor"
    }

    override fun intercept(chain: InterceptorChain.Chain): Response {
        var response: Response
        var request = chain.request()
        // The request passes straight on when it carries the force-local flag or
        // isDnsUnitAvailable returns true; in both cases no IP lookup runs here.
        if (request.getBoolean(ErrorCodes.codeForceLocal, false) || isDnsUnitAvailable(
                request,
                allNetHttpDns,
                dnsCombineLogic
            )
        ) {
            logger?.logDebug(TAG, "domain force local dns")
            response = chain.proceed(request)
        } else {
            val isWhiteListAllow =
                request.getBoolean(ErrorCodes.codeHostNotInWhiteList, false)
            var ips: List<IpInfo>?
            if (dnsUnitEnabled &&
                isWhiteListAllow
            ) {
                logger?.logDebug(TAG, "enter domain unit and ipList")
                // lookupUnitAndIps returns the unit set and the IPs together; the unit set is put
                // on the request only when it is not null.
                val pair = dnsCombineLogic.lookupUnitAndIps(request.dnsIndex)
                val domainSet = pair.first
                ips = pair.second
                if (null != domainSet) {
                    request.putString(ErrorCodes.domainUnitSet, domainSet)
                }
            } else if (allNetEnabled) {
                logger?.logDebug(
                    TAG,
                    "dns unit ignore,for not in white list enter all net dns"
                )
                // The last argument is true on the first attempt and false on a retry.
                ips = AllnetHttpDnsLogic.lookupIps(
                    request.dnsIndex.host,
                    request.url,
                    !request.isRetry
                )
            } else {
                logger?.logDebug(
                    TAG,
                    "dns unit ignore,for not in white list and allNetHttpDnsEnable=$allNetEnabled inWhite=$isWhiteListAllow"
                )
                ips = emptyList()
            }
            // A non-empty list ends the chain here with a response of code 100, while a null or
            // empty list falls through to chain.proceed.
            if(!ips.isNullOrEmpty()) {
                val builder = Response.Builder(chain.request()).ipList(ips.toMutableList())
                builder.code = 100
                return builder.build()
            }
            response = chain.proceed(request)
        }

        return response
    }

    fun isDnsUnitAvailable(
        source: Request,
        c: AllNetDnsReporter?,
        dnsCombineLogic: DnsCombineLogic
    ): Boolean {
        // Uses the supplied reporter's check when there is one, else the static
        // AllnetHttpDnsLogic.isAllowed, passing both the same context, host, carrier and URL.
        return if (c != null) {
            c.isAvailable(
                dnsCombineLogic.deviceResource.context, source.dnsIndex.host,
                source.dnsIndex.carrier, source.url
            )
        } else {
            AllnetHttpDnsLogic.isAllowed(
                dnsCombineLogic.deviceResource.context, source.dnsIndex.host,
                source.dnsIndex.carrier, source.url
            )
        }
    }
}
