/*
 * Sends a cloud-config update check to the server and decodes the reply. checkUpdate builds a
 * CheckUpdateConfigRequest from the given items, the product id and the device conditions picked
 * by index. postCheckUpdate then packs that request into the URL query, sends it through the
 * injected ICloudHttpClient and decodes the gzipped body. On a successful reply, the
 * parting-product-minutes header is stored through the control object's dataSourceConfig before
 * decoding, so the throttle settings follow each answered check. IO and timeout errors are logged
 * and yield a response that holds only a result code.
 */
package com.heytap.nearx.cloudconfig.datasource

import cache.Logger2
import codec.base64.Base64Encoder
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.SystemCondition
import com.heytap.nearx.cloudconfig.bean.gunzip
import com.heytap.nearx.cloudconfig.bean.gzip
import com.heytap.nearx.cloudconfig.device.DeviceId
import com.heytap.nearx.net.HttpRequest
import com.heytap.nearx.net.HttpResponse
import com.heytap.nearx.net.ICloudHttpClient
import java.io.IOException
import java.util.concurrent.TimeoutException

class CloudConfigRemoteSource(
    private val client: ICloudHttpClient,
    private val cloudConfigCtrl: CloudConfigCtrl,
    private val productId: String,
    private val matchConditions: DeviceId
) {

    companion object {
        const val PRODUCT_ID_KEY = "cloud_conf_product_id"
    }

    /**
     * Storage key for the throttle string; for example, product id "p1" gives
     * "p1-intervalParameter".
     */
    private val intervalParamsKey: String = "$productId-intervalParameter"
    val logger: Logger2 = cloudConfigCtrl.logger

    private fun logInfo(message: Any, tag: String = "Request") {
        logger.info(tag, message.toString())
    }

    private fun logDebug(message: Any, tag: String = "Request") {
        logger.debug(tag, message.toString())
    }

    fun checkUpdate(
        checkUpdateUrl: String,
        items: List<CheckUpdateConfigItem>,
        index: Int
    ): CheckUpdateConfigResponse {
        // The returned condition set supplies every SystemCondition field and the profile, and the
        // request is sent from inside this block.
        matchConditions.forIndex(index).let {
            val checkUpdateConfigRequest = CheckUpdateConfigRequest(
                items,
                productId,
                SystemCondition(
                    it.identifiedRegion,
                    it.language,
                    it.osVersion,
                    it.modelVersion,
                    it.appVersion,
                    it.clientRegion,
                    it.otaVersion,
                    it.androidVersion,
                    it.appId,
                    it.romVersion,
                    it.network
                ),
                it.profile
            )
            return postCheckUpdate(checkUpdateUrl, checkUpdateConfigRequest)
        }
    }

    private fun postCheckUpdate(
        requestUrl: String,
        request: CheckUpdateConfigRequest
    ): CheckUpdateConfigResponse {
        // The request is serialized with its ADAPTER, gzipped, then URL-safe Base64 encoded so it
        // can travel as a query value.
        val safeEncoder = Base64Encoder.URL_SAFE
            .encodeToString(CheckUpdateConfigRequest.ADAPTER.encode(request).gzip())

        val url = requestUrl.buildUrl(safeEncoder)

        // The product header falls back to an empty string when the request has no product id, and
        // connect and read time out after 10 seconds each.
        val httpRequest = HttpRequest.HttpRequestBuilder()
            .url(url)
            .addHeader(
                PRODUCT_ID_KEY, request.product_id ?: ""
            )
            .setTimeout(
                connectTimeout = 10 * 1000,
                readTimeout = 10 * 1000,
                writeTimeout = -1
            )
            .build()
        // Declared outside the try so the fallback can report the status code; it stays null when
        // sendRequest throws, which gives result_code -1.
        var response: HttpResponse? = null

        try {
            response = client.sendRequest(httpRequest)
            if (response.isSuccess() && response.body() != null) {
                // Saved before decoding, so the throttle settings are updated even if the body
                // then fails to decode.
                savePartingProductMinutes(response)
                return response.body()!!.gunzip()
                    .let {
                        val checkUpdateConfigResponse =
                            CheckUpdateConfigResponse.ADAPTER.decode(it)
                        logDebug("url: ${httpRequest.url} \n request: $request \n response: $checkUpdateConfigResponse")

                        return checkUpdateConfigResponse

                    }
            } else {
                // A non-success status or a missing body logs the status, headers and body text,
                // then falls through to the fallback.
                logInfo(
                    "url: ${httpRequest.url} , " +
                            "request: $request \n" +
                            " error response: code[${response.code}], reason: ${response.message}, \n" +
                            " header[${response.header}],\n" +
                            " body:[${response.body()?.let { String(it, charset("UTF-8")) }}] "
                )

            }
        } catch (e: IOException) {
            logInfo("url: ${httpRequest.url} , request: $request \n error :$e ")
        } catch (e: TimeoutException) {
            logInfo("url: ${httpRequest.url} , request: $request \n error :$e  ")
        }
        // Fallback for every unsuccessful path; an IOException thrown while decoding also lands
        // here and carries the received status code.
        return CheckUpdateConfigResponse(
            result_code = response?.code ?: -1
        )
    }

    private fun String.buildUrl(safeEncoder: String) =
        StringBuilder().also { stringBuilder ->
            this.takeIf { it.contains("?") }?.let { stringBuilder.append("$this&") }
                ?: let { stringBuilder.append("$this?") }
        }.let {
            it.append("body=")
                .append(safeEncoder)
                .append("&cloudConfigVersion=2.4.3.7")
                .toString()
        }

    private fun savePartingProductMinutes(response: HttpResponse) {
        // A missing header turns into the text "null" through toString, and that text is passed on
        // to storage as is.
        val partingProductMinutes = response.header["parting-product-minutes"].toString()
        logger.debug("partingProductMinutes", "partingProductMinutes is $partingProductMinutes")
        cloudConfigCtrl.dataSourceConfig.saveIntervalParams(intervalParamsKey, partingProductMinutes)
    }
}
