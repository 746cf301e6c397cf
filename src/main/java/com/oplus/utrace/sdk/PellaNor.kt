/*
 * Records tracing spans: it builds span contexts, keeps the current one per thread, and turns
 * lifecycle calls into records passed to PellaNorManager.addTraceTask. A root comes from startHead
 * and a child from start, which copies the parent's trace id, span type, validity and tag. Tags,
 * flags, errors and end then go through toV2Context, which rejects unusable contexts. Records are
 * queued only when the context is VALID and TraceUtil.isSwitchOn() is true, except that startHead
 * checks only the switch. Each public method catches Throwable and logs it, so failures never
 * reach the caller; end clears the thread's context.
 */
package com.oplus.utrace.sdk

import android.text.TextUtils
import android.util.Log
import com.oplus.utrace.lib.NodeID
import com.oplus.utrace.lib.SpanType
import com.oplus.utrace.lib.UTraceRecordV2.RecordType
import com.oplus.utrace.lib.UTraceRecordV2.Status
import com.oplus.utrace.lib.UTraceRecordV2.StatusError
import com.oplus.utrace.sdk.PellaNorContextV2.Valid
import com.oplus.utrace.sdk.internal.FlowControlRegistry
import com.oplus.utrace.sdk.internal.PellaNorManager
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.RateLimitedLogger
import com.oplus.utrace.utils.TraceUtil
import java.util.concurrent.atomic.AtomicInteger

object PellaNor {

    /**
     * Shared by every thread; the atomic increment gives concurrent createNodeId calls distinct
     * sequence numbers.
     */
    private val nodeSeq = AtomicInteger(0)
    /**
     * There are two throttles so that frequent start logging does not use up the setFlag log
     * window, and the reverse.
     */
    private val logInterval1: RateLimitedLogger = RateLimitedLogger()
    private val logInterval2: RateLimitedLogger = RateLimitedLogger()

    /**
     * 线程私有的上下文
     */
    private val currentContext: ThreadLocal<PellaNorContext> = ThreadLocal()

    /**
     * Overwrites whatever context this thread held before; start and startHead call this, so the
     * newest span is always current.
     */
    @JvmStatic
    fun setContext(myCtx: PellaNorContext) {
        currentContext.set(myCtx)
    }

    @JvmStatic
    fun getContext(): PellaNorContext? {
        return currentContext.get()
    }

    /**
     * Removes the entry instead of storing null, so a pooled thread does not keep a finished span
     * for unrelated later work.
     */
    @JvmStatic
    fun clearContext() {
        currentContext.remove()
    }

    /**
     * 设置标志。
     */
    @JvmStatic
    fun setFlag(myCtx: PellaNorContext, flag: Int, value: Long) {
        // The message is built once so the debug path and the throttled info path log the same
        // text; with debug off, most calls inside a throttle window log nothing.
        val log = "setFlags() myCtx=$myCtx flag=$flag value=$value"
        if (Logs.debugEnabled) {
            Logs.debug("PellaNor.Sdk", log)
        } else {
            logInterval2.runThrottled {
                Logs.info("PellaNor.Sdk", log)
            }
        }
        try {
            // A context that toV2Context rejects is skipped silently, with no record and no error
            // log.
            val newContext = toV2Context(myCtx) ?: return
            if (newContext.valid == Valid.VALID.value) {
                if (TraceUtil.isSwitchOn()) {
                    // The flag becomes a one-entry tag map with both parts as strings, e.g. flag 3
                    // and value 10 give {"3" to "10"}.
                    PellaNorManager.addTraceTask(
                        newContext,
                        0,
                        System.currentTimeMillis(),
                        Status.START,
                        RecordType.TRACE_FLAG,
                        tags = mapOf(flag.toString() to value.toString())
                    )
                }
            }
        } catch (e: Throwable) {
            Logs.error("PellaNor.Sdk", "setFlag failure ${e.message}", e)
        }
    }


    @JvmOverloads
    @JvmStatic
    fun startHead(
        spanId: String? = null,
        spanName: String? = null,
        spanType: SpanType = SpanType.CodeSpans
    ): PellaNorContext {
        // spanId：作为根节点的spanId，为空时由SDK生成
        // spanName：标记该节点的标识，如代码中的方法名、类名等
        // spanType：标记该节点归属的分类
        val obj = PellaNorContextV2(
            traceID = TraceUtil.generateTraceId(),
            current = createNodeId(spanId),
            parent = null,
            spanType = spanType.value
        )
        // Set before the try block, so the thread holds the new root even if logging or queuing
        // throws.
        setContext(obj)
        logWithV2Context(obj, Log.INFO, "startHead, spanName: $spanName, spanType: $spanType")
        try {
            // Read once so the logged switch state and the queuing decision cannot disagree.
            val switchOn = TraceUtil.isSwitchOn()
            if (Logs.debugEnabled) {
                Logs.debug(
                    "PellaNor.Sdk",
                    "startHead() myCtx=$obj PellaNorApp.mEnabled=${PellaNorApp.mEnabled} switchOn=$switchOn"
                )
            } else {
                // ensureInitialized runs here only when the throttle lets the block run, and never
                // on the debug path.
                logInterval1.runThrottled {
                    val isEnabled = FlowControlRegistry.isEnabled()
                    FlowControlRegistry.ensureInitialized()
                    Logs.info(
                        "PellaNor.Sdk",
                        "startHead() myCtx=$obj PellaNorApp.mEnabled=${PellaNorApp.mEnabled} switchOn=$switchOn SdkConfig.isEnabled=$isEnabled SdkConfig.coreAvailable=${FlowControlRegistry.coreAvailable}"
                    )
                }
            }
            // Unlike start and the other record paths, the context's valid field is not checked
            // here.
            if (switchOn) {
                PellaNorManager.addTraceTask(
                    obj,
                    System.currentTimeMillis(),
                    0,
                    Status.START,
                    RecordType.START,
                    spanName = spanName
                )
            }
        } catch (e: Throwable) {
            Logs.error("PellaNor.Sdk", e.message, e)
        }
        return obj
    }

    @JvmOverloads
    @JvmStatic
    fun start(context: PellaNorContext?, spanId: String? = null, spanName: String? = null): PellaNorContext {
        // spanId：自定义spanId，为空时由SDK生成
        // spanName：标记该节点的标识，如代码中的方法名、类名等
        val parent = toV2Context(context)

        // With a null or rejected parent, the child gets a fresh trace id, no parent node and
        // INVALID. Nothing is then recorded for it, and because validity is inherited, nothing is
        // recorded for its descendants either.
        val newContext = PellaNorContextV2(
            traceID = parent?.traceID ?: TraceUtil.generateTraceId(),
            current = createNodeId(spanId),
            parent = parent?.current,
            spanType = parent?.spanType ?: SpanType.CodeSpans.value,
            valid = parent?.valid ?: Valid.INVALID.value,
            tag = parent?.tag
        )
        setContext(newContext)

        logWithV2Context(newContext, Log.INFO, "start, spanName: $spanName")
        try {
            val switchOn = TraceUtil.isSwitchOn()
            // Unlike startHead, ensureInitialized runs on every call, whether or not anything is
            // logged.
            val isEnabled = FlowControlRegistry.isEnabled()
            FlowControlRegistry.ensureInitialized()
            val log = "start() parentCtx=${newContext.parent} myCtx=$newContext PellaNorApp.mEnabled=${PellaNorApp.mEnabled} switchOn=$switchOn SdkConfig.isEnabled=$isEnabled SdkConfig.coreAvailable=${FlowControlRegistry.coreAvailable}"
            if (Logs.debugEnabled) {
                Logs.debug("PellaNor.Sdk", log)
            } else {
                logInterval1.runThrottled {
                    Logs.info("PellaNor.Sdk", log)
                }
            }
            if (newContext.valid == Valid.VALID.value) {
                if (switchOn) {
                    PellaNorManager.addTraceTask(
                        newContext,
                        System.currentTimeMillis(),
                        0,
                        Status.START,
                        RecordType.START,
                        spanName = spanName
                    )
                }
            }
        } catch (e: Throwable) {
            Logs.error("PellaNor.Sdk", e.message, e)
        }
        return newContext
    }

    @JvmOverloads
    @JvmStatic
    fun end(
        myCtx: PellaNorContext,
        completionType: CompletionType = CompletionType.GOAHEAD,
        crossDevice: Boolean = false
    ) {
        try {
            // A rejected context returns before clearContext, so the thread keeps its current
            // context in that case.
            val context = toV2Context(myCtx) ?: return
            logWithV2Context(context, Log.INFO, "end, completionType: $completionType")

            if (context.valid == Valid.VALID.value) {
                if (TraceUtil.isSwitchOn()) {
                    // 这里填写当前时间作为结束时间
                    val now = System.currentTimeMillis()
                    // Only COMPLETE and RETURN have their own statuses; GOAHEAD (the default) and
                    // any other value map to END_GO_AHEAD.
                    val endStatus = when (completionType) {
                        CompletionType.COMPLETE -> Status.END_COMPLETE
                        CompletionType.RETURN -> Status.END_RETURN
                        else -> Status.END_GO_AHEAD
                    }
                    PellaNorManager.addTraceTask(
                        context,
                        0,
                        now,
                        endStatus,
                        RecordType.END
                    )
                }
            }
            // Runs even when nothing was recorded. It clears the thread's slot whatever it holds,
            // so ending a child does not restore its parent as current.
            clearContext()
        } catch (e: Throwable) {
            Logs.error("PellaNor.Sdk", "PellaNor.end failure ${e.message}", e)
        }
    }

    /**
     * Same path as addTraceTags; only the record type differs (SPAN_TAG here, TRACE_TAG there).
     */
    @JvmStatic
    fun addSpanTags(myCtx: PellaNorContext, tags: Map<String, String>) {
        if (Logs.debugEnabled) {
            Logs.debug("PellaNor.Sdk", "addSpanTags() myCtx=$myCtx tags=$tags")
        }
        try {
            val context = toV2Context(myCtx) ?: return
            logWithV2Context(context, Log.INFO, "addSpanTags, tags: $tags")

            if (context.valid == Valid.VALID.value) {
                if (TraceUtil.isSwitchOn()) {
                    val now = System.currentTimeMillis()
                    PellaNorManager.addTraceTask(
                        context,
                        0,
                        now,
                        Status.START,
                        RecordType.SPAN_TAG,
                        tags = tags
                    )
                }
            }
        } catch (e: Throwable) {
            Logs.error("PellaNor.Sdk", "addSpanTags failure ${e.message}", e)
        }
    }

    /**
     * Tags are passed through as given; this method does not limit their size or count.
     */
    @JvmStatic
    fun addTraceTags(myCtx: PellaNorContext, tags: Map<String, String>) {
        if (Logs.debugEnabled) {
            Logs.debug("PellaNor.Sdk", "addTraceTags() myCtx=$myCtx tags=$tags")
        }
        try {
            val context = toV2Context(myCtx) ?: return
            logWithV2Context(context, Log.INFO, "addTraceTags, tags: $tags")

            if (context.valid == Valid.VALID.value) {
                if (TraceUtil.isSwitchOn()) {
                    val now = System.currentTimeMillis()
                    PellaNorManager.addTraceTask(
                        context,
                        0,
                        now,
                        Status.START,
                        RecordType.TRACE_TAG,
                        tags = tags
                    )
                }
            }
        } catch (e: Throwable) {
            Logs.error("PellaNor.Sdk", "addTraceTags failure ${e.message}", e)
        }
    }

    /**
     * 使用整型的错误码
     */
    @JvmStatic
    fun error(myCtx: PellaNorContext, errorCode: Int, errorInfo: String) {
        if (Logs.debugEnabled) {
            Logs.debug("PellaNor.Sdk", "error() myCtx=$myCtx errorCode=$errorCode errorInfo=$errorInfo")
        }
        try {
            val context = toV2Context(myCtx) ?: return
            reportError(context, errorCode, errorInfo)
        } catch (e: Throwable) {
            Logs.error("PellaNor.Sdk", "PellaNor.error failure ${e.message}", e)
        }
    }

    /**
     * 使用字符串的错误码，已废弃
     */
    @Deprecated("请使用带 error code 的接口")
    @JvmStatic
    fun error(myCtx: PellaNorContext, errorInfo: String) {
        if (Logs.debugEnabled) {
            Logs.debug("PellaNor.Sdk", "error() myCtx=$myCtx errorInfo=$errorInfo")
            Logs.warn(
                "PellaNor.Sdk",
                "error(PellaNorContext, String) 方法已废弃，请调用 error(PellaNorContext, Int, String) 方法。",
                IllegalAccessException("本方法已废弃")
            )
        }
        try {
            val context = toV2Context(myCtx) ?: return
            // An empty or whitespace-only message such as "  " gives -1; any other text gives -3.
            val errorCode = if (errorInfo.isBlank()) -1 else -3
            reportError(context, errorCode, errorInfo)
        } catch (e: Throwable) {
            Logs.error("PellaNor.Sdk", "error() failure ${e.message}", e)
        }
    }

    /**
     * Rejects a null context, an empty traceID, or a current or parent span id longer than 20
     * characters. A V2 instance is returned as the same object; other contexts are converted with
     * fromLegacyObj.
     */
    private fun toV2Context(context: PellaNorContext?): PellaNorContextV2? {
        if (context == null) {
            return null
        }
        if (TextUtils.isEmpty(context.traceID)) {
            return null
        }
        val parent = context.parent
        if (parent != null && parent.getSpanID().length > 20) {
            return null
        }
        if (context.current.getSpanID().length > 20) {
            return null
        }
        return when (context) {
            is PellaNorContextV2 -> context
            else -> PellaNorContextV2.fromLegacyObj(context)
        }
    }

    /**
     * Applies the same 20-character limit that toV2Context enforces on incoming span ids.
     */
    private fun truncateSpanId(spanId: String): String {
        if (spanId.length <= 20) {
            return spanId
        }
        return spanId.substring(0, 20)
    }

    /**
     * Error text is capped at 500 characters; for example, a 600-character message keeps its first
     * 500.
     */
    private fun truncateErrorInfo(errorInfo: String): String {
        if (errorInfo.length <= 500) {
            return errorInfo
        }
        return errorInfo.substring(0, 500)
    }

    // 创建下一个节点的 ID
    // spanId 为空时由内部生成，否则使用开发者传入的值；序号取 31 位非负整数。
    private fun createNodeId(spanId: String?): NodeID {
        val curSpanID = if (spanId == null) {
            TraceUtil.generateSpanId()
        } else {
            TraceUtil.formatSpanId(truncateSpanId(spanId))
        }
        // The mask clears the sign bit. After Int.MAX_VALUE the counter wraps to Int.MIN_VALUE,
        // which masks to 0, so the sequence starts again at 0 instead of going negative.
        return NodeID(curSpanID, nodeSeq.getAndIncrement() and 0x7fffffff)
    }

    /**
     * The error line is logged at ERROR priority before the validity and switch checks, so it is
     * logged even when no record is queued.
     */
    private fun reportError(context: PellaNorContextV2, errorCode: Int, errorInfo: String) {
        logWithV2Context(context, Log.ERROR, "error, errorCode: $errorCode, errorInfo: $errorInfo")

        if (context.valid == Valid.VALID.value) {
            if (TraceUtil.isSwitchOn()) {
                val now = System.currentTimeMillis()

                // Unlike the other record paths, this passes the error code, the truncated text
                // and StatusError.ERROR as positional arguments.
                PellaNorManager.addTraceTask(
                    context,
                    0,
                    now,
                    Status.START,
                    RecordType.ERROR,
                    errorCode,
                    truncateErrorInfo(errorInfo),
                    StatusError.ERROR.value
                )
            }
        }
    }

    /**
     * When the span type's log switch is off, the message is demoted to DEBUG instead of being
     * dropped.
     */
    private fun printLog(spanType: Int, priority: Int, msg: String) {
        val logLevelConfig = FlowControlRegistry.getLogLevelConfig()
        // CodeSpans uses codeSpanOn; every other span type shares otherSpanOn.
        val logOn = if (spanType == SpanType.CodeSpans.value) {
            logLevelConfig.codeSpanOn
        } else {
            logLevelConfig.otherSpanOn
        }
        ULog.println(if (logOn) priority else Log.DEBUG, "PellaNor.Sdk", msg)
    }

    /**
     * Contexts that are not V2 have no span type, so they are logged as CodeSpans.
     */
    private fun logWithContext(context: PellaNorContext, priority: Int, msg: String) {
        // The context is stored in ULog.tempCtx before printing and is not cleared here, so it
        // stays until the next logging call replaces it.
        ULog.tempCtx.set(context)
        printLog((context as? PellaNorContextV2)?.spanType ?: SpanType.CodeSpans.value, priority, msg)
    }

    private fun logWithV2Context(context: PellaNorContextV2, priority: Int, msg: String) {
        // Same as logWithContext, but the span type comes directly from the V2 context.
        ULog.tempCtx.set(context)
        printLog(context.spanType, priority, msg)
    }
}
