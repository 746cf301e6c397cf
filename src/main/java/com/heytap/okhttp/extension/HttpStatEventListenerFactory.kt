/*
 * Wraps an OkHttp event-listener factory so that each call gets a composite listener, which
 * combines the wrapped factory's listener with HttpStat statistics and the center's event config.
 */
package com.heytap.okhttp.extension

import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.Call
import okhttp3.EventListener

/**
 *@Description: 为每个请求创建带HttpStat统计的EventListener
 */
internal class HttpStatEventListenerFactory private constructor(
    val delegate: EventListener.Factory,
    val center: HeyCenter?
) : EventListener.Factory {

    companion object {
        @JvmStatic
        fun wrap(factory: EventListener.Factory, center: HeyCenter?): EventListener.Factory {
            // Rewrapping an existing wrapper reuses its inner delegate, so wrappers never nest and
            // only the newly passed center applies.
            return when (factory) {
                is HttpStatEventListenerFactory -> HttpStatEventListenerFactory(factory.delegate, center)
                else -> HttpStatEventListenerFactory(factory, center)
            }
        }
    }

    override fun create(call: Call): EventListener {
        return CompositeEventListener(
            delegate.create(call),
            center?.getComponent(HttpStatHelper::class.java),
            center?.eventConfig
        )
    }
}
