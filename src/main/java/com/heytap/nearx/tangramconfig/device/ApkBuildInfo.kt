package com.heytap.nearx.tangramconfig.device

/**
 * The build facts a controller sends with its requests: channel, build number, region, the
 * sample bucket and any custom key-value pairs.
 */
data class ApkBuildInfo @JvmOverloads constructor(
    val channelId: String = "",
    val buildNo: String = "",
    val region: String = "",
    val adg: Int = 0,
    val customParams: Map<String, String> = emptyMap()
)
