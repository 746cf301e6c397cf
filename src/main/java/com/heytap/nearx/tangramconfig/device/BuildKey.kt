package com.heytap.nearx.tangramconfig.device

/**
 * Identifies one controller: a product id in one environment has one controller per process.
 */
data class BuildKey(val productId: String, val env: String)
