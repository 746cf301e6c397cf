/*
 * Fans out every OkHttp call event to one wrapped EventListener, an EventDispatcher and up to four
 * tracking helpers, all built from one HttpStatHelper. Each callback runs in a fixed order: the
 * base EventListener, then the wrapped listener, then a dispatched Event carrying a
 * CallTagProvider, then the helpers in declaration order. Each helper is null when statHelper is
 * null, so each step is skipped by a safe call rather than failing. The public record methods and
 * onSecureConnectEnd are called directly by other code and mostly forward to CallTrackHelper. It
 * also keeps per-route retry counts in a set owned by this listener instance, so counts persist
 * across routes for as long as the listener lives.
 */
package com.heytap.okhttp.extension

import com.heytap.common.Event
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.okhttp.extension.hubble.HubbleEventHelper
import com.heytap.okhttp.extension.track.CallTrackHelper
import com.heytap.okhttp.extension.track.OldCallTrackHelper
import com.heytap.okhttp.extension.util.getRequestTag
import com.heytap.okhttp.extension.weaknetdetect.WeakNetDetect
import com.heytap.okhttp.extension.weaknetdetect.WeakNetSendUtil
import app.api.EventDispatcher
import app.api.ServiceResolver
import datastore.TimingSnapshot
import config.SwitchConfig
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

//CallTagProvider 用于传递 Call 请求上的 Tag

class CompositeEventListener(
    private val listener: EventListener?,
    val statHelper: HttpStatHelper?, private val eventDispatcher: EventDispatcher?
) : EventListener() {

    /**
     * Receives nearly every callback plus every record method, so it is the helper that sees the
     * most events; null when statHelper is null.
     */
    private val callTrackHelper: CallTrackHelper? =
        statHelper?.let { CallTrackHelper(it) }

    private val trackEventListener: OldCallTrackHelper? =
        statHelper?.let { OldCallTrackHelper(it) }

    /**
     * Built only when a SwitchConfig exists for statHelper's switchKey and its hubbleEnabled flag
     * is true; a missing config counts as disabled.
     */
    private val hubbleEventHelper: HubbleEventHelper? =
        statHelper?.let { if (SwitchConfig.getInstance(it.switchKey)?.hubbleEnabled == true) HubbleEventHelper(it) else null }

    /**
     * Built only when WeakNetSendUtil.isSupportDetect() returns true at construction, so that
     * check is made once per listener and not once per call.
     */
    private val weakNetDetect: WeakNetDetect? =
        statHelper?.let { if (WeakNetSendUtil.isSupportDetect()) WeakNetDetect(it) else null }

    private var dnsStartTime: Long = 0

    private var connectStartTime: Long = 0

    private var secureStartTime: Long = 0

    private var responseStartTime: Long = 0

    private var callStartTime: Long = 0

    /**
     * Holds the first Route instance seen for each distinct route; retry counts live on those
     * stored instances, not on later equal copies.
     */
    private var routes: LinkedHashSet<Route> = LinkedHashSet()

    private var timingSnapshot: TimingSnapshot = TimingSnapshot()

    override fun callEnd(call: Call) {
        super.callEnd(call)
        listener?.callEnd(call)
        // A new CallTagProvider wraps the call for each dispatch, so receivers read request tags
        // at dispatch time rather than from a snapshot.
        eventDispatcher?.dispatch(Event.CALL_END, CallTagProvider(call))
        callTrackHelper?.onCallEnd(call)
        hubbleEventHelper?.onCallEnd()
        trackEventListener?.onCallEnd(call)
        weakNetDetect?.onCallEnd(call)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        listener?.callFailed(call, ioe)
        eventDispatcher?.dispatch(Event.CALL_FAILED, CallTagProvider(call), ioe)
        callTrackHelper?.onCallFailed(call, ioe)
        hubbleEventHelper?.onCallFailed(call, ioe)
        trackEventListener?.onCallFailed(call, ioe)
        weakNetDetect?.onCallFailed(call, ioe)
    }

    /**
     * Unlike callEnd and callFailed, the weak-network detector is not told about call start.
     */
    override fun callStart(call: Call) {
        super.callStart(call)
        listener?.callStart(call)
        eventDispatcher?.dispatch(Event.CALL_START, CallTagProvider(call))
        callTrackHelper?.onCallStart(call)
        hubbleEventHelper?.onCallStart()
        trackEventListener?.onCallStart(call)
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        listener?.connectEnd(call, inetSocketAddress, proxy, protocol)
        // The URL string is built even when eventDispatcher is null.
        val url = call.request().url.toString()
        eventDispatcher?.dispatch(
            Event.CONNECTION_END,
            CallTagProvider(call),
            inetSocketAddress,
            proxy,
            protocol
                ?: Any(), url
        )
        callTrackHelper?.onConnectEnd(call, inetSocketAddress, proxy, protocol)
        hubbleEventHelper?.onConnectEnd()
        trackEventListener?.onConnectEnd(call, inetSocketAddress, proxy, protocol)
        weakNetDetect?.onConnectEnd(call, protocol)
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        listener?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        eventDispatcher?.dispatch(
            Event.CONNECTION_FAILED,
            CallTagProvider(call),
            inetSocketAddress,
            proxy,
            ioe
        )
        callTrackHelper?.onConnectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        hubbleEventHelper?.onConnectFailed()
        trackEventListener?.onConnectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        // The weak-network detector takes the exception before the protocol, which is the reverse
        // of the other helpers.
        weakNetDetect?.onConnectFailed(call, ioe, protocol)
    }

    override fun connectSocketEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectSocketEnd(call, inetSocketAddress, proxy)
        listener?.connectSocketEnd(call, inetSocketAddress, proxy)
        callTrackHelper?.onConnectSocketEnd(call, inetSocketAddress, proxy)
        weakNetDetect?.onConnectSocketEnd(call)
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        listener?.connectStart(call, inetSocketAddress, proxy)
        eventDispatcher?.dispatch(
            Event.CONNECTION_START,
            CallTagProvider(call),
            inetSocketAddress,
            proxy
        )
        callTrackHelper?.onConnectStart(call, inetSocketAddress, proxy)
        hubbleEventHelper?.onConnectStart(call, inetSocketAddress)
        trackEventListener?.onConnectStart(call, inetSocketAddress, proxy)
        weakNetDetect?.onConnectStart(call, inetSocketAddress)
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        listener?.connectionAcquired(call, connection)
        eventDispatcher?.dispatch(
            Event.CONNECTION_ACQUIRED,
            CallTagProvider(call),
            connection.route().socketAddress() ?: ""
        )
        callTrackHelper?.onConnectionAcquired(call, connection)
        hubbleEventHelper?.onConnectionAcquired(call, connection)
        trackEventListener?.onConnectionAcquired(call, connection)
        weakNetDetect?.onConnectionAcquired(call, connection)
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        listener?.connectionReleased(call, connection)
        // The whole Connection is dispatched here, whereas connectionAcquired dispatches only the
        // route's socket address.
        eventDispatcher?.dispatch(Event.CONNECTION_RELEASED, CallTagProvider(call), connection)
        callTrackHelper?.onConnectionReleased(call, connection)
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        listener?.dnsEnd(call, domainName, inetAddressList)
        eventDispatcher?.dispatch(Event.DNS_END, CallTagProvider(call), domainName, inetAddressList)
        callTrackHelper?.onDnsEnd(call, domainName, inetAddressList)
        hubbleEventHelper?.onDnsEnd(inetAddressList)
        trackEventListener?.onDnsEnd(call, domainName, inetAddressList)
        weakNetDetect?.onDnsEnd(call, inetAddressList)
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        listener?.dnsStart(call, domainName)
        eventDispatcher?.dispatch(Event.DNS_START, CallTagProvider(call), domainName)
        callTrackHelper?.onDnsStart(call, domainName)
        hubbleEventHelper?.onDnsStart(call)
        trackEventListener?.onDnsStart(call, domainName)
    }

    /**
     * No Event is dispatched for a new stream; OldCallTrackHelper records it through its
     * onRedirect entry.
     */
    override fun newSteam(call: Call) {
        super.newSteam(call)
        listener?.newSteam(call)
        callTrackHelper?.onNewSteam(call)
        trackEventListener?.onRedirect(call)
        weakNetDetect?.onNewSteam(call)
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        listener?.requestBodyEnd(call, byteCount)
        eventDispatcher?.dispatch(Event.REQUEST_BODY_END, CallTagProvider(call), byteCount)
        callTrackHelper?.onRequestBodyEnd(call, byteCount)
        // OldCallTrackHelper is driven by its own method names, which differ from the OkHttp phase
        // names used here; keep these pairings as they are when reordering calls.
        trackEventListener?.onRequestBodyStart(call, byteCount)
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        listener?.requestBodyStart(call)
        eventDispatcher?.dispatch(Event.REQUEST_BODY_START, CallTagProvider(call))
        callTrackHelper?.onRequestBodyStart(call)
        trackEventListener?.onRequestHeadersStart(call)
    }

    /**
     * Only the wrapped listener and CallTrackHelper see requestEnd; nothing is dispatched for it.
     */
    override fun requestEnd(call: Call, success: Boolean) {
        super.requestEnd(call, success)
        listener?.requestEnd(call, success)
        callTrackHelper?.onRequestEnd(call, success)
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        listener?.requestHeadersEnd(call, request)
        eventDispatcher?.dispatch(Event.REQUEST_HEADER_END, CallTagProvider(call), request)
        callTrackHelper?.onRequestHeadersEnd(call, request)
        trackEventListener?.onRequestHeadersSent(call, request)
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        listener?.requestHeadersStart(call)
        eventDispatcher?.dispatch(Event.REQUEST_HEADER_START, CallTagProvider(call))
        callTrackHelper?.onRequestHeadersStart(call)
        hubbleEventHelper?.onRequestHeadersStart()
        trackEventListener?.onResponseHeadersStart(call)
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        // 回调在带 connection 的重载中转发
    }

    /**
     * Both overloads of the wrapped listener are called so that a listener that overrides either
     * form is notified. Because this class's two-argument override is empty, this call is the only
     * place the wrapped listener's two-argument form is reached.
     */
    override fun responseBodyEnd(call: Call, byteCount: Long, connection: Connection) {
        super.responseBodyEnd(call, byteCount, connection)
        listener?.responseBodyEnd(call, byteCount)
        listener?.responseBodyEnd(call, byteCount, connection)
        eventDispatcher?.dispatch(Event.RESPONSE_BODY_END, CallTagProvider(call), byteCount)
        callTrackHelper?.onResponseBodyEnd(call, byteCount, connection)
        trackEventListener?.onResponseBodyStart(call, byteCount)
        weakNetDetect?.onResponseBodyEnd(call, connection)
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        listener?.responseBodyStart(call)
        eventDispatcher?.dispatch(Event.RESPONSE_BODY_START, CallTagProvider(call))
        callTrackHelper?.onResponseBodyStart(call)
        trackEventListener?.onResponseBodyEnd(call)
    }

    /**
     * As with requestEnd, responseEnd reaches only the wrapped listener and CallTrackHelper, and
     * the response may be null.
     */
    override fun responseEnd(call: Call, success: Boolean, response: Response?) {
        super.responseEnd(call, success, response)
        listener?.responseEnd(call, success, response)
        callTrackHelper?.onResponseEnd(call, success, response)
    }

    override fun responseHeadersEnd(call: Call, response: Response, connection: Connection) {
        super.responseHeadersEnd(call, response, connection)
        // Both overloads of the wrapped listener are called here too, for the same reason as in
        // responseBodyEnd.
        listener?.responseHeadersEnd(call, response)
        listener?.responseHeadersEnd(call, response, connection)
        eventDispatcher?.dispatch(Event.RESPONSE_HEADER_END, CallTagProvider(call), response)
        val request = call.request()
        // The request's tag takes the status code as soon as headers arrive, before the trackers
        // run; a 399 reroute reads it.
        request.getRequestTag()?.statusCode = response.code
        callTrackHelper?.onResponseHeadersEnd(call, response, connection)
        trackEventListener?.onResponseHeadersEnd(call, response)
        weakNetDetect?.onResponseHeadersEnd(call, connection)
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        listener?.responseHeadersStart(call)
        eventDispatcher?.dispatch(Event.RESPONSE_HEADER_START, CallTagProvider(call))
        callTrackHelper?.onResponseHeadersStart(call)
        hubbleEventHelper?.onResponseHeadersStart()
        trackEventListener?.onRequestEnd(call)
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        listener?.secureConnectStart(call)
        eventDispatcher?.dispatch(Event.SECURE_CONNECT_START, CallTagProvider(call))
        callTrackHelper?.onSecureConnectStart(call)
        trackEventListener?.onRequestHeadersEnd(call)
    }

    /**
     * Each record method is a plain forward and does nothing when statHelper was null, because the
     * helper is then absent.
     */
    fun recordRouteEvent(type: Int, value: Int, route: Route?) {
        callTrackHelper?.recordRouteEvent(type, value, route)
    }

    fun recordProtocolEvent(protocol: String, type: Int, value: Int, extra: Int, route: Route?) {
        callTrackHelper?.recordProtocolEvent(protocol, type, value, extra, route)
    }

    fun recordProtocolState(protocol: String, type: Int, value: Int, route: Route?) {
        callTrackHelper?.recordProtocolState(protocol, type, value, route)
    }

    fun recordAttemptResult(call: Call, success: Boolean, error: Throwable?) {
        callTrackHelper?.recordAttemptResult(call, success, error)
    }

    fun recordAttemptValue(call: Call, value: Int) {
        callTrackHelper?.recordAttemptValue(call, value)
    }

    fun recordAttemptStart(call: Call) {
        callTrackHelper?.recordAttemptStart(call)
    }

    /**
     * The value argument goes only to the weak-network detector; CallTrackHelper receives the
     * protocol instead.
     */
    fun recordStreamResult(call: Call, success: Boolean, error: Throwable?, protocol: Protocol?, value: Long) {
        callTrackHelper?.recordStreamResult(call, success, error, protocol)
        weakNetDetect?.onStreamResult(call, success, value)
    }

    fun recordStreamStart(call: Call) {
        callTrackHelper?.recordStreamStart(call)
    }

    /**
     * Returns 0 for a null route or one never passed to increaseRouteRetryCount. Otherwise it
     * returns the count stored on the first equal route that was recorded, even when the argument
     * is a different instance.
     */
    fun getRouteRetryCount(route: Route?): Int {
        if (route != null) {
            // 按 hashCode 与 equals 查找已记录的同一路由
            val matched = routes.filter { it.hashCode() == route.hashCode() && it == route }
            // Example: route A is recorded with count 1. Then an equal route B is looked up;
            // filter matches A, so this returns 1 whatever B's own retryCount field holds.
            if (matched.isNotEmpty()) {
                return matched[0].retryCount
            }
        }
        return 0
    }

    /**
     * Not an override: callers pass an extra tlsLevel, which only CallTrackHelper receives. The
     * base secureConnectEnd and the wrapped listener are still called so the normal chain runs.
     * Hubble and weak-network detection are not told.
     */
    fun onSecureConnectEnd(call: Call, handshake: Handshake?, tlsLevel: Int?) {
        super.secureConnectEnd(call, handshake)
        listener?.secureConnectEnd(call, handshake)
        val url = call.request().url.toString()
        eventDispatcher?.dispatch(
            Event.SECURE_CONNECT_END,
            CallTagProvider(call),
            handshake ?: Any(), url
        )
        callTrackHelper?.onSecureConnectEnd(call, handshake, tlsLevel)
        trackEventListener?.onSecureConnectEnd(call, handshake)
    }

    fun recordException(call: Call, e: Exception) {
        callTrackHelper?.recordException(call, e)
    }

    private fun createTagProvider(call: Call): ServiceResolver {
        return CallTagProvider(call)
    }

    /**
     * A null route is ignored. If an equal route is already recorded, its count goes up. Otherwise
     * the given instance's own count goes up and the instance is stored. Example: the first
     * failure on A moves A's count up by one and stores A. A later failure on an equal route B
     * then raises A's count again, and B is left unchanged.
     */
    fun increaseRouteRetryCount(route: Route?) {
        if (route != null) {
            val matched = routes.filter { it.hashCode() == route.hashCode() && it == route }
            if (matched.isNotEmpty()) {
                matched[0].retryCount++
            } else {
                route.retryCount++
                routes.add(route)
            }
        }
    }

    /**
     * Lets dispatch receivers look up any tag on the call's current request by class; resolve
     * returns null when no tag of that type is set.
     */
    private class CallTagProvider(private val call: Call) : ServiceResolver {
        override fun <T> resolve(type: Class<out T>): T? {
            return call.request().tag(type)
        }
    }
}
