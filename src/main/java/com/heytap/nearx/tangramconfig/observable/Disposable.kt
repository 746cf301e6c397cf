package com.heytap.nearx.tangramconfig.observable

/**
 * Ends a subscription.
 */
interface Disposable {
    fun dispose()
}
