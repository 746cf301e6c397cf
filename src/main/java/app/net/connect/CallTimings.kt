/*
 * Records when each phase of one network call happens (call, DNS, connect, TLS, and request and
 * response headers and bodies) as SystemClock uptime milliseconds, with 0 meaning the phase was
 * never marked. Each mark method stamps one field with now() and returns the same instance, so
 * marks can be chained. Duration methods subtract a start from its end, markMissingTimes closes
 * connect and TLS spans left open, and copyFrom clones another instance's stamps. formatTime and
 * describe turn the uptime stamps into wall-clock text.
 */
package app.net.connect

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CallTimings {
    /**
     * Every stamp comes from now(), so stamps can be compared only with each other and not with
     * System.currentTimeMillis values.
     */
    var callStart: Long = 0L
    var dnsStart: Long = 0L
    var dnsEnd: Long = 0L
    var connectStart: Long = 0L
    var connectEnd: Long = 0L
    var secureStart: Long = 0L
    var secureEnd: Long = 0L

    var requestHeadersStart: Long = 0L
    var requestHeadersEnd: Long = 0L
    var requestBodyStart: Long = 0L
    var requestBodyEnd: Long = 0L
    var responseHeadersStart: Long = 0L
    var responseHeadersEnd: Long = 0L
    var responseBodyStart: Long = 0L
    var responseBodyEnd: Long = 0L
    var callEnd: Long = 0L

    /**
     * The pattern ends with the zone offset, and every formatTime call on this instance uses this
     * one formatter.
     */
    private val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.getDefault())
    /**
     * Both stamps must have been marked for the result to be a real span; if neither was set, it
     * is 0.
     */
    fun requestHeadersDuration(): Long {
        return requestHeadersEnd - requestHeadersStart
    }

    /**
     * Calling a mark method again overwrites the earlier stamp rather than keeping the first one.
     */
    fun markRequestHeadersEnd() = apply {
        requestHeadersEnd = now()
    }

    fun markRequestHeadersStart() = apply {
        requestHeadersStart = now()
    }

    fun markResponseBodyEnd() = apply {
        responseBodyEnd = now()
    }

    fun markResponseBodyStart() = apply {
        responseBodyStart = now()
    }

    fun responseHeadersDuration(): Long {
        return responseHeadersEnd - responseHeadersStart
    }

    fun markResponseHeadersEnd() = apply {
        responseHeadersEnd = now()
    }

    fun markResponseHeadersStart() = apply {
        responseHeadersStart = now()
    }

    fun markConnectEnd() = apply {
        connectEnd = now()
    }

    fun markConnectStart() = apply {
        connectStart = now()
    }

    // Sets the connect end, and the TLS end once TLS has started, to now if they were never recorded.
    fun markMissingTimes() = apply {
        // Reading the clock once gives connectEnd and secureEnd the identical stamp when both are
        // filled.
        val now = now()
        if (connectEnd == 0L) connectEnd = now
        // secureEnd is filled only when TLS began, so a plain connection keeps both TLS stamps at
        // 0 and a TLS duration of 0.
        if (secureStart > 0L && secureEnd == 0L) secureEnd = now
    }

    fun connectDuration(): Long {
        return connectEnd - connectStart
    }

    fun copyFrom(
        other: CallTimings?
    ) {
        // A null source leaves this instance unchanged; only the sixteen stamps are copied, not
        // the formatter.
        if (other == null) return
        callStart = other.callStart
        dnsStart = other.dnsStart
        dnsEnd = other.dnsEnd
        connectStart = other.connectStart
        connectEnd = other.connectEnd
        secureStart = other.secureStart
        secureEnd = other.secureEnd
        requestHeadersStart = other.requestHeadersStart
        requestHeadersEnd = other.requestHeadersEnd
        requestBodyStart = other.requestBodyStart
        requestBodyEnd = other.requestBodyEnd
        responseHeadersStart = other.responseHeadersStart
        responseHeadersEnd = other.responseHeadersEnd
        responseBodyStart = other.responseBodyStart
        responseBodyEnd = other.responseBodyEnd
        callEnd = other.callEnd
    }

    fun markCallStart() = apply {
        callStart = now()
    }

    fun markDnsEnd() = apply {
        dnsEnd = now()
    }

    fun markSecureEnd() = apply {
        secureEnd = now()
    }

    fun markDnsStart() = apply {
        dnsStart = now()
    }

    fun markSecureStart() = apply {
        secureStart = now()
    }

    fun markCallEnd() = apply {
        callEnd = now()
    }

    fun secureDuration() : Long {
        return secureEnd  - secureStart
    }

    fun formatTime(ms: Long): String {
        // Subtracts the uptime that has passed since ms from the current wall clock. For example,
        // with uptime 50_000, ms 48_000 and wall clock 1_000_000, it formats Date(998_000). An
        // unset stamp of 0 gives the wall time when uptime was 0.
        return formatter.format(Date(System.currentTimeMillis() - (now() - ms)))
    }

    /**
     * formatTime reads both clocks afresh for each field. Spans are printed for DNS, socket, TLS
     * and the whole call.
     */
    fun describe(): String = "time:{\n" +
        "start:                ${formatTime(callStart)},\n" +
        "dnsStart:            ${formatTime(dnsStart)},\n" +
        "dnsEnd:              ${formatTime(dnsEnd)}, interceptor:          ${dnsEnd - dnsStart} ms,\n" +
        "socketStart:         ${formatTime(connectStart)},\n" +
        "socketEnd:           ${formatTime(connectEnd)}, socket:               ${connectEnd - connectStart} ms,\n" +
        "tlsStart:            ${formatTime(secureStart)},\n" +
        "tlsEnd:              ${formatTime(secureEnd)}, tls:                  ${secureEnd - secureStart} ms,\n" +
        "end:                 ${formatTime(callEnd)},\n" +
        "requestHeadersStart: ${formatTime(requestHeadersStart)} ms,\n" +
        "requestHeadersEnd:   ${formatTime(requestHeadersEnd)} ms,\n" +
        "requestBodyStart:    ${formatTime(requestBodyStart)} ms,\n" +
        "requestBodyEnd:      ${formatTime(requestBodyEnd)} ms,\n" +
        "responseHeadersStart:${formatTime(responseHeadersStart)} ms,\n" +
        "responseHeadersEnd:  ${formatTime(responseHeadersEnd)} ms,\n" +
        "responseBodyStart:   ${formatTime(responseBodyStart)} ms,\n" +
        "responseBodyEnd:     ${formatTime(responseBodyEnd)} ms,\n" +
        "total:               ${callEnd - callStart} ms\n}"

    fun callDuration(): Long = callEnd - callStart

    /**
     * Uptime is monotonic and ignores changes to the wall clock, but it pauses while the device is
     * in deep sleep.
     */
    fun now(): Long = SystemClock.uptimeMillis()

    fun requestBodyDuration(): Long {
        return requestBodyEnd- requestBodyStart
    }

    fun markRequestBodyEnd() = apply {
        requestBodyEnd = now()
    }

    fun markRequestBodyStart() = apply {
        requestBodyStart = now()
    }
}
