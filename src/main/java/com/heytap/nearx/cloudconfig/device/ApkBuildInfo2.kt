/*
 * Carries an app's build values (channel, build number, region, adg, custom parameters and brand),
 * each with a default, and packs them into a ProductInfo for a given product id.
 */
package com.heytap.nearx.cloudconfig.device

import android.os.Build
import java.util.concurrent.ConcurrentHashMap

data class ApkBuildInfo2 @JvmOverloads constructor(
    val channelId: String = "0",
    val buildNo: String = "0",
    val region: String = "CN",
    val adg: Int = 0,
    val customParams: Map<String, String> = ConcurrentHashMap(),
    val brand: String = Build.BRAND
) {
    var tag: String = ""

    fun buildProductInfo(productId:String) : ProductInfo{
        // adg is passed as its decimal string, and brand and tag are not passed.
        return ProductInfo(productId, channelId, buildNo, region, adg.toString(), customParams)
    }

    override fun toString(): String {
        return "ApkBuildInfo(channelId=$channelId, buildNo=$buildNo, region=$region, adg=$adg, customParams=$customParams, brand=$brand)"
    }
}
