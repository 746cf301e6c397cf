package com.heytap.nearx.tangramconfig.bean

/**
 * The configs an update check covers and how far it has come, in percent.
 */
data class CheckupdateInfo(val configCodes: List<String>, val progress: Int) {
    constructor(productVersion: Int, productId: String, keyList: List<String>, updated: List<String?>, progress: Int) :
        this(keyList, progress)
}
