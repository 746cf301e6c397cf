package com.heytap.httpdns.webkit.extension.api

import com.heytap.nearx.taphttp.core.HeyCenter

class HeaderInterceptorImpl(private val heyCenter: HeyCenter): HeaderInterceptor {

    companion object{
        const val TAG = "HeaderInterceptorNearX"
    }


    private val logger by lazy {
        heyCenter.logger
    }

    override fun interceptHeaders(
        url: String,
        oldHeader: MutableMap<String, String>
    ): MutableMap<String, String> {
        val rHeaderProviders = heyCenter.requestHeaderProviders
        // With no providers, the caller's own map instance is returned unchanged.
        if (rHeaderProviders.isNullOrEmpty()) {
            logger.info(TAG, "No request header interceptor")
            return oldHeader
        }
           logger.info(TAG, "old header size: ${oldHeader.size}")
           // Work on a copy so oldHeader is never modified. Providers run in list order, so for
           // the same key a later provider overrides an earlier one.
           val headers = mutableMapOf<String, String>()
           headers.putAll(oldHeader)
           rHeaderProviders.forEach { requestHeaderProvide ->
              // 空值表示移除该请求头
              requestHeaderProvide.getHeaders(url).forEach { newEntry ->
                   val key = newEntry.key
                   val value = newEntry.value
                   if (value.isEmpty()) {
                    headers.remove(key)
                   } else {
                       headers[key] = value
                   }
               }
           }
           logger.info(TAG, "new header size: ${headers.size}")
           return headers
        }

    override fun applyHeaders(url: String, rspHeader: MutableMap<String, String>) {

        // Each observer gets a lookup over rspHeader that returns null for a header name not
        // present.
        heyCenter.responseHeaderObservers.forEach{ valueObserver->
            valueObserver.observe(url){ headerName ->
                rspHeader[headerName]
            }
        }

    }
}
