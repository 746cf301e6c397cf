/*
 * Hands out one WeakNetLogic per product id, held weakly so unused instances can be collected and
 * recreated later.
 */
package com.heytap.okhttp.extension.weaknetdetect.cloudconfig

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object WeakNetLogicCache {

    private val cache by lazy { ConcurrentHashMap<String, WeakReference<WeakNetLogic>>() }


    fun getOrCreate(productId: String): WeakNetLogic {
        require(productId.isNotBlank()) { "productId can not be blank!" }
        // Locking makes lookup and insert atomic, so concurrent callers for one id share one
        // instance.
        return synchronized(cache) {
            val weakRef = cache[productId]

            var value: WeakNetLogic? = weakRef?.get()

            if (value == null) {
                value = WeakNetLogic()
                cache[productId] = WeakReference(value)
            }
            value
        }
    }
}
