/*
 * Read-only accessors that pull timings, socket and DNS addresses from a Response's attachInfo or
 * from a RealCall, plus one setter that copies a call's timings into its response's attachInfo.
 * Each function is a stateless passthrough with no required call order.
 */
package com.heytap.okhttp.extension.util

import app.net.connect.CallTimings
import java.net.InetSocketAddress
import okhttp3.Call
import okhttp3.RealCall
import okhttp3.Response
import okhttp3.internal.connection.StreamAllocation

@Deprecated("")
object CallResponseInfo {

    fun getAttachedTimeA(response: Response): Long {
        return response.attachInfo.timings.connectDuration()
    }

    fun getAttachedTimeB(response: Response): Long {
        return response.attachInfo.timings.secureDuration()
    }

    fun getAttachInfoString(response: Response): String? {
        return response.attachInfo?.socketHostAddress
    }

    fun getAttachList(response: Response): List<String>? {
        return response.attachInfo?.dnsHostAddresses
    }

    fun getAttachSocketAddress(response: Response): InetSocketAddress? {
        return response.attachInfo?.socketAddress
    }

    @Deprecated("replace by CallFunc")
    fun getTimeStat(call: Call?): CallTimings? {
        // Returns null for any Call that is not a RealCall, including a null call.
        return (call as? RealCall)?.timeStat
    }

    @Deprecated("replace by CallFunc")
    fun getConnectIp(call: Call): String? {
        // A Call that is not a RealCall yields an empty string rather than null.
        return if (call is RealCall) call.connectIpAddress else ""
    }

    // 将 call 的耗时统计复制到 response 的 attachInfo 中
    @JvmStatic
    fun setCallInfo(call: Call?, response: Response?) {
        // Does nothing when response or its attachInfo is null.
        response?.attachInfo?.copyTimingsFrom(call.timeStat())
    }


    fun getRouteSocketAddress(allocation: StreamAllocation?): InetSocketAddress? {
        // Null is returned if any link is missing: no allocation, no connection yet, or no route.
        return allocation?.connection()?.route()?.socketAddress()
    }
}
