package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import android.util.Base64
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.BatchCheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.tangramconfig.bean.gzip
import com.heytap.nearx.tangramconfig.bean.unGzip
import com.heytap.nearx.tangramconfig.device.DeviceInfo
import com.heytap.nearx.tangramconfig.device.MatchConditions
import com.heytap.nearx.tangramconfig.net.HttpRequest
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import java.io.IOException

/**
 * Asks the config server which of a product's configs have newer versions. The configs' local
 * versions and the device's conditions (with the network type and the conditions' dimension) go
 * gzipped, in URL-safe Base64, as the body parameter of the URL; the answer is a gzipped batch
 * response, and its parting-product-minutes header sets the product's check intervals.
 */
class CheckUpdateRequestV5(
    private val client: ICloudHttpClient,
    private val controller: TangramConfigCtrl,
    private val productId: String,
    private val matchConditions: MatchConditions
) {
    /**
     * Null when the server can't be reached or doesn't answer 200 with a body.
     */
    fun requestUpdateConfig(
        context: Context,
        url: String,
        items: List<CheckUpdateConfigItem>,
        dimen: Int
    ): BatchCheckUpdateConfigResponse? {
        val conditions = matchConditions.toMap() + mapOf(
            "network" to DeviceInfo.getNetworkType(context),
            "dimen" to dimen.toString()
        )
        val request = CheckUpdateConfigRequest(item_list = items, product_id = productId, custom_params = conditions)
        val body = Base64.encodeToString(
            CheckUpdateConfigRequest.ADAPTER.encode(request).gzip(),
            Base64.URL_SAFE or Base64.NO_WRAP
        )
        val requestUrl = "$url${if (url.contains("?")) "&" else "?"}body=$body"
        try {
            val response = client.sendRequest(HttpRequest(requestUrl, mapOf(PRODUCT_ID_KEY to productId)))
            val answer = response.body
            if (response.isSuccess() && answer != null) {
                response.header[INTERVAL_HEADER]?.let {
                    controller.getDiscreteTimeManager().updateIntervalTimeParamsWithSP("$productId-intervalParameter", it)
                }
                return BatchCheckUpdateConfigResponse.ADAPTER.decode(answer.unGzip())
            }
            controller.logger.warn(TAG, "check update failed: ${response.code} ${response.message}")
        } catch (e: IOException) {
            controller.logger.warn(TAG, "check update failed: $e")
        }
        return null
    }

    private companion object {
        const val TAG = "RequestV5"
        const val PRODUCT_ID_KEY = "cloud_conf_product_id"
        const val INTERVAL_HEADER = "parting-product-minutes"
    }
}
