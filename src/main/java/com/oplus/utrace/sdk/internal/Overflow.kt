/*
 * Decides whether a trace record should be dropped under configured flow limits. It counts records
 * per key in fixed time windows and remembers trace ids that went over a limit. checkIfOverflow2
 * first checks the trace-id blacklist, then runs checkFlowPt for span name, error code and error
 * info. Any failing check blacklists the trace id, so later records of that trace are rejected
 * without being counted.
 */
package com.oplus.utrace.sdk.internal

import android.util.LruCache
import com.oplus.utrace.lib.UTraceRecordV2
import com.oplus.utrace.utils.Logs

internal class Overflow {

    fun checkIfOverflow2(record: UTraceRecordV2): Boolean {
        // 检查是否在黑名单中
        overflowIds.get(record.traceId)?.let {
            Logs.d(TAG, "checkIfOverflow() traceId=${record.traceId} is marked as overflow")
            return true
        }

        // 事务标签不需要检查是否 overflow
        if (record.recordType == UTraceRecordV2.RecordType.TRACE_FLAG.value)
            return false

        // All three checks run before their results are combined, so every matching counter
        // advances even when an earlier check already reports overflow.
        val checkFlowPtSpanName = checkFlowPt(record, FlowKeyFrom.SPAN_NAME)
        val checkFlowPtErrorCode = checkFlowPt(record, FlowKeyFrom.ERROR_CODE)
        val checkFlowPtErrorInfo = checkFlowPt(record, FlowKeyFrom.ERROR_INFO)
        if (checkFlowPtSpanName && checkFlowPtErrorCode && checkFlowPtErrorInfo)
            return false // not overflow

        // is overflow
        Logs.d(
            TAG, "checkIfOverflow() overflow: record=$record" +
                    " overflow ( checkFlowPtSpanName=$checkFlowPtSpanName" +
                    " checkFlowPtErrorCode=$checkFlowPtErrorCode" +
                    " checkFlowPtErrorInfo=$checkFlowPtErrorInfo)"
        )

        // 如果 overflow，则 put to 黑名单
        overflowIds.put(record.traceId, true)

        // A blacklisted trace id returns true at the top of this method until LruCache evicts it
        // after 100 newer ids.
        return true // is overflow
    }

    private fun getErrorCode(record: UTraceRecordV2) =
        if (record.recordType == UTraceRecordV2.RecordType.ERROR.value)
            /**
             * Non-error records yield null, which checkFlowPt treats as no matching key and
             * passes.
             */
            record.errorCode.toString()
        else
            null

    private fun getErrorInfo(record: UTraceRecordV2) =
        if (record.recordType == UTraceRecordV2.RecordType.ERROR.value)
            record.errorInfo
        else
            null

    /**
     * 从 SpanName 中提取实际的 spanName
     */
    private fun extractSpanName(record: UTraceRecordV2): String {
        // Requires '(' after the first character and not last, and ')' after the first '('.
        // For example, "load(img)" gives "img".
        fun hasCompleteBrackets(str: String) =
            (str.indexOf('(') > 0 && str.indexOf('(') < str.length - 1) &&
                    (str.indexOf(')') > str.indexOf('(') && str.indexOf(')') < str.length)

        // Only the first '(' and the first ')' are used, so "a(b)c(d)" yields "b", and a name
        // without such brackets is used whole.
        var spanName = record.spanName
        if (hasCompleteBrackets(spanName))
            spanName = spanName.substring(spanName.indexOf('(') + 1, spanName.indexOf(')'))
        return spanName
    }

    enum class FlowKeyFrom {
        SPAN_NAME,
        ERROR_CODE, ERROR_INFO
    }

    /**
     * 检查流量控制点
     */
    private fun checkFlowPt(
        record: UTraceRecordV2,
        from: FlowKeyFrom
    ): Boolean {
        if (FlowControlRegistry.getFlowControls().isEmpty()) // 如果未配置流控，则返回继续处理，表示不限流
            return true

        // 根据 from 来提取 实际 flowKey
        val flowKey = when (from) {
            FlowKeyFrom.SPAN_NAME -> {
                extractSpanName(record)
            }

            FlowKeyFrom.ERROR_CODE -> {
                getErrorCode(record)
            }

            FlowKeyFrom.ERROR_INFO -> {
                // The error info matches the first configured key it contains as a substring, in
                // the key set's iteration order; no match gives null, which passes.
                getErrorInfo(record)?.let { errorInfo ->
                    // 获取配置的错误的流量 flowKey
                    val configFlowKeySet = FlowControlRegistry.getFlowControls().keys
                    // 检查 errorInfo 是否包含 configFlowKeySet 中的 errorName
                    configFlowKeySet.firstOrNull { errorInfo.contains(it) }
                }
            }
        } ?: return true // 如果获取不到 flowKey, 则返回继续处理，表示没有匹配到需要流控的 flowKey

        // Span names, error codes and matched error names share the flowPoints map, so equal
        // strings from different sources share one counter; idx is set only when the point is
        // created.
        val ordinal = from.ordinal
        // A key with no configured limit passes without creating a point.
        val flowCtrl = FlowControlRegistry.getFlowControls()[flowKey] ?: return true
        // 如果流量点不存在，则初始化一个新的流量点
        val flowPoint = flowPoints.getOrPut(flowKey) { FlowPoint(0L, 0L, idx = ordinal) }
        // Dividing by the window length gives the window index: with window 1000 and time 5500 ms,
        // now is 5. A new point starts at window 0, so its first call takes the reset branch.
        val now = System.currentTimeMillis() / flowCtrl.window
        Logs.d(
            TAG, "updateAndCheckFlowPt()" +
                    " from=$from" +
                    " flowKey=$flowKey" +
                    " currentFlow=$flowPoint" +
                    " now=$now" +
                    " recordType=${record.recordType}" +
                    " flowCtrl=$flowCtrl"
        )
        // The first record of a window counts as 1 and passes. With limit 3, the second and third
        // records raise flow to 2 and 3 and pass, and the fourth raises it to 4 and fails.
        if (now != flowPoint.window) { // 新的流量窗口，清零并重新计数
            flowPoint.window = now
            flowPoint.flow = 1L // 重新计数
            flowPoint.overflow = false
            return true // 继续处理
        }

        // 在同一个时间窗口内，如果当前流量超过限制，则返回 overflow
        if (flowPoint.flow > flowCtrl.limit) {
            // Once over the limit the counter stops growing, so flow stays at limit + 1 until the
            // window changes.
            flowPoint.overflow = true
            return false // overflow
        }

        // flowPoint.flow 当前值未超过阈值，先自增1，再做判断
        flowPoint.flow++
        if (flowPoint.flow > flowCtrl.limit) { // 自增1后超过阈值
            flowPoint.overflow = true
            return false // overflow
        }

        return true // 继续处理
    }

    data class FlowPoint(
        var window: Long, // 当前时间窗口
        var flow: Long, // 当前时间窗口内的流量
        var overflow: Boolean = false, // 当前时间窗口内是否已经 overflow
        var idx: Int = 0 // 对应 FlowKeyFrom 的索引
    ) {
        override fun toString() = "FlowPt(window=$window, flow=$flow, isOverflow=$overflow, idx=$idx)"
    }

    // flowKey -> FlowPoint
    private val flowPoints = HashMap<String, FlowPoint>()

    // 缓存表，维护 traceId 黑名单用来快速过滤 事务日志
    // key: traceId, value: isOverflow
    private val overflowIds = LruCache<String, Boolean>(100)

    companion object {
        private const val TAG = "PellaNor.Sdk.Overflow"
    }
}
