/*
 * Gives one ConnectionConfigLogic per product id, rebuilt once the weakly held one is collected.
 */
package com.heytap.okhttp.extension.connection

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps one [ConnectionConfigLogic] per product id, held through weak references.
 */
object ConnectionLogicCache {
    private val cache: ConcurrentHashMap<String, WeakReference<ConnectionConfigLogic>> by lazy {
        ConcurrentHashMap<String, WeakReference<ConnectionConfigLogic>>()
    }

    /**
     * Synchronized so two concurrent misses cannot store separate instances for one id.
     */
    @Synchronized
    fun getOrCreate(productId: String): ConnectionConfigLogic {
        require(productId.isNotBlank()) { "productId can not be blank!" }
        // Null when the id is new or its logic was collected.
        var logic = cache[productId]?.get()
        if (logic == null) {
            logic = ConnectionConfigLogic()
            cache[productId] = WeakReference(logic)
        }
        return logic
    }
}
