/*
 * Decides, for the okhttp interceptor chain, whether and how a failed call is tried again and
 * which pooled connections are dropped. A 399 response makes buildRetryRequest copy the request
 * with a TAP-RETRY-IP header holding one randomly picked IP, and selectRetryRoute later turns that
 * header into routes aimed at that IP; a 389 response resends the same request once. Per-request
 * RequestTag fields (retry389, retry399, redirect and retry flags) carry state between these calls
 * and override client defaults. shouldRetry counts connect failures through RequestConfigs against
 * limits from ResponseResultHandler and RetryLogic, while the evict methods remove connections
 * after failures or responses of 500 and above.
 */
package com.heytap.okhttp.extension

import app.api.ResponseResultHandler
import app.net.connect.RequestTag
import com.heytap.common.bean.BoolConfig
import com.heytap.common.util.AddressUtils
import com.heytap.common.util.RandomHelper
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.retry.RetryLogic
import com.heytap.okhttp.extension.util.RequestConfigs
import com.heytap.okhttp.extension.util.RequestUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.internal.connection.RouteException
import okhttp3.internal.connection.RouteSelector
import okhttp3.internal.connection.StreamAllocation
import okhttp3.internal.http2.StreamResetException
import okhttp3.internal.http3.QuicTimeoutRetryException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException

/**
 * Retry, redirect and connection-eviction helpers for the interceptor chain
 */
class RetryHandler {

    companion object RetryDecider {

        /**
         * Builds the request to retry for 389 and 399 response codes, or returns null when no retry applies
         */
        @JvmStatic
        fun buildRetryRequest(
            center: HeyCenter?,
            streamAllocation: StreamAllocation?,
            route: Route?,
            userResponse: Response
        ): Request? {
            // center is nullable, so logging and the result handler are simply skipped when no
            // HeyCenter is given.
            val logger = center?.logger
            val request = userResponse.request()
            val resultHandler = center?.service(ResponseResultHandler::class.java)
            val responseCode = userResponse.code()

            return when (responseCode) {
                // 399 asks for a retry, possibly against another IP: the new request keeps the
                // original URL and body, and if TAP-RETRY-IP lists a valid IP, one is chosen and
                // the address of the current route is sent along as Last-Ip.
                399 -> {
                    val retryip = userResponse.header("TAP-RETRY-IP")
                    val lastRetryIp = pickRetryIp(retryip)
                    val newRequestBuilder = request.newBuilder()
                    if (!lastRetryIp.isNullOrEmpty()) {
                        route?.socketAddress()?.address?.hostAddress?.let {
                            newRequestBuilder.header("Last-Ip", it)
                        }
                        newRequestBuilder.header("TAP-RETRY-IP", lastRetryIp)
                    }
                    // MAX-RETRY is set on every 399 retry, even when no retry IP was usable.
                    newRequestBuilder.header("MAX-RETRY", "TRUE")
                    // noNewStreams stops the current connection from carrying further streams, so
                    // the retry does not reuse it.
                    streamAllocation?.noNewStreams()
                    logger?.info("RetryStub", "$responseCode code clear the connection")
                    newRequestBuilder.build()
                }
                // 389 drops the cached result for the host in ResponseResultHandler and resends
                // the unchanged request at most once per RequestTag.
                389 -> {
                    resultHandler?.removeKey(request.url().host())

                    val tag = request.tag(RequestTag::class.java)
                    val retry389 = tag?.retry389

                    // retry389 acts as a one-shot marker: the first 389 sets it to 1, and a second
                    // 389 on the same tag returns null, ending the retry.
                    if (retry389 != null && retry389.value > 0) {
                        logger?.debug("RetryStub", "389 retry just only once")
                        null
                    } else {
                        retry389?.value = 1
                        streamAllocation?.noNewStreams()
                        logger?.info("RetryStub", "$responseCode code clear the connection")
                        request
                    }
                }
                else -> null
            }
        }


        /**
         * Only exceptions whose message contains "connect", or that are UnknownHostException, are
         * counted; every other IOException returns false at once.
         */
        @JvmStatic
        fun shouldRetry(
            center: HeyCenter?,
            chain: Interceptor.Chain,
            exception: IOException
        ): Boolean {
            val message = exception.message
            if ((message != null && message.contains("connect")) || (exception is UnknownHostException)) {
                val logger = center?.logger
                val request = chain.request()
                val requestConfigs = RequestConfigs

                // retryCount is the number of retries already made for this request, as stored by
                // RequestConfigs.
                val retryCount = requestConfigs.getConfigValue(request)

                val codeRetryLimit =
                    center?.service(ResponseResultHandler::class.java)
                        ?.getCode(request.url.host())
                val ipRetryLimit = center?.service(RetryLogic::class.java)?.retryLimit(request.url.host())

                // the larger of the configured limits applies
                val retryLimitTwo = when {
                    // For example, a code limit of 2 and an IP limit of 3 give 3; with neither
                    // service available the limit is 0 and no retry happens.
                    codeRetryLimit != null && ipRetryLimit != null -> maxOf(codeRetryLimit, ipRetryLimit)
                    codeRetryLimit != null -> codeRetryLimit
                    ipRetryLimit != null -> ipRetryLimit
                    else -> 0
                }

                // With a limit of 3, counts 0, 1 and 2 allow a retry and store 1, 2 and 3; at 3
                // the method returns false.
                if (retryCount >= retryLimitTwo) {
                    return false
                } else {
                    val reduceRetryCount = retryCount + 1
                    requestConfigs.setConfigValue(request, reduceRetryCount)

                    logger?.info("RetryStub Custom",
                        "enterRetry start ,number $reduceRetryCount of retry times , url is ${request.url}")
                    // enableConfigFlag marks the request in RequestConfigs once a retry has been
                    // granted.
                    requestConfigs.enableConfigFlag(request)
                    return true
                }
            }
            return false
        }

        //when 399 enter this method
        @Throws(InterruptedIOException::class, UnknownHostException::class)
        fun selectRetryRoute(
            request: Request,
            routeSelection: RouteSelector.Selection?,
            route: Route?
        ): RouteSelector.Selection? {
            val tag = request.tag(RequestTag::class.java)
            // Only a RequestTag whose statusCode is 399 gets special routes; any other status, or
            // no tag, returns null.
            return when (tag?.statusCode) {
                399 -> {
                    val retryip = request.header("TAP-RETRY-IP")
                    val retryFor399 = request.tag(RequestTag::class.java)?.retry399
                    // retry399 allows one rerouted attempt and a second throws
                    // InterruptedIOException; when the tag has no retry399 the check is skipped
                    // and nothing is recorded.
                    if (retryFor399 != null && retryFor399.value > 0)
                        throw InterruptedIOException("399 cant't retry more than once")
                    else
                        retryFor399?.value = 1

                    val rs = mutableListOf<Route>()

                    // Only the first entry of TAP-RETRY-IP is used, and only when it is an IP;
                    // every route of the current selection is pointed at it, and without a
                    // selection the single given route is used.
                    retryip?.let {
                        val ips = it.split(Regex(","))
                        val first = ips.firstOrNull()
                        if (first != null && AddressUtils.isIp(first)) {
                            val realSelection = routeSelection?.all
                            if (realSelection != null) {
                                rs += realSelection.map { r -> rerouteToIp(r, first) }
                            } else if (route != null) {
                                rs.add(rerouteToIp(route, first))
                            }
                        }
                    }
                    // An empty route list gives null rather than an empty Selection.
                    return if (rs.isNotEmpty()) RouteSelector.Selection(rs.toList()) else null
                }

                else -> {
                    null
                }
            }
        }

        //modify route, only for direct connections
        @Throws(UnknownHostException::class)
        fun rerouteToIp(it: Route, ip: String): Route {
            // Routes through a proxy are returned unchanged; a direct route keeps its address,
            // proxy and port but gets a new socket address built from ip.
            val address = it.address()
            val host = address.url().host()
            val proxy = it.proxy()
            val socketAddress = it.socketAddress()
            if (proxy.type() == Proxy.Type.DIRECT) {
                val inetAddress = if (AddressUtils.isIpv6(ip)) {
                    // For IPv6 the address is built from the parsed bytes with the original host
                    // name attached, so no DNS lookup is made; an IPv4 literal passed to getByName
                    // is parsed without a lookup as well.
                    InetAddress.getByAddress(host, AddressUtils.toBytes(ip))
                } else if (AddressUtils.isIpv4(ip)) {
                    InetAddress.getByName(ip)
                } else {
                    null
                }
                val inetSocketAddress = InetSocketAddress(inetAddress, socketAddress.port)
                return Route(address, proxy, inetSocketAddress)
            }
            return it
        }


        /**
         * When the OkhttpClient request fails, remove the connection that has dropped the request from the connection pool
         */
        @JvmStatic
        fun evictConnection(
            e: Exception,
            okHttpClient: OkHttpClient,
            streamAllocation: StreamAllocation?
        ) {
            // RouteExceptions and IOExceptions count as failures, except StreamResetException and
            // QuicTimeoutRetryException, which leave the connection in the pool; non-IO exceptions
            // are ignored.
            val requestIsFailed = if (e is RouteException) {
                true
            } else if (e is IOException && (e !is StreamResetException && e !is QuicTimeoutRetryException)) {
                true
            } else {
                false
            }
            if (requestIsFailed) {
                // Eviction needs a stream allocation with an address; the allocation's current
                // connection is then removed from the client's pool.
                if (streamAllocation?.address != null) {
                    val failedConnection = streamAllocation.connection()
                    okHttpClient.connectionPool().evict(failedConnection)
                }
            }
        }

        /**
         * for response codes of 500 and above, remove the connection from the connection pool
         */
        @JvmStatic
        fun evictBadResponse(
            response: Response?,
            okHttpClient: OkHttpClient,
            streamAllocation: StreamAllocation?
        ) {
            // Any status of 500 or higher evicts the connection, so the next call opens a fresh
            // one; null responses and lower codes leave the pool as it is.
            if (response != null && response.code >= 500) {
                if (streamAllocation?.address != null) {
                    val failedConnection = streamAllocation.connection()
                    okHttpClient.connectionPool().evict(failedConnection)
                }
            }
        }


        @JvmStatic
        fun followRedirects(
            request: Request,
            client: OkHttpClient
        ): Boolean {
            val requestTag = request.tag(RequestTag::class.java)

            // A tag flag of TRUE or FALSE overrides the client; NONE, or no tag, falls back to
            // client.followRedirects().
            requestTag?.let {
                if (it.followRedirectsFlag != BoolConfig.NONE) {
                    return it.followRedirectsFlag == BoolConfig.TRUE
                }
            }
            return client.followRedirects()
        }


        @JvmStatic
        fun allowRedirects(
            request: Request,
            client: OkHttpClient
        ): Boolean {
            val requestTag = request.tag(RequestTag::class.java)

            // Same override rule as followRedirects, using allowRedirectsFlag, and the fallback is
            // also client.followRedirects().
            requestTag?.let {
                if (it.allowRedirectsFlag!= BoolConfig.NONE)
                    return it.allowRedirectsFlag == BoolConfig.TRUE
            }
            return client.followRedirects()
        }


        fun pickRetryIp(retryip: String?): String? {
            //pick a random valid ip from the comma-separated list
            if (retryip.isNullOrEmpty()) {
                return null
            }
            // Entries must pass AddressUtils.isIp and be non-blank; with two valid entries,
            // RandomHelper.nextIndex(2) decides which one is returned.
            val ips = retryip.split(",").filter { AddressUtils.isIp(it) && it.trim().isNotEmpty() }.toList()
            if (ips.isEmpty()) {
                return null
            }
            val index = RandomHelper.nextIndex(ips.size)
            return ips[index]

        }

        @JvmStatic
        fun retryOnConnectionFailure(
            request: Request,
            client: OkHttpClient
        ): Boolean {
            // The tag's retryFlag overrides client.retryOnConnectionFailure() whenever it is not
            // NONE.
            val requestTag = RequestUtils.getRequestTag(request)
            val retryFlag = requestTag?.retryFlag
            return if (retryFlag != BoolConfig.NONE) retryFlag == BoolConfig.TRUE else client.retryOnConnectionFailure()
        }
    }

}
