/*
 * Reads and writes per-request settings kept in the RequestTag attached to an OkHttp Request.
 * Every accessor except initRequestTag goes through getRequestTag. If the request was built
 * without a tag, setters do nothing and getters return their fallback. Each timeout getter
 * resolves in layers: first a positive value from TimeoutsHelper for the config and key, then a
 * positive value on the tag, then the caller's default.
 */
package com.heytap.okhttp.extension.util

import com.heytap.common.bean.BoolConfig
import com.heytap.common.bean.ConnectMode
import com.heytap.common.bean.ReUseMode
import com.heytap.common.util.intOrZero
import com.heytap.okhttp.extension.ExtensionConfig
import com.heytap.trace.TraceLevel
import app.net.connect.RequestTag
import okhttp3.Request
import java.util.concurrent.TimeUnit

object RequestConfigs {

    /**
     * Retry counts as on when the request has no tag.
     */
    @JvmStatic
    fun isRetryEnabled(request: Request) = request.getRequestTag()?.retryEnabled ?: true

    @JvmStatic
    fun setRetryEnabled(request: Request, value: Boolean) {
        request.getRequestTag()?.retryEnabled = value
    }

    /**
     * Writes the same retryEnabled field as setRetryEnabled.
     */
    @JvmStatic
    fun setRetryEnabledFlag(request: Request, value: Boolean) {
        request.getRequestTag()?.retryEnabled = value
    }

    fun isToggled(request: Request): Boolean {
        // Returns false when either the tag or its toggleState is missing.
        return request.getRequestTag()?.toggleState?.toggled ?: false
    }

    fun enableToggle(request: Request) {
        request.getRequestTag()?.toggleState?.toggled = true
    }

    fun copyTag(from: Request, to: Request) {
        // Nothing happens if the destination has no tag. The source tag may be passed as null.
        to.getRequestTag()?.copyFrom(from.getRequestTag())
    }

    fun enableConfigFlag(request: Request) {
        request.getRequestTag()?.connectionConfig?.configFlag = true
    }

    fun getConfigValue(request: Request): Int {
        return request.getRequestTag()?.connectionConfig?.configValue.intOrZero()
    }

    fun setConfigValue(request: Request, value: Int) {
        request.getRequestTag()?.connectionConfig?.configValue = value
    }

    fun isConfigFlagSet(request: Request): Boolean {
        return request.getRequestTag()?.connectionConfig?.configFlag ?: false
    }

    fun getLabel(request: Request): String? = request.getRequestTag()?.label

    fun setLabel(request: Request, label: String?) {
        // A null label is stored through updateLabel as an empty string.
        request.getRequestTag()?.updateLabel(label ?: "")
    }

    fun setEnabled(request: Request, enable: Boolean) {
        request.getRequestTag()?.enabled = enable
    }

    fun isEnabled(request: Request): Boolean {
        // The request counts as enabled when no tag is attached.
        return request.getRequestTag()?.enabled ?: true
    }

    /**
     * A null request is accepted and ignored, like a request without a tag.
     */
    fun setReUseMode(request: Request?, mode: ReUseMode) {
        request?.getRequestTag()?.updateReUseMode(mode)
    }

    fun getReUseMode(request: Request?): ReUseMode? {
        return request?.getRequestTag()?.reUse
    }

    fun setConnectMode(request: Request?, mode: ConnectMode) {
        request?.getRequestTag()?.updateConnectMode(mode)
    }

    fun getConnectMode(request: Request?): ConnectMode? {
        return request?.getRequestTag()?.connectMode
    }

    fun getConnectTimeout(request: Request, defaultTimeout: Int): Int {
        // Only a positive tag value wins. For example, a tag value of 5 returns 5, while 0 or a
        // negative value returns defaultTimeout.
        return (request.getRequestTag()?.connectTimeout).intOrZero().let { if (it > 0) it else defaultTimeout }
    }

    fun getConnectTimeoutWithConfig(request: Request, config: ExtensionConfig?, defaultTimeout: Int, key: String?, call: Int): Int {
        // Config takes precedence over the tag. For example, config 0, tag 8 and default 10 give
        // 8, while config 12 gives 12 whatever the tag holds.
        return TimeoutsHelper.getTimeoutValue(config, key, "connectTimeout", call).let {
            if (it > 0) it
            else {
                getConnectTimeout(request, defaultTimeout)
            }
        }
    }

    fun setConnectTimeout(request: Request?, timeout: Long, unit: TimeUnit) {
        request?.getRequestTag()?.updateConnectTimeout(timeout, unit)
    }

    fun getReadTimeout(request: Request, defaultTimeout: Int): Int {
        return (request.getRequestTag()?.readTimeout).intOrZero().let { if (it > 0) it else defaultTimeout }
    }

    fun setMaxRetries(request: Request, maxRetries: Int) {
        request.getRequestTag()?.maxRetries = maxRetries
    }

    fun getReadTimeoutWithConfig(request: Request, config: ExtensionConfig?, defaultTimeout: Int, key: String?, call: Int): Int {
        // Same precedence as getConnectTimeoutWithConfig, looked up under the readTimeout name.
        return TimeoutsHelper.getTimeoutValue(config, key, "readTimeout", call).let {
            if (it > 0) it
            else {
                getReadTimeout(request, defaultTimeout)
            }
        }
    }

    fun setReadTimeout(request: Request?, timeout: Long, unit: TimeUnit) {
        request?.getRequestTag()?.updateReadTimeout(timeout, unit)
    }

    fun getWriteTimeout(request: Request, defaultTimeout: Int): Int {
        return (request.getRequestTag()?.writeTimeout).intOrZero().let { if (it > 0) it else defaultTimeout }
    }

    fun getWriteTimeoutWithConfig(request: Request, config: ExtensionConfig?, defaultTimeout: Int, key: String?, call: Int): Int {
        // Same precedence as getConnectTimeoutWithConfig, looked up under the writeTimeout name.
        return TimeoutsHelper.getTimeoutValue(config, key, "writeTimeout", call).let {
            if (it > 0) it
            else {
                getWriteTimeout(request, defaultTimeout)
            }
        }
    }

    fun setWriteTimeout(request: Request?, timeout: Long, unit: TimeUnit) {
        request?.getRequestTag()?.updateWriteTimeout(timeout, unit)
    }

    fun setBoolConfigH(request: Request, enable: Boolean) {
        // The Boolean is mapped onto BoolConfig.TRUE or BoolConfig.FALSE before it is stored; the
        // two setters below work the same way.
        request.getRequestTag()?.updateBoolConfigH(if (enable) BoolConfig.TRUE else BoolConfig.FALSE)
    }

    fun setBoolConfigC(request: Request, enable: Boolean) {
        request.getRequestTag()?.updateBoolConfigC(if (enable) BoolConfig.TRUE else BoolConfig.FALSE)
    }

    fun setBoolConfigD(request: Request, enable: Boolean) {
        request.getRequestTag()?.updateBoolConfigD(if (enable) BoolConfig.TRUE else BoolConfig.FALSE)
    }

    fun setFlagOverride(request: Request?, enable: Boolean) {
        (request?.getRequestTag())?.flagOverride = enable
    }

    fun getFlagOverride(request: Request?): Boolean? {
        // Null is returned both for a null request and for a request without a tag.
        return request?.getRequestTag()?.flagOverride
    }

    /**
     * Must run on the builder before build(), so that the built request carries a tag for the
     * other accessors to use.
     */
    fun initRequestTag(builder: Request.Builder) {
        // reuse an existing tag, otherwise attach a fresh one
        (builder.gtag(RequestTag::class.java) ?: RequestTag()).let {
            builder.tag(RequestTag::class.java, it)
        }
    }

    fun setTraceLevel(request: Request, traceLevel: TraceLevel) {
        request.getRequestTag()?.updateTraceLevel(traceLevel)
    }

    /**
     * Falls back to TraceLevel.DEFAULT when there is no tag or its level is null.
     */
    fun getTraceLevel(request: Request) = request.getRequestTag()?.traceLevel ?: TraceLevel.DEFAULT

}
