/*
 * Hands out one TlsConfigLogic per productId, so callers with the same product share it. Each
 * instance is held weakly and is created anew once it has been collected.
 */
package com.heytap.okhttp.extension.tlsreuse

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object TlsConfigCache {
    private val cache: ConcurrentHashMap<String, WeakReference<TlsConfigLogic>> by lazy { ConcurrentHashMap() }

    /**
     * Synchronized so that the lookup and the insert cannot create two instances for one id. A
     * blank id throws IllegalArgumentException.
     */
    @Synchronized
    fun getLogic(productId: String): TlsConfigLogic {
        if (productId.isBlank()) {
            throw  IllegalArgumentException("productId can not be blank!")
        }
        var logic: TlsConfigLogic? = cache[productId]?.get()
        if (logic == null) {
            logic = TlsConfigLogic()
            cache[productId] = WeakReference(logic)
        }
        return logic
    }
}
