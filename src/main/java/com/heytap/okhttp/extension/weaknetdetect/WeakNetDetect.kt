/*
 * Collects one call's network-quality signals from OkHttp event callbacks and hands them to
 * WeakNetSendUtil when the call ends or fails. The on* methods update per-instance fields: connect
 * start time, socket and connect durations, DNS and connect outcomes, and the protocol name. For
 * HTTP/3 they also hold the smoothed RTT and the byte loss rate parsed from the connection's QUIC
 * report string. Construction registers a TrackAdapter-backed proxy for detector reports. The
 * reported values depend on the order in which the events arrive.
 */
package com.heytap.okhttp.extension.weaknetdetect

import android.os.SystemClock
import cache.Logger2
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.okhttp.extension.track.TrackExceptionUtil
import tracking.TrackAdapter
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Protocol
import okhttp3.internal.connection.RealConnection

internal class WeakNetDetect(statHelper: HttpStatHelper) {

    /**
     * The thread id is captured once at construction, so log lines keep the creating thread's id
     * even if later events run on another thread.
     */
    private val tag = "WeakNetDetect ${Thread.currentThread().id}"

    private val logger: Logger2 = statHelper.logger

    /**
     * Although lazy, the adapter is created during construction because init reads it.
     */
    private val trackAdapter by lazy { TrackAdapter.create(statHelper.context, statHelper.trackConfig, logger) }

    private var callEnded = false

    private var dnsSuccess = false

    private var connectSuccess = false

    private var connectCostTime = 0L

    private var connectSocketTime = 0L

    /**
     * Holds the exception class name from onCallFailed; it stays empty if the call never failed.
     */
    private var connectFailReason = ""

    /**
     * Lost bytes divided by sent bytes from the QUIC report; -1.0 when nothing was sent, and 0.0
     * if never parsed.
     */
    private var lossRate = 0.0

    private var rtt = 0

    /**
     * Set only at the first onConnectStart, so later attempts are measured from the earliest
     * start.
     */
    private var connectStartTime = 0L

    private var protocolName: String = ""

    /**
     * Set by onNewStream and cleared by onConnectStart. If it is still true at call end, the last
     * stream needed no new connection.
     */
    private var isNewStream = true

    private var isZeroRtt = false

    init {
        WeakNetSendUtil.registerTrackProxy(trackAdapter, logger)
    }

    fun parseQuicReportInfo(call: Call, connection: Connection) {
        logger.debug(tag, "calQuicInfo ${call.request().url()}")
        val isHttp3 = protocolName == Protocol.HTTP_3.toString()
        if (connection is RealConnection && isHttp3) {
            val reportInfo = connection.quicReportInfo
            // ##s_rtt;min_rtt;mean_rtt;mean_var_rtt;lost_bytes;lost_pkts;sent_bytes;sent_pkt;total_rtt_cnt;total_bytes_cnt;total_pkts_cnt;total_rtt_pkt_cnt;is0rtt;reset;
            if (reportInfo.startsWith("##")) {
                val data = reportInfo.substring(2)
                val dataList = data.split(';')
                // Indexes follow the field order above: 0 is s_rtt, 4 is lost_bytes, 6 is
                // sent_bytes and 12 is is0rtt. For example, s_rtt 30 with lost_bytes 200 and
                // sent_bytes 10000 gives rtt 30 and lossRate 0.02.
                val sRtt = dataList[0].toInt()
                val lostBytes = dataList[4].toInt()
                val sentBytes = dataList[6].toInt()
                val is0Rtt = dataList[12].toInt() == 1
                rtt = sRtt
                // A 0-RTT connection reports zero connect cost; otherwise the value from
                // onConnectEnd is kept.
                connectCostTime = if (is0Rtt) 0L else connectCostTime
                if (sentBytes > 0) {
                    logger.debug(tag, "lost_bytes: $lostBytes, sent_bytes: $sentBytes")
                    lossRate = (lostBytes).toDouble() / sentBytes
                } else {
                    lossRate = -1.0
                }
                logger.debug(tag, "s_rtt: $rtt, lossRate: $lossRate")
            }
        }
    }

    fun onCallEnd(call: Call) {
        logger.debug(tag, "callEnd ${call.request().url()}")
        callEnded = true
        if(isNewStream){
            // A call that reused a connection is reported as successful DNS and connect with zero
            // cost.
            dnsSuccess = true
            connectSuccess = true
            connectCostTime = 0L
        }
        reportResult()
    }

    fun onCallFailed(call: Call, ioe: Throwable) {
        logger.debug(tag, "callFailed ${call.request().url()} ex ${TrackExceptionUtil.toLogString(ioe)}")
        // send reports callEnded as callSuccess, so a failure reports false.
        callEnded = false
        connectFailReason = ioe.javaClass.name
        reportResult()
    }

    fun onConnectEnd(call: Call, protocol: Protocol?) {
        logger.debug(tag, "connectEnd ${call.request().url()}")
        connectSuccess = true
        // A null protocol is stored as "null", which matches no protocol and so takes the
        // socket-time branch.
        protocolName = protocol.toString()
        // For HTTP/3, the cost runs from the first connect start to now unless the request is
        // 0-RTT; for example, a start at 1000 ms uptime and an end at 1180 gives 180. For other
        // protocols it is the socket time from onConnectSocketEnd or onRaceTcpResult.
        connectCostTime =
            if (protocolName == Protocol.HTTP_3.toString()) (if (isZeroRtt) 0L else SystemClock.uptimeMillis() - connectStartTime) else connectSocketTime
    }

    fun onConnectFailed(call: Call, ioe: IOException, protocol: Protocol?) {
        logger.debug(tag, "connectFailed ${call.request().url()} ex ${TrackExceptionUtil.toLogString(ioe)}")
        connectSuccess = false
        // A null protocol keeps the name recorded earlier, for example by onConnectionAcquired.
        protocol?.let {
            protocolName = it.toString()
        }
        connectCostTime =
            if (protocolName == Protocol.HTTP_3.toString()) (if (isZeroRtt) 0L else SystemClock.uptimeMillis() - connectStartTime) else connectSocketTime
    }

    fun onConnectSocketEnd(call: Call) {
        logger.debug(tag, "connectSocketEnd ${call.request().url()}")
        // Measured from the first connect start, so a retry includes the time spent on earlier
        // attempts.
        connectSocketTime = SystemClock.uptimeMillis() - connectStartTime
    }

    fun onConnectStart(call: Call, inetSocketAddress: InetSocketAddress) {
        logger.debug(tag, "connectStart ${call.request().url()}")
        if (connectStartTime == 0L) {
            connectStartTime = SystemClock.uptimeMillis()
        }
        isNewStream = false
        // DNS counts as successful when the chosen address has a host address string.
        dnsSuccess = inetSocketAddress.address.hostAddress != null
    }

    fun onConnectionAcquired(call: Call, connection: Connection) {
        logger.debug(tag, "connectionAcquired ${call.request().url()}")
        protocolName = connection.protocol().toString()
    }

    fun onDnsEnd(call: Call, inetAddressList: List<InetAddress>) {
        logger.debug(tag, "dnsEnd ${call.request().url()}")
        // An empty address list marks DNS as failed.
        dnsSuccess = inetAddressList.isNotEmpty()
    }

    fun onNewStream(call: Call) {
        logger.debug(tag,"newSteam:${call.request().url()}, is0Rtt:${call.request().isZeroRtt()}")
        isNewStream = true
        isZeroRtt = call.request().isZeroRtt()
    }

    fun onRaceTcpResult(call: Call, success: Boolean, time: Long) {
        logger.debug(tag, "raceTcpResult ${call.request().url()}， success：$success")
        if (success) {
            // A winning race time overrides the measured socket time; failed races leave it as it
            // is.
            connectSocketTime = time
        }
    }

    fun onResponseBodyEnd(call: Call, connection: Connection) {
        logger.debug(tag, "responseBodyEnd ${call.request().url()}")
        // When it runs after the headers-end parse, this parse overwrites those values.
        parseQuicReportInfo(call, connection)
    }


    fun onResponseHeadersEnd(call: Call, connection: Connection) {
        logger.debug(tag, "responseHeadersEnd ${call.request().url()}")
        parseQuicReportInfo(call, connection)
    }

    fun reportResult() {
        // Sends the current field values; it is called from both onCallEnd and onCallFailed.
        return WeakNetSendUtil.send(
            callEnded,
            dnsSuccess,
            connectSuccess,
            connectFailReason,
            connectCostTime,
            lossRate,
            rtt,
            logger
        )
    }
}
