/*
 * Reports the outcome of each request passing through this interceptor to the
 * ResponseResultHandler service obtained from HeyCenter, keyed by the request's host, port and
 * RequestTag label. A completed response is reported with its status code. Connect failures and
 * socket timeouts, thrown directly or wrapped in a RouteException, are reported as failures and
 * then rethrown so the rest of the chain still sees them.
 */
package com.heytap.okhttp.extension

import app.api.AccountInfo
import app.api.ResponseResultHandler
import app.net.connect.RequestTag
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RouteException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException

class ReportInterceptor(val center: HeyCenter?) : Interceptor {


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            val response: Response = chain.proceed(request)
            reportResponseCode(request, response)
            return response
        } catch (e: ConnectException) {
            reportRequestResult(request, e.toString(), false)
            throw e
        } catch (e: SocketTimeoutException) {
            center?.logger?.warn("SpecialConnectionStub", "will mark failed when SocketTimeoutException")
            reportRequestResult(request, e.toString(), false)
            throw e
        } catch (e: RouteException) {
            val cause = e.cause
            if (cause != null) {
                if (cause is ConnectException || cause is SocketTimeoutException) {
                    reportRequestResult(request, e.toString(), false)
                }
            }

            throw e
        }
    }


    fun reportResponseCode(request: Request, response: Response) {
        val responseCode = response.code
        reportRequestResult(request, "rsp code $responseCode", when (responseCode) {
            // Example: a 503 reports false with desc "rsp code 503", while a 404 or a 500 reports
            // true.
            399, 501, 502, 503, 504 -> false
            else -> true
        })
    }


    fun reportRequestResult(request: Request, desc: String, result: Boolean) {
        val accountInfo = center?.service(AccountInfo::class.java)
        val tag = request.tag(RequestTag::class.java)
        val resultHandler = center?.service(ResponseResultHandler::class.java)

        // Nothing is reported when center is null, when either service is missing or when the
        // account info is disabled; a request without a RequestTag is reported with an empty
        // label.
        if (accountInfo != null && accountInfo.isEnabled() && resultHandler != null) {
            resultHandler.markResponseResult(
                request.url.host(),
                request.url.port(),
                tag?.label ?: "",
                result,
                desc
            )
        }
    }


}
