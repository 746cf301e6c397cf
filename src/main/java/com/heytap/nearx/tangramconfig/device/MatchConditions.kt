package com.heytap.nearx.tangramconfig.device

/**
 * The conditions of this device and app that the config server matches configs against, sent with
 * each update check and each download statistic.
 */
data class MatchConditions(
    val package_name: String,
    val app_version: String,
    val region: String,
    val model: String,
    val android_version: String,
    val custom_params: Map<String, String> = emptyMap()
) {
    fun toMap(): Map<String, String> = mapOf(
        "package_name" to package_name,
        "app_version" to app_version,
        "region" to region,
        "model" to model,
        "android_version" to android_version
    ) + custom_params
}
