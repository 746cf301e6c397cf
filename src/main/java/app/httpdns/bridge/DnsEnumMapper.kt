/*
 * Converts the public DNS configuration types into the SDK's own types. Enum values map one to one
 * by name. The caller's interceptor and log printer are wrapped in private adapters that implement
 * the SDK's executor and log hook interfaces. The mapper holds no state, so each call to
 * toRequestHandler or toLogHook builds a new adapter.
 */
package app.httpdns.bridge

import app.api.NetworkExecutor
import cache.Logger2
import app.log2.Chain
import app.log2.Interceptor2
import app.log2.LogPrinter
import com.heytap.common.LogLevel
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.webkit.extension.util.DnsEnv
import com.heytap.httpdns.webkit.extension.util.DnsLogLevel

/** Maintains enum / interface conversions bridging internal SDK and public API. */
object DnsEnumMapper {
    /**
     * The when is exhaustive over DnsEnv, so adding a constant there stops compilation until a
     * branch is added here.
     */
    fun toApiEnv(env: DnsEnv): ApiEnv = when (env) {
        DnsEnv.RELEASE -> ApiEnv.RELEASE
        DnsEnv.TEST -> ApiEnv.TEST
        DnsEnv.DEV -> ApiEnv.DEV
    }

    /**
     * The adapter keeps only the interceptor, so every request sent through the returned executor
     * reaches that interceptor.
     */
    fun toRequestHandler(interceptor: Interceptor2): NetworkExecutor = RequestHandlerAdapter(interceptor)

    fun toLogHook(logPrinter: LogPrinter): Logger2.LogHook = LogHookAdapter(logPrinter)

    /**
     * The when is exhaustive over DnsLogLevel and maps each level to the LogLevel of the same
     * name, for example LEVEL_WARNING to LEVEL_WARNING.
     */
    fun toLogLevel(level: DnsLogLevel): LogLevel = when (level) {
        DnsLogLevel.LEVEL_VERBOSE -> LogLevel.LEVEL_VERBOSE
        DnsLogLevel.LEVEL_DEBUG -> LogLevel.LEVEL_DEBUG
        DnsLogLevel.LEVEL_INFO -> LogLevel.LEVEL_INFO
        DnsLogLevel.LEVEL_WARNING -> LogLevel.LEVEL_WARNING
        DnsLogLevel.LEVEL_ERROR -> LogLevel.LEVEL_ERROR
        DnsLogLevel.LEVEL_NONE -> LogLevel.LEVEL_NONE
    }

    private class RequestHandlerAdapter(
        private val handler: Interceptor2
    ) : NetworkExecutor {

        /**
         * Wraps the incoming request in a new Chain, runs it through the interceptor and returns
         * the response read back from the result.
         */
        override fun execute(request: com.heytap.nearx.net.b_2): com.heytap.nearx.net.c_2 =
            handler.intercept(Chain(request)).response
    }

    /**
     * Each level method passes tag, format and cause to the LogPrinter method of the same level
     * and returns its Boolean unchanged.
     */
    private class LogHookAdapter(
        private val logPrinter: LogPrinter
    ) : Logger2.LogHook {

        override fun v(
            tag: String,
            format: String,
            cause: Throwable?,
            vararg obj: Any?
        ): Boolean = logPrinter.v(tag, format, cause)

        override fun w(
            tag: String,
            format: String,
            cause: Throwable?,
            vararg obj: Any?
        ): Boolean = logPrinter.w(tag, format, cause)

        override fun d(
            tag: String,
            format: String,
            cause: Throwable?,
            vararg obj: Any?
        ): Boolean = logPrinter.d(tag, format, cause)

        override fun i(
            tag: String,
            format: String,
            cause: Throwable?,
            vararg obj: Any?
        ): Boolean = logPrinter.i(tag, format, cause)

        override fun e(
            tag: String,
            format: String,
            cause: Throwable?,
            vararg obj: Any?
        ): Boolean = logPrinter.e(tag, format, cause)
    }
}
