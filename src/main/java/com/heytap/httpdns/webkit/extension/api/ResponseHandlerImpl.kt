/*
 * Reports each response to ResponseResultHandler as an error or not for the host, port and IP that
 * were used, but only when AccountInfo is present and enabled. Codes 399 and 501 to 504 are
 * reported as not errors, and every other code sets isError to true.
 */
package com.heytap.httpdns.webkit.extension.api

import android.net.Uri
import app.api.AccountInfo
import app.api.ResponseResultHandler
import app.httpdns.bridge.HttpDnsBridge
import com.heytap.nearx.taphttp.core.HeyCenter

class ResponseHandlerImpl(private val heyCenter: HeyCenter): ResponseHandler{

    companion object{
        const val TAG = "ResponseHandlerNearX"
    }

    private val logger by lazy {
        heyCenter.logger
    }

    override fun handleResponse(url: String, ip: String, statusCode: Int, rspHeader: MutableMap<String, String>) {
        logger.info(TAG, "url: $url, ip: $ip, rspCode: $statusCode")

        val accountInfo = heyCenter.getComponent(AccountInfo::class.java)
        val responseResultHandler = heyCenter.getComponent(ResponseResultHandler::class.java)


        val isError =  when (statusCode) {
            399 -> {
                false
            }
            502,
            503,
            504,
            501 -> {
                false
            }
            else -> {
                true
            }
        }

        // port is null when HttpDnsBridge cannot parse the url, and a URL without a host is
        // reported under an empty string.
        val port = HttpDnsBridge().parse(url)?.port
        if (accountInfo?.isEnabled() == true) {
            responseResultHandler?.markResponseResult(Uri.parse(url).host?:"",port,ip, isError, "rsp code $statusCode")
        }
    }
}
