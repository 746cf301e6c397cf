package com.heytap.nearx.tangramconfig.env

/**
 * The update URLs of the config server.
 */
object InnerEnv {
    /**
     * Puts the product path (for example "123/") in place of the %s of the URL.
     */
    fun getSingleProductConfigUpdateUrls(url: String, productPath: String): String = String.format(url, productPath)
}
