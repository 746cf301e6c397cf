/*
 * Turns a call's event callbacks into timing and connection statistics and sends them as one
 * tracking event. Each start callback stamps SystemClock.uptimeMillis into a field and sets the
 * current stage. Its matching end callback subtracts to get a duration, keeps the latest value in
 * a scalar and appends it to a list, so retries and repeated phases stay visible. newStream opens
 * a RetryInfo and a ConnInfo for each attempt, and the later connect, acquisition and QUIC
 * callbacks fill whichever of these is current. A pending counter, raised by each race start and
 * lowered by each race result and by callEnd or callFailed, makes report run once when it reaches
 * zero; StatRateHelper then decides whether anything is sent.
 */
package com.heytap.okhttp.extension.track

import android.os.Build
import android.os.SystemClock
import cache.Logger2
import com.heytap.common.manager.NetworkManager
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatRateHelper
import com.heytap.okhttp.extension.track.bean.CallStage
import app.api.AppInfo2
import report.TrackAdapter
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.internal.connection.RealConnection
import trace.ConnInfo
import trace.ConnectAttempt
import trace.RaceInfo
import trace.RetryInfo
import trace.QuicRaceResult
import trace.TcpRaceResult
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds the tracked state for one call's lifetime in plain fields with no locking. Callers invoke
 * the event methods in the order the call progresses, and values persist across retries except
 * those that newStream resets.
 */
class CallTrackHelper(statHelper: HttpStatHelper) {
    private val statHelper: HttpStatHelper = statHelper
    private val logger: Logger2 = statHelper.logger
    /**
     * Collects key-value pairs across all callbacks through chained add calls; report sends them
     * in one event.
     */
    private val eventReporter: TrackAdapter = TrackAdapter.create(statHelper.context, statHelper.config, logger)
    /**
     * Gates sending: report checks shouldReport first and calls onReported just before each send.
     */
    private var statRateHelper: StatRateHelper = statHelper.statRateHelper
    private val networkManager: NetworkManager = statHelper.networkManager
    /**
     * Lazy, so the app info lookup runs at most once, on the first getApkInfo call in callStart.
     */
    private val apkInfoLazy: Lazy<AppInfo2?> = lazy { createApkInfo() }
    /**
     * The thread id is captured at construction, so log lines written from callbacks on other
     * threads still carry the constructing thread's id.
     */
    private val tag: String = "CallTrackHelper ${Thread.currentThread().id}"

    private var tlsVersion: String? = null
    /**
     * Starts at -1 and is overwritten by secureConnectEnd, possibly with null; it is reported only
     * when the connection is not marked reused.
     */
    private var tlsReuse: Int? = -1
    /**
     * Each of these lists gets one entry every time its phase completes, while the matching scalar
     * below keeps only the latest value; report sends both.
     */
    private var writeHeaderTimes: MutableList<Long> = mutableListOf()
    private var writeBodyTimes: MutableList<Long> = mutableListOf()
    private var readHeaderTimes: MutableList<Long> = mutableListOf()
    private var readBodyTimes: MutableList<Long> = mutableListOf()
    private var requestTimes: MutableList<Long> = mutableListOf()
    private var tlsTimes: MutableList<Long> = mutableListOf()
    private var connectTimes: MutableList<Long> = mutableListOf()
    /**
     * Failed connect attempts within the current stream; newStream sets it back to 0.
     */
    private var streamFailCount: Int = 0
    /**
     * Totals across the whole call; they are never reset.
     */
    private var totalFailedIpCount: Int = 0
    private var totalConnCount: Int = 0
    /**
     * Starts at -1 so that the first newStream raises it to 0; each further newStream counts as
     * one retry.
     */
    private var retryCount: Int = -1
    /**
     * One ConnInfo and one RetryInfo per newStream; connInfo and currentRetryInfo point at the
     * latest ones.
     */
    private val connInfoList = mutableListOf<ConnInfo>()
    private val retryInfoList = mutableListOf<RetryInfo>()
    private var connInfo: ConnInfo? = null
    /**
     * The latest attempt created in connectStart; connectEnd or connectFailed later sets its
     * duration.
     */
    private var connectAttempt: ConnectAttempt? = null
    private var raceInfo: RaceInfo? = null
    private var currentRetryInfo: RetryInfo? = null
    private var carrier: String = ""
    /**
     * Set by each start callback and copied into failure records, so a failed attempt shows which
     * phase it stopped in.
     */
    private var currentStage: String? = CallStage.UNKNWON.value()
    /**
     * Starts at 1 for the main call; each race start adds one, and report fires only when every
     * holder has decremented.
     */
    private var pendingCallCount = AtomicInteger(1)
    private var isRace = false
    private var destIp: String = ""
    private var protocolName: String = ""
    /**
     * Per-thread copies, so each race branch reads the RaceInfo and start time that were current
     * when its start callback ran on that thread, even if the shared fields change later.
     */
    private var raceStartLocal = ThreadLocal<Long?>()
    private var raceInfoLocal = ThreadLocal<RaceInfo?>()

    private var dnsStartTime = 0L
    private var dnsTime = 0L
    /**
     * 0 means no connect phase has started in the current stream; connectStart only sets it when
     * it is 0, so it marks the first attempt.
     */
    private var connectStartTime = 0L
    private var connectTime = 0L
    private var raceStartTime = 0L
    /**
     * Start of the latest single connect attempt, as opposed to connectStartTime.
     */
    private var tcpStartTime = 0L
    private var callStartTime = 0L
    private var newStreamTime = 0L
    private var requestHeadersStartTime = 0L
    private var requestBodyStartTime = 0L
    private var responseHeadersStartTime = 0L
    private var responseBodyStartTime = 0L
    private var secureConnectStartTime = 0L

    private var writeHeaderTime = 0L
    private var writeBodyTime = 0L
    private var readHeaderTime = 0L
    private var readBodyTime = 0L
    private var requestTime = 0L
    private var tlsTime = 0L


    /**
     * Write-header duration since requestHeadersStart: a start at 1000 and an end at 1012 gives
     * 12. If the start callback never ran, the start is 0 and the result is the raw uptime.
     */
    fun requestHeadersEnd(call: Call, request: Request) {
        logger.debug(tag, "requestHeadersEnd ${call.request().url()}")
        writeHeaderTime = SystemClock.uptimeMillis() - requestHeadersStartTime
        writeHeaderTimes.add(writeHeaderTime)

    }

    fun requestHeadersStart(call: Call) {
        logger.debug(tag, "requestHeadersStart ${call.request().url()}")
        // Copies the latest known destination into the current retry record before the request is
        // written.
        currentRetryInfo?.ip = destIp
        requestHeadersStartTime = SystemClock.uptimeMillis()
        currentStage = CallStage.WRITE_HEADER.value()
    }

    /**
     * Records the read-body duration and body size, then, on an HTTP/3 RealConnection, parses
     * fresh QUIC statistics into the current ConnInfo.
     */
    fun responseBodyEnd(call: Call, l: Long, connection: Connection) {
        logger.debug(tag, "responseBodyEnd ${call.request().url()}")
        readBodyTime = SystemClock.uptimeMillis() - responseBodyStartTime
        readBodyTimes.add(readBodyTime)
        eventReporter.add("response_body_size", l.toString())

        // protocolName is compared as a string; it was last set by connectEnd, connectFailed or
        // connectionAcquired.
        val isH3 = protocolName == Protocol.HTTP_3.toString()
        if (connection is RealConnection && isH3) {
            val quicReportInfo: String =
                connection.getQuicReportInfo()
            val connInfo = connInfo
            if (connInfo != null) {
                setQuicReportInfo(connInfo, quicReportInfo)
                // Only logs when 0-RTT is configured and enabled but connectionAcquired did not
                // flag the ConnInfo as zero-RTT; nothing else changes.
                if (connection.get0RttConfig() && connection.checkZeroRttEnable()) {
                    if (!connInfo.isZeroRtt) {
                        logger.debug(tag, "!!0rtt status error!! responseBodyEnd")
                    }
                }
                logger.debug(tag, "responseBodyEnd isZeroSucc : " + connInfo.zeroRttSuccess)
            }
        }
    }

    fun responseBodyStart(call: Call) {
        logger.debug(tag, "responseBodyStart ${call.request().url()}")
        responseBodyStartTime = SystemClock.uptimeMillis()
        currentStage = CallStage.READ_BODY.value()
    }

    fun responseEnd(call: Call, z1: Boolean, response: Response?) {
        logger.debug(tag, "responseEnd ${call.request().url()}")
    }

    fun responseHeadersEnd(call: Call, response: Response, connection: Connection) {
        logger.debug(tag, "responseHeadersEnd ${call.request().url()}")
        // Read-header duration, measured from responseHeadersStart.
        readHeaderTime = SystemClock.uptimeMillis() - responseHeadersStartTime
        readHeaderTimes.add(readHeaderTime)

        eventReporter.add("response_code", response.code().toString())
        // Falls back to an empty string when the response lacks the header.
        val ipSource = response.header("X-IP-Source", "")
        eventReporter.add("response_code", response.code().toString())
        eventReporter.add("X-IP-Source", ipSource)

        val isH3 = protocolName == Protocol.HTTP_3.toString()
        // Same HTTP/3 refresh as in responseBodyEnd, so QUIC statistics are captured even if the
        // body is never read.
        if (connection is RealConnection && isH3) {
            val quicReportInfo: String =
                connection.getQuicReportInfo()
            val connInfo = connInfo
            if (connInfo != null) {
                setQuicReportInfo(connInfo, quicReportInfo)
                if (connection.get0RttConfig() && connection.checkZeroRttEnable()) {
                    if (!connInfo.isZeroRtt) {
                        logger.debug(tag, "!!0rtt status error!! responseHeadersEnd")
                    }
                }
                logger.debug(tag, "responseHeadersEnd connection:" + connInfo.connectionId)
                logger.debug(tag, "responseHeadersEnd isZeroSucc : " + connInfo.zeroRttSuccess)
            }
        }

    }

    fun responseHeadersStart(call: Call) {
        logger.debug(tag, "responseHeadersStart ${call.request().url()}")
        responseHeadersStartTime = SystemClock.uptimeMillis()
        // Spans from the start of writing headers to the start of reading response headers, so it
        // includes any body write and the server's wait: 1000 to 1250 gives 250.
        requestTime = responseHeadersStartTime - requestHeadersStartTime
        requestTimes.add(requestTime)
        currentStage = CallStage.READ_HEADER.value()
    }

    fun secureConnectEnd(call: Call, handshake: Handshake?, integer: Int?) {
        logger.debug(tag, "secureConnectEnd ${call.request().url()}")
        // TLS handshake duration since secureConnectStart; a retried handshake appends another
        // list entry.
        tlsTime = SystemClock.uptimeMillis() - secureConnectStartTime
        tlsTimes.add(tlsTime)
        // Null when there is no handshake; otherwise the standard protocol name, such as TLSv1.3.
        tlsVersion = getTlsVersionName(handshake)
        tlsReuse = integer

    }

    /**
     * Marks the TLS stage so that streamFailed can tell that a failure happened during connection
     * setup.
     */
    fun secureConnectStart(call: Call) {
        logger.debug(tag, "secureConnectStart ${call.request().url()}")
        secureConnectStartTime = SystemClock.uptimeMillis()
        currentStage = CallStage.TLS_CONNECT.value()
    }

    /**
     * Parses a QUIC report of the form "##v0;v1;...;v16" into [connInfo].
     */
    fun setQuicReportInfo(connInfo: ConnInfo, info: String) {
        // Leaves connInfo untouched unless info begins with "##". A report with fewer than
        // seventeen fields throws IndexOutOfBoundsException and a non-integer field throws
        // NumberFormatException, and both propagate to the calling callback.
        logger.debug(tag, "setQuicReportInfo $info")
        val sub = "##"
        if (!info.startsWith(sub)) {
            return
        }
        // Because startsWith succeeded, indexOf returns 0, so this simply drops the first two
        // characters.
        val substring: String = info.substring(info.indexOf(sub) + sub.length)
        val split = substring.split(';')
        val protocolName = Protocol.HTTP_3.toString()
        // Marks the ConnInfo as HTTP/3 whatever protocol it carried before.
        connInfo.updateProtocol(protocolName)
        connInfo.quicInfo0 = split[0].toInt()
        connInfo.quicInfo1 = split[1].toInt()
        connInfo.quicInfo2 = split[2].toInt()
        connInfo.quicInfo3 = split[3].toInt()
        connInfo.quicInfo4 = split[4].toInt()
        connInfo.quicInfo5 = split[5].toInt()
        connInfo.quicInfo6 = split[6].toInt()
        connInfo.quicInfo7 = split[7].toInt()
        connInfo.quicInfo8 = split[8].toInt()
        connInfo.quicInfo9 = split[9].toInt()
        connInfo.quicInfo10 = split[10].toInt()
        connInfo.quicInfo11 = split[11].toInt()
        // Only exactly 1 counts as success; any other integer stores false.
        connInfo.zeroRttSuccess = split[12].toInt() == 1
        connInfo.quicInfo13 = split[13].toInt()
        connInfo.quicInfo14 = split[14].toInt()
        connInfo.quicInfo15 = split[15].toInt()
        connInfo.quicInfo16 = split[16].toInt()
    }

    /**
     * Closes out the current stream after a failure. The connect timing and ConnInfo are updated
     * only when the failure happened during socket or TLS setup, while the last retry record is
     * always updated.
     */
    fun streamFailed(call: Call, e1: Exception) {
        logger.debug(
            tag, "streamFailed ${call.request().url()},start recover judge:" + TrackExceptionUtil.formatException(e1)
        )
        // Only socket and TLS stages mean the connection itself failed; failures while writing or
        // reading leave the connect figures alone.
        if (CallStage.SOKCET_CONNECT.value() == currentStage || CallStage.TLS_CONNECT.value() == currentStage) {
            // Measured from the first attempt of this stream, so it includes earlier failed
            // attempts.
            connectTime = SystemClock.uptimeMillis() - connectStartTime
            connectTimes.add(connectTime)
            if (connInfo != null) {
                connInfo!!.connectTime = connectTime
                connInfo!!.isSuccess = false
                connInfo!!.exceptionName = e1::class.java.name
                connInfo!!.exceptionMessage = e1.message
                connInfo!!.causeName = e1.cause?.javaClass?.name
                connInfo!!.causeMessage = e1.cause?.message
                connInfo!!.failedCount = streamFailCount
            }

        }
        // Cleared so that the next connectStart begins a new total connect time.
        connectStartTime = 0L
        // The retry record's duration runs from newStream to now, and the stage records where the
        // stream stopped.
        retryInfoList.lastOrNull()?.run {
            this.time = SystemClock.uptimeMillis() - newStreamTime
            this.exceptionName = e1::class.java.name
            this.exceptionMessage = e1.message
            this.causeName = e1.cause?.javaClass?.name
            this.causeMessage = e1.cause?.message
            this.isSuccess = false
            this.stage = currentStage
        }
    }

    /**
     * Sends nothing unless the rate helper allows it. Every list is passed through limitLength
     * before it is added, and scalars reflect the latest phase values.
     */
    fun report() {
        if (statRateHelper.shouldReport()) {
            eventReporter
                .add("dns_time", dnsTime.toString())
                .add("connect_time", connectTime.toString())
                .add("connect_time_list", TrackExceptionUtil.limitLength(connectTimes.toString()))
                .add("tls_time", tlsTime.toString())
                .add("tls_time_list", TrackExceptionUtil.limitLength(tlsTimes.toString()))
                .add("write_header_time", writeHeaderTime.toString())
                .add("write_header_time_list", TrackExceptionUtil.limitLength(writeHeaderTimes.toString()))
                .add("write_body_time", writeBodyTime.toString())
                .add("write_body_time_list", TrackExceptionUtil.limitLength(writeBodyTimes.toString()))
                .add("request_time", requestTime.toString())
                .add("request_time_list", TrackExceptionUtil.limitLength(requestTimes.toString()))
                .add("read_header_time", readHeaderTime.toString())
                .add("read_header_time_list", TrackExceptionUtil.limitLength(readHeaderTimes.toString()))
                .add("read_body_time", readBodyTime.toString())
                .add("read_body_time_list", TrackExceptionUtil.limitLength(readBodyTimes.toString()))
                .add("dest_ip", destIp)
                .add("protocol", protocolName)
                .add("conn_extra", TrackExceptionUtil.limitLength(connInfoList.toString()))
                .add("is_race", isRace.toString())
                .add("total_failed_ip_count", totalFailedIpCount.toString())
                .add("total_conn_count", totalConnCount.toString())
                .add("retry_count", retryCount.toString())
                .add("is_reuse", connInfo?.isReuse.toString())
                .add("tls_version", tlsVersion)
                .add("tap_glsb_key", networkManager?.glsbKey())
            // A null isReuse also counts as not reused, so tls_reuse is added in that case too.
            if (connInfo?.isReuse != true) {
                eventReporter.add("tls_reuse", tlsReuse?.toString())
            }
            statRateHelper.onReported()
            eventReporter.report(20214, "10000", "10012")
        }
    }

    /**
     * Closes timing on the last retry record and adds the success fields; retry_extra is added
     * only when at least one retry happened, i.e. retryCount > 0.
     */
    fun callEnd(call: Call) {
        logger.debug(tag, "callEnd ${call.request().url()}")
        retryInfoList.lastOrNull()?.run {
            this.time = SystemClock.uptimeMillis() - newStreamTime
            if (retryCount > 0) {
                eventReporter.add("retry_extra", TrackExceptionUtil.limitLength(retryInfoList.toString()))
            }
        }
        val callTime = SystemClock.uptimeMillis() - callStartTime
        eventReporter.add("call_success", "true").add("call_time", callTime.toString())
        logger.debug(tag, "call_time : $callTime")
        logger.debug(tag, "callEnd ${call.request().url()}")
        // With one race branch still pending, the counter goes from 2 to 1 here, and the report
        // waits for that branch's result callback.
        if (pendingCallCount.decrementAndGet() == 0) {
            report()
        }

    }

    /**
     * Unlike callEnd, marks the last retry record failed and adds retry_extra whenever a record
     * exists, even with no retry.
     */
    fun callFailed(call: Call, ioe: Throwable) {
        logger.debug(
            tag, "callFailed ${call.request().url()} ex " + TrackExceptionUtil.formatException(ioe)
        )
        retryInfoList.lastOrNull()?.run {
            this.time = SystemClock.uptimeMillis() - newStreamTime
            this.exceptionName = ioe::class.java.name
            this.exceptionMessage = ioe.message
            this.causeName = ioe.cause?.javaClass?.name
            this.causeMessage = ioe.cause?.message
            this.isSuccess = false
            this.stage = currentStage
            eventReporter.add("retry_extra", TrackExceptionUtil.limitLength(retryInfoList.toString()))
        }
        val callTime = SystemClock.uptimeMillis() - callStartTime
        // The response code is derived from the throwable by TrackExceptionUtil.responseCode.
        eventReporter.add("call_exception", ioe.toString())
            .add("response_code", TrackExceptionUtil.responseCode(ioe)).add("call_success", "false")
            .add("call_time", callTime.toString())

        if (pendingCallCount.decrementAndGet() == 0) {
            report()
        }
    }

    /**
     * Records the call start time and the carrier, and adds the request, app, device and network
     * fields that every report carries.
     */
    fun callStart(call: Call) {
        logger.debug(
            tag,
            "callStart:${call.request().url()} connectMode:${call.request().connectMode()} reUseMode:${call.request().reUseMode()} isZeroRtt:${call.request().isZeroRtt()}"
        )
        callStartTime = SystemClock.uptimeMillis()
        // Cached so that each ConnInfo created in newStream gets it; toString turns a null name
        // into the text "null".
        carrier = networkManager?.carrierName().toString()
        eventReporter.add("method", call.request()?.method()).add("sdk_version", "3.12.12.340")
            .add("path", call.request()?.url()?.encodedPath()).add("package_name", getApkInfo()?.packageName).add("os_version", Build.VERSION.RELEASE).add("model", Build.MODEL).add("network_type", networkManager?.networkType())
            .add("network_connected", networkManager?.isConnected().toString()).add("carrier", carrier).add("domain", call.request().url().host()).add("connect_mode", call.request().connectMode().toString())


    }

    /**
     * Finishes a successful connect. A null protocol is stored as "null".
     */
    fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?, protocol: Protocol?) {
        logger.debug(tag, "connectEnd ${call.request().url()}")
        protocolName = protocol.toString()
        // Runs from the first attempt's start: if a first attempt starts at 100 and fails, and a
        // second starts at 300 and ends at 350, connectTime is 250 while this attempt's time is
        // 50.
        connectTime = SystemClock.uptimeMillis() - connectStartTime
        connectTimes.add(connectTime)
        totalConnCount++
        connInfo?.connectTime = connectTime
        connInfo?.isSuccess = true
        connInfo?.failedCount = streamFailCount
        // The failed attempts so far plus this successful one.
        currentRetryInfo?.connCount = streamFailCount + 1
        connectAttempt?.time = SystemClock.uptimeMillis() - tcpStartTime
    }

    /**
     * Records one failed connect attempt. The stream may still try other addresses, so connect
     * timing is not closed here; streamFailed does that.
     */
    fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy?,
        protocol: Protocol?,
        ioe: IOException
    ) {
        logger.debug(
            tag, "connectFailed ${call.request().url()} ex " + TrackExceptionUtil.formatException(ioe)
        )

        // Keeps the earlier protocolName when none is given.
        protocol?.let {
            protocolName = protocol.toString()
        }
        // Raises the per-stream and per-call failure counts and the per-call attempt count.
        streamFailCount++
        totalFailedIpCount++
        totalConnCount++
        connectAttempt?.apply {
            this.time = SystemClock.uptimeMillis() - tcpStartTime
            this.isSuccess = false
            this.exceptionName = ioe::class.java.name
            this.exceptionMessage = ioe.message
            this.causeName = ioe.cause?.javaClass?.name
            this.causeMessage = ioe.cause?.message
            this.stage = currentStage
        }
        // Here the count holds failures only, since no attempt has succeeded yet.
        currentRetryInfo?.connCount = streamFailCount
        connInfo?.apply {
            this.isSuccess = false
            this.failedCount = streamFailCount
        }
    }

    fun connectSocketEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?) {
        logger.debug(tag, "connectSocketEnd ${call.request().url()}")
    }

    /**
     * Starts one connect attempt to a resolved address and records its IP.
     */
    fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?) {
        logger.debug(tag, "connectStart ${call.request().url()}")
        destIp = inetSocketAddress.address.hostAddress
        tcpStartTime = SystemClock.uptimeMillis()
        // keep the start of the first attempt for the total connect time
        if (connectStartTime == 0L) {
            connectStartTime = tcpStartTime
        }
        // Runs only after newStream has created a ConnInfo. A socket is being dialed, so the
        // connection is marked not reused, and a new attempt is appended and made current.
        connInfo?.apply {
            this.ip = destIp
            this.isReuse = false
            val connectAttempt = ConnectAttempt()
            // Attaches the shared RaceInfo when raceStart has run for this call.
            if (isRace) {
                connectAttempt.raceInfo = raceInfo
            }
            this.connectAttempts.add(connectAttempt)
            this@CallTrackHelper.connectAttempt = connectAttempt
        }
        currentRetryInfo?.ip = destIp
        currentStage = CallStage.SOKCET_CONNECT.value()

    }


    /**
     * Runs for both fresh and pooled connections, so IP, protocol and idle time are captured even
     * when connectStart never ran.
     */
    fun connectionAcquired(call: Call, connection: Connection) {
        logger.debug(tag, "connectionAcquired ${call.request().url()}")
        // A missing route produces the text "null".
        destIp = connection.route()?.socketAddress()?.address?.hostAddress.toString()
        protocolName = connection.protocol().toString()

        if (connection is RealConnection) {
            connInfo?.acquiredTime = connection.connectionAcquired()
            connInfo?.updateProtocol(protocolName)
            // Long.MAX_VALUE is the value the connection holds before it has ever gone idle; the
            // acquisition figure is then used as idle time.
            if (connection.idleAtNanos == Long.MAX_VALUE) {
                connInfo?.idleTime = connInfo?.acquiredTime!!
            } else {
                // Converts nanoseconds to milliseconds: a connection idle since 2,500,000,000 ns
                // ago gives 2500.
                connInfo?.idleTime = (System.nanoTime() - connection.idleAtNanos) / 1000000
            }

            val isH3 = protocolName == Protocol.HTTP_3.toString()
            if (isH3) {
                if (connInfo != null) {
                    connInfo?.connectionId = connection.getConnectId().toLong()
                    // When 0-RTT is on, QUIC statistics are not parsed here; the response
                    // callbacks parse them instead.
                    if (connection.get0RttConfig() && connection.checkZeroRttEnable()) {
                        connInfo?.isZeroRtt = true
                    } else {
                        connInfo?.isZeroRtt = false

                        val quicReportInfo: String =
                            connection.getQuicReportInfo()
                        connInfo?.let { setQuicReportInfo(it, quicReportInfo) }

                        logger.debug(tag, "connectionAcquired connection:" + connInfo?.connectionId)
                        logger.debug(tag, "connectionAcquired isZero : " + connInfo?.isZeroRtt)
                        logger.debug(tag, "connectionAcquired isZeroSucc : " + connInfo?.zeroRttSuccess)
                    }
                }
            }
        }
        // Acquisition counts as success for the current ConnInfo even if earlier attempts failed.
        connInfo?.apply {
            this.ip = destIp
            this.isSuccess = true
        }

        currentRetryInfo?.ip = destIp
    }

    fun connectionReleased(call: Call, connection: Connection) {
        logger.debug(tag, "connectionReleased ${call.request().url()}")
    }

    /**
     * Only the latest DNS duration is kept; there is no list for DNS.
     */
    fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        logger.debug(tag, "dnsEnd ${call.request().url()}")
        dnsTime = SystemClock.uptimeMillis() - dnsStartTime
    }

    fun dnsStart(call: Call, domainName: String) {
        logger.debug(tag, "dnsStart ${call.request().url()}")
        dnsStartTime = SystemClock.uptimeMillis()
        currentStage = CallStage.NDS.value()
    }

    private fun getApkInfo(): AppInfo2? {
        return apkInfoLazy.value
    }

    /**
     * Tries the app info provider first, then sdkDepend, and yields null when both are absent.
     */
    private fun createApkInfo(): AppInfo2? {
        return statHelper.apkInfoProvider?.getApkInfo()
                ?: statHelper.sdkDepend?.getApkInfo()

    }

    fun getCipherSuiteName(handshake: Handshake?): String? {
        return handshake?.cipherSuite()?.javaName()
    }

    /**
     * Null when there is no handshake; otherwise the standard name of the negotiated version.
     */
    fun getTlsVersionName(handshake: Handshake?): String? {
        return handshake?.tlsVersion()?.javaName()
    }

    /**
     * These log helpers only write debug lines and change no state.
     */
    fun logConnectMultiRace(connectTimeout: Int, retryCount: Int, route: Route?) {
        logger.debug(tag, " connect_muti_race  connectTimeout=$connectTimeout retryCount=$retryCount  route=$route")
    }

    fun logRequestProtocol(protocol: String, readTimeout: Int, writeTimeout: Int, retryCount: Int, route: Route?) {
        logger.debug(
            tag, "request_protocol =$protocol readTimeout=$readTimeout writeTimeout=$writeTimeout retryCount=$retryCount  route=$route"
        )
    }

    fun logConnectProtocol(protocol: String, connectTimeout: Int, retryCount: Int, route: Route?) {
        logger.debug(tag, "connect_protocol =$protocol connectTimeout=$connectTimeout retryCount=$retryCount  route=$route")
    }

    /**
     * Starts a new attempt: counts it as a retry, resets the per-stream counters and timers, and
     * makes a new RetryInfo and ConnInfo current.
     */
    fun newStream(call: Call) {
        logger.debug(tag, "newSteam:${call.request().url()}")
        retryCount++
        newStreamTime = SystemClock.uptimeMillis()
        streamFailCount = 0
        connectStartTime = 0L
        val retryInfo = RetryInfo()
        retryInfoList.add(retryInfo)
        currentRetryInfo = retryInfo
        // Starts as reused; connectStart flips this to false when a socket is dialed, so a stream
        // served by a pooled connection stays marked reused.
        val connInfo = ConnInfo().apply {
            this.carrier = this@CallTrackHelper.carrier
            // Starts as not racing; raceStart sets the flag on whatever ConnInfo is current when
            // it runs.
            this.isRace = false
            isReuse = true
        }
        connInfoList.add(connInfo)
        this.connInfo = connInfo
    }

    /**
     * Reads the race from this thread's ThreadLocal, so it must run on the thread that called
     * raceQuicStart; otherwise nothing is recorded, but the counter is still decremented.
     */
    fun raceQuicResult(call: Call, z1: Boolean, e1: Throwable?) {
        logger.debug(tag, "raceQuicResult ${call.request().url()} success= $z1   ex " + e1?.let { TrackExceptionUtil.formatException(e1) })

        raceInfoLocal.get()?.apply {
            // The winner is set only on success; if both branches succeed, the later result
            // overwrites it.
            if (z1) winner = "quic"
            quicResult = QuicRaceResult()
            raceStartLocal.get()?.let {
                quicResult?.time = SystemClock.uptimeMillis() - it
            }
            run {
                if (e1 != null) {
                    quicResult?.apply {
                        this.hasError = true
                        this.exceptionName = e1::class.java.name
                        this.exceptionMessage = e1.message
                        this.causeName = e1.cause?.javaClass?.name
                        this.causeMessage = e1.cause?.message
                    }
                }
            }
        }
        if (pendingCallCount.decrementAndGet() == 0) {
            report()
        }
    }

    /**
     * Captures the current RaceInfo and start time on this thread and registers one more pending
     * branch; the timeout is only logged.
     */
    fun raceQuicStart(call: Call, i: Int) {
        raceInfoLocal.set(raceInfo)
        raceStartLocal.set(raceStartTime)
        logger.debug(tag, "raceQuicStart  ${call.request().url()}" + "connectTimeout: " + i)
        pendingCallCount.getAndIncrement()
    }

    /**
     * Must run before the race start callbacks, or they capture a null RaceInfo and their results
     * record nothing.
     */
    fun raceStart(call: Call) {
        logger.debug(tag, "raceStart ")
        raceStartTime = SystemClock.uptimeMillis()
        raceInfo = RaceInfo()
        this.connInfo?.isRace = true
        isRace = true
    }

    /**
     * Same as raceQuicResult, except the winner is the protocol's enum name, such as HTTP_2, and
     * the result goes into tcpResult.
     */
    fun raceTcpResult(call: Call, z1: Boolean, e1: Throwable?, protocol: Protocol?) {
        logger.debug(
            tag, "raceTcpResult ${call.request().url()} success= $z1  protocol= ${protocol?.name}   ex " + e1?.let { TrackExceptionUtil.formatException(e1) }
        )

        raceInfoLocal.get()?.apply {
            if (z1) winner = protocol?.name
            tcpResult = TcpRaceResult()
            raceStartLocal.get()?.let {
                tcpResult?.time = SystemClock.uptimeMillis() - it
            }
            run {
                if (e1 != null) {
                    tcpResult?.apply {
                        this.hasError = true
                        this.exceptionName = e1::class.java.name
                        this.exceptionMessage = e1.message
                        this.causeName = e1.cause?.javaClass?.name
                        this.causeMessage = e1.cause?.message
                    }
                }
            }
        }
        if (pendingCallCount.decrementAndGet() == 0) {
            this.report()
        }


    }

    /**
     * Registers the TCP branch the same way raceQuicStart does.
     */
    fun raceTcpStart(call: Call) {
        raceInfoLocal.set(raceInfo)
        raceStartLocal.set(raceStartTime)
        logger.debug(tag, "raceTcpStart ${call.request().url()}")
        pendingCallCount.getAndIncrement()
    }

    /**
     * Write-body duration and request body size, measured from requestBodyStart.
     */
    fun requestBodyEnd(call: Call, l: Long) {
        logger.debug(tag, "requestBodyEnd ${call.request().url()}")
        writeBodyTime = SystemClock.uptimeMillis() - requestBodyStartTime
        writeBodyTimes.add(writeBodyTime)
        eventReporter.add("request_body_size", l.toString())
    }

    /**
     * Marks the body-write stage so that failure records show it.
     */
    fun requestBodyStart(call: Call) {
        logger.debug(tag, "requestBodyStart ${call.request().url()}")
        requestBodyStartTime = SystemClock.uptimeMillis()
        currentStage = CallStage.WRITE_BODY.value()
    }

    /**
     * Only logs; request timing is finished in responseHeadersStart.
     */
    fun requestEnd(call: Call, z1: Boolean) {
        logger.debug(tag, "requestEnd ${call.request().url()}")
    }


}
