package com.heytap.nearx.tangramconfig.bean

/**
 * The configs an update check covers and how far it has come, in percent.
 */
data class CheckupdateInfo(val configCodes: List<String>, val progress: Int)
