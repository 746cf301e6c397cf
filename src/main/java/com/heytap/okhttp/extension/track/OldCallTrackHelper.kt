/*
 * Turns call lifecycle callbacks into timing statistics: each callback stamps a moment on the
 * call's timing object held by MetricsRegistry, and later callbacks subtract pairs of stamps to
 * get phase durations. The durations go into the CallRecord attached in onCallStart and into this
 * helper's own fields. recordDurations appends those fields to the record's per-attempt lists when
 * headers arrive with a non-3xx status, on a redirect across several addresses, or on failure.
 * Every step after onCallStart skips its record work unless a record was attached there.
 * HttpStatHelper receives the record at connection, header, end and failure points for reporting.
 */
package com.heytap.okhttp.extension.track

import android.os.SystemClock
import cache.Logger2
import com.heytap.common.bean.DnsType
import com.heytap.common.util.intOrZero
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.okhttp.extension.util.MetricsRegistry
import com.heytap.okhttp.extension.util.RequestConfigs
import datastore.CallRecord
import datastore.TimingSnapshot
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * The duration fields and snapshot are instance state, not keyed by call, so every call routed
 * through one helper reads and writes the same values.
 */
class OldCallTrackHelper(val statHelper: HttpStatHelper) {
    /**
     * The thread id is read once at construction, so it names the constructing thread, not the
     * thread that later runs the callbacks.
     */
    private val tag = "OldCallTrackHelper ${Thread.currentThread().id}"
    /**
     * Collects phase times of repeated DNS, connect or TLS steps; its text form is appended to the
     * record's addresses list on connection acquired or failed, then reset for the next address.
     */
    private var durations = TimingSnapshot()
    private val statInfo: Logger2 = statHelper.logger
    /**
     * Each phase field stays 0 until that phase completes in the current attempt; resetDurations
     * zeroes all five, and the "> 0" checks in the end callbacks rely on this to tell a first
     * measurement from a repeat.
     */
    private var dnsDuration: Long = 0
    private var connectDuration: Long = 0
    private var secureDuration: Long = 0
    private var requestDuration: Long = 0
    private var responseDuration: Long = 0
    /**
     * Binds the record to the call so later recordOf(call) lookups in every callback find it.
     */
    fun attachMetrics(call: Call, record: CallRecord) {
        MetricsRegistry.attachRecord(call, record)
    }

    /**
     * Stamps the call end, fills the body duration and reports with the success flag true; HTTP/3
     * writes timings.bodyTime and uses reportQuicStat, other protocols write
     * stats.responseBodyDuration and use reportHttpStat. Example: body stamps 1200 and 1450 give
     * 250.
     */
    fun onCallEnd(call: Call) {
        MetricsRegistry.timingsOf(call)?.markCallEnd()
        val record = MetricsRegistry.recordOf(call)
        record?.let { metrics ->
            if (isHttp3(metrics.info.protocol)) {
                record?.timings?.let { timings ->
                    MetricsRegistry.timingsOf(call)?.let { callTimings ->
                        timings.bodyTime =
                            callTimings.responseBodyEnd - callTimings.responseBodyStart
                        statHelper?.reportQuicStat(metrics, true)
                    }
                }
            } else {
                record?.stats?.let { stats ->
                    MetricsRegistry.timingsOf(call)?.let { callTimings ->
                        stats.responseBodyDuration =
                            callTimings.responseBodyEnd - callTimings.responseBodyStart
                        statHelper?.reportHttpStat(metrics, true)
                    }
                }
            }
        }
    }

    /**
     * Order matters: callFailed sees the record before this attempt's durations are appended, then
     * callEnd(false) and the protocol-specific report see the completed lists.
     */
    fun onCallFailed(call: Call, ioe: IOException) {
        MetricsRegistry.timingsOf(call)?.markCallEnd()
        val record = MetricsRegistry.recordOf(call)
        record?.let { metrics ->
            statHelper?.callFailed(metrics, ioe)
            MetricsRegistry.timingsOf(call)?.let { callTimings ->
                requestDuration =
                    callTimings.requestHeadersEnd - callTimings.requestHeadersStart
                // No response headers arrived, so the response entry for this attempt is forced to
                // 0 rather than keeping a value from an earlier hop.
                responseDuration = 0L
                recordDurations(metrics)
            }
            statHelper?.callEnd(metrics, false)
            if (isHttp3(metrics.info.protocol)) {
                statHelper?.reportQuicStat(metrics, false)
            } else {
                statHelper?.reportHttpStat(metrics, false)
            }
        }
    }

    /**
     * The start is stamped before any record exists; if callStart returns null, nothing is
     * attached and later callbacks find no record.
     */
    fun onCallStart(call: Call) {
        val metrics = MetricsRegistry.timingsOf(call)
        metrics?.markCallStart()
        val url = call.request().url
        statHelper.callStart(url.host(), url.encodedPath(), call.request().networkType())?.let { record ->
            attachMetrics(call, record)
        }
    }


    fun onConnectAttempt(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
    }

    fun onConnectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        MetricsRegistry.timingsOf(call)?.markConnectEnd()
        val record = MetricsRegistry.recordOf(call)
        record?.let { metrics ->
            record?.timings?.let { timings ->
                MetricsRegistry.timingsOf(call)?.let { callTimings ->
                    val d = callTimings.connectEnd - callTimings.connectStart
                    // On the first connect the field is still 0, so only the field and the record
                    // get the value; a later connect also writes the snapshot. Example: a first
                    // connect of 80 ms sets connectDuration to 80; a second of 60 ms puts 60 in
                    // durations.connectTime and replaces the field.
                    if (connectDuration > 0L) {
                        durations.connectTime = d
                    }
                    connectDuration = d
                    timings.connectTime = d
                }
            }
        }
    }

    fun onConnectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        MetricsRegistry.timingsOf(call)?.markMissingTimes()
        val record = MetricsRegistry.recordOf(call)
        record?.let { metrics ->
            record?.let { r ->
                metrics.info.setHost(MetricsRegistry.domainOf(call) ?: "")
                if (isHttp3(metrics.info.protocol)) {
                    // For HTTP/3 the registry's connection id, or 0 when absent, is stored as
                    // failureTime.
                    r?.timings?.failureTime = MetricsRegistry.connectionIdOf(call) ?: 0L
                }

                // A missing protocol is recorded as "HTTP", so the HTTP/3 check fails for later
                // reports.
                record?.let { it.info.setProtocolName(if (protocol == null || protocol.name == null) "HTTP" else protocol.name) }
                // The snapshot is saved and cleared so the next address attempt starts with empty
                // repeat times.
                metrics.stats.addresses.add(durations.toString())
                durations.reset()
                statHelper?.connectFailed(
                    r,
                    inetSocketAddress.address?.hostAddress ?: "",
                    DnsType.fromValue(
                        MetricsRegistry.dnsTypeOf(call).intOrZero()
                    ),
                    ioe
                )
            }

        }
    }

    fun onConnectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        MetricsRegistry.timingsOf(call)?.markConnectStart()
        // Each new connection attempt resets the stored body length to 0.
        MetricsRegistry.setBodyLength(call, 0L)
    }

    fun onConnectionAcquired(call: Call, connection: Connection) {
        // The network is saved before the record check, so it is stored even for calls without a
        // record.
        MetricsRegistry.setNetwork(call, connection.route().address().network)
        var currentHost =
            connection.route().socketAddress().address?.hostAddress ?: ""
        val record = MetricsRegistry.recordOf(call)
        record?.let { metrics ->
            metrics.info.setHost(currentHost)
            metrics.info.setProtocolName(connection.protocol()?.name ?: "")

            metrics.stats.addresses.add(durations.toString())
            durations.reset()
            statHelper?.connectionAcquired(
                metrics,
                connection.route().socketAddress().address?.hostAddress ?: "",
                DnsType.fromValue(connection.route().dnsType),
                connection.route().address().network
            )
            // Overwrites the domain name set in onDnsStart when the resolved address yields a host
            // name.
            connection.route().socketAddress().address?.hostName?.let {
                metrics.timings.setHostName(it)
            }
        }
        // Runs outside the record block, so the request is labeled with the host even when no
        // record exists.
        RequestConfigs.instance.setLabel(call.request(), currentHost)
    }

    fun onConnectionReleased(call: Call, connection: Connection) {
    }

    fun onDnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        MetricsRegistry.timingsOf(call)?.markDnsEnd()
        val record = MetricsRegistry.recordOf(call)
        record?.let { metrics ->
            record?.timings?.let { timings ->
                MetricsRegistry.timingsOf(call)?.let { callTimings ->
                    val d = callTimings.dnsEnd - callTimings.dnsStart
                    // Same rule as onConnectEnd: the snapshot gets the time only when an earlier
                    // DNS lookup in this attempt left a nonzero value.
                    if (dnsDuration > 0L) {
                        durations.dnsTime = d
                    }
                    dnsDuration = d
                    timings.dnsTime = d
                }
            }
        }
    }

    fun onDnsStart(call: Call, domainName: String) {
        MetricsRegistry.timingsOf(call)?.markDnsStart()
        val record = MetricsRegistry.recordOf(call)
        record?.let { metrics ->
            record?.timings?.setHostName(domainName)
        }
    }


    fun onRequestBodyEnd(call: Call, b: Boolean) {
    }

    fun onRequestBodyStart(call: Call, contentLength: Long) {
        MetricsRegistry.timingsOf(call)?.markRequestBodyEnd()
    }

    fun onRequestEnd(call: Call) {
        MetricsRegistry.timingsOf(call)?.markResponseHeadersStart()
        val record = MetricsRegistry.recordOf(call)
        record?.let { metrics ->
            MetricsRegistry.timingsOf(call)?.let { callTimings ->

                requestDuration = callTimings.requestHeadersEnd - callTimings.requestHeadersStart
            }
        }

    }

    fun onRequestHeadersEnd(call: Call) {
        MetricsRegistry.timingsOf(call)?.markSecureStart()
    }

    fun onRequestHeadersStart(call: Call) {
        MetricsRegistry.timingsOf(call)?.markRequestBodyStart()
    }

    // Once more than one address was tried, the durations of the finished attempt are stored and reset
    fun onRedirect(call: Call) {
        val record = MetricsRegistry.recordOf(call)
        // With zero or one address nothing is stored or reset, so the fields carry into the next
        // hop and are recorded with its final headers.
        if (record != null && record.info.ips.size > 1) {
            recordDurations(record)
            resetDurations(record)
        }
    }

    fun onRequestHeadersSent(call: Call, request: Request) {
        MetricsRegistry.timingsOf(call)?.markRequestHeadersEnd()
    }

    fun onResponseBodyEnd(call: Call) {
        MetricsRegistry.timingsOf(call)?.markResponseBodyStart()

    }

    fun onResponseBodyStart(call: Call, contentLength: Long) {
        MetricsRegistry.timingsOf(call)?.markResponseBodyEnd()
    }

    fun onResponseFailed(call: Call, success: Boolean, response: Response?) {

    }

    /**
     * Returns null when onCallStart attached no record.
     */
    fun getCallMetrics(call: Call): CallRecord? {
        return MetricsRegistry.recordOf(call)
    }

    fun onSecureConnectEnd(call: Call, handshake: Handshake?) {
        MetricsRegistry.timingsOf(call)?.markSecureEnd()
        val record = MetricsRegistry.recordOf(call)
        record?.let { metrics ->
            record?.let { _ ->
                MetricsRegistry.timingsOf(call)?.let { callTimings ->
                    val d = callTimings.secureEnd - callTimings.secureStart
                    // Same repeat rule as DNS and connect; secure time has no record timing field
                    // and reaches the stats only through recordDurations.
                    if (secureDuration > 0L) {
                        durations.secureTime = d
                    }
                    secureDuration = d
                }
            }
        }
    }

    /**
     * Exact string match, so an empty name after resetDurations counts as not HTTP/3.
     */
    private fun isHttp3(protocolName: String): Boolean {
        return protocolName == Protocol.HTTP_3.name
    }

    private fun recordDurations(record: CallRecord) {
        // Appends one entry to each of the five lists, keeping them parallel: index i in every
        // list belongs to the same attempt.
        record?.stats?.let { statInfo ->
            statInfo.dnsDurations.add(dnsDuration)
            statInfo.connectDurations.add(connectDuration)
            statInfo.secureDurations.add(secureDuration)
            statInfo.requestDurations.add(requestDuration)
            statInfo.responseDurations.add(responseDuration)
        }
    }

    private fun resetDurations(record: CallRecord) {
        dnsDuration = 0
        connectDuration = 0
        secureDuration = 0
        requestDuration = 0
        responseDuration = 0
        // Clearing the snapshot here keeps repeat times of the finished hop out of the next hop's
        // addresses entry.
        durations.reset()
        record?.let { metrics ->
            metrics.info.setProtocolName("")
            // uptimeMillis is monotonic, so the restarted start time is unaffected by wall-clock
            // changes.
            record?.timings?.startTime = SystemClock.uptimeMillis()
            record?.timings?.dnsTime = 0
            record?.timings?.connectTime = 0
            record?.timings?.headersTime = 0
            // Removing per-attempt entries lets the next hop's timings be measured from scratch.
            record?.timings?.entries?.clear()
        }

    }

    fun onResponseHeadersEnd(call: Call, response: Response) {
        MetricsRegistry.timingsOf(call)?.markResponseHeadersEnd()
        val record = MetricsRegistry.recordOf(call)

        record?.let { metrics ->
            val statusCode = response.code
            // The status is reported before any duration is derived, for every status including
            // redirects.
            statHelper?.responseHeadersEnd(record, statusCode)
            record?.let { _ ->
                MetricsRegistry.timingsOf(call)?.let { callTimings ->
                    if (isHttp3(record.info.protocol)) {
                        // For HTTP/3 the header time runs from request headers start to response
                        // headers end; example: 100 and 340 give 240.
                        record.timings.headersTime =
                            callTimings.responseHeadersEnd - callTimings.requestHeadersStart
                        statHelper?.reportQuicHeaders(record, true)
                    }
                    // The response duration uses the same span for every protocol.
                    responseDuration =
                        callTimings.responseHeadersEnd - callTimings.requestHeadersStart
                }
                // A 3xx status leaves the record unfinished, so the call continues to the redirect
                // hop; any other status, 4xx and 5xx included, records durations, calls
                // callEnd(true) and marks the record finished.
                if (statusCode !in 300..399) {
                    recordDurations(record)
                    statHelper?.callEnd(record, true)
                    record.finished = true
                }
            }
        }
    }

    fun onResponseHeadersStart(call: Call) {
        MetricsRegistry.timingsOf(call)?.markRequestHeadersStart()
    }

}
