package com.heytap.okhttp.extension.quicconfig

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class QuicConfigLogicCache {

    companion object {
        private val lazyCache: Lazy<ConcurrentHashMap<String, WeakReference<QuicConfigLogic>>> = lazy { ConcurrentHashMap() }
    }

    /**
     * Blank ids are rejected with IllegalArgumentException.
     */
    fun getLogic(productId: String): QuicConfigLogic {
        if (productId.isBlank()) throw IllegalArgumentException("productId can not be blank!")
        synchronized(lazyCache) {
            var logicRef = getCache()[productId]
            // Only a weak reference is held, so an instance nobody else keeps may be collected and
            // a new empty one created.
            var logic = logicRef?.get()
            if (logic == null) {
                logic = QuicConfigLogic()
                logicRef = WeakReference(logic)
                getCache()[productId] = logicRef
            }
            return logic
        }
    }

    private fun getCache(): ConcurrentHashMap<String, WeakReference<QuicConfigLogic>> {
        return lazyCache.value
    }
}
