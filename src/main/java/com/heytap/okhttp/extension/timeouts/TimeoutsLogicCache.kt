/*
 * Hands out one TimeoutsLogic per productId, so callers with the same product share its state.
 * Each instance is held weakly and is rebuilt empty once it has been collected.
 */
package com.heytap.okhttp.extension.timeouts

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object TimeoutsLogicCache {
    private val cache: ConcurrentHashMap<String, WeakReference<TimeoutsLogic>> by lazy { ConcurrentHashMap() }

    /**
     * Synchronized so that the lookup and the insert cannot create two instances for one id. A
     * blank id throws IllegalArgumentException.
     */
    @Synchronized
    fun getLogic(productId: String): TimeoutsLogic {
        if (productId.isBlank()) {
            throw  IllegalArgumentException("productId can not be blank!")
        }
        var logic: TimeoutsLogic? = cache[productId]?.get()
        if (logic == null) {
            logic = TimeoutsLogic()
            cache[productId] = WeakReference(logic)
        }
        return logic
    }
}
