/*
 * Turns the custom status codes 389 and 399 into a follow-up RedirectRequest, and every other code
 * into null. For 389 the host is removed from ResponseResultHandler and the request carries no
 * headers and an empty IP. For 399 one address is picked at random from the TAP-RETRY-IP response
 * header and returned together with a MAX-RETRY flag.
 */
package com.heytap.httpdns.webkit.extension.api

import android.net.Uri
import app.api.ResponseResultHandler
import com.heytap.common.util.IpUtil
import com.heytap.common.util.RandomUtil
import com.heytap.nearx.taphttp.core.HeyCenter

class RedirectFollowUpHandlerImpl(private val heyCenter: HeyCenter) : RedirectFollowUpHandler{


    companion object{
        const val TAG = "RedirectFollowUpHandlerNearX"
    }

    private val logger by lazy {
        heyCenter.logger
    }

    /**
     * 重定向
     * 执行逻辑：
     * 389：移除该域名的记录，不重试
     * 399：从 TAP-RETRY-IP 中选取重试 IP
     */
    override fun followRedirect(
        url: String,
        statusCode: Int,
        rspHeader: Map<String, String>
    ): RedirectRequest? {

        val responseResultHandler = heyCenter.getComponent(ResponseResultHandler::class.java)

        val host = Uri.parse(url).host
        // A URL without a host returns null before the status code is examined, so the 389 removal
        // is also skipped.
        if (host.isNullOrEmpty()) {
            logger.warn(TAG, "Parsed host is null")
            return null
        }

        var followUpRequest: RedirectRequest? = null

        when (statusCode) {
            389 -> {
                responseResultHandler?.removeKey(host)
                followUpRequest = RedirectRequest(url, emptyMap(), "")  //不重试
            }

            399 -> {
                val retryIps = rspHeader["TAP-RETRY-IP"]
                var retryIp: String? = pickRetryIp(retryIps)
                val headers = mutableMapOf<String, String>()
                // If no valid IP was found, the TAP-RETRY-IP header is left out, but MAX-RETRY is
                // still set and the request's IP becomes an empty string.
                if (!retryIp.isNullOrEmpty()) {
                    headers["TAP-RETRY-IP"] = retryIp
                }
                headers["MAX-RETRY"] = "TRUE"
                followUpRequest = RedirectRequest(url, headers,retryIp ?:"")
            }
        }

        return followUpRequest
    }

    // 从逗号分隔的 IP 列表中随机选取一个有效 IP
    private fun pickRetryIp(retryIps: String?): String? {
        var retryIp: String? = null
        if (!retryIps.isNullOrEmpty()) {
            // Entries that fail the IpUtil check or are blank are dropped, and a kept entry is
            // returned exactly as split, without trimming; a null or empty header, or one with no
            // valid entry, gives null.
            var ips = retryIps.split(",").toMutableList()
                .filter {
                    IpUtil.isIpAddress(it) && it.trim().isNotEmpty()
                }
                .toList()
            if (ips.isNotEmpty()) {
                val targetIndex = RandomUtil.randomIndex(ips.size)
                retryIp = ips[targetIndex]
            }
        }
        return retryIp
    }

}
