/*
 * Binds one service interface method to the call adapter that the controller selects from the
 * method's generic return type and annotations. The adapter is resolved once, when the method is
 * created, and every invoke hands the adapter the parsed CloudConfigMethod, the proxy's config id
 * and the call arguments.
 */
package com.heytap.nearx.cloudconfig.proxy

import app.device.NetworkUtils
import cloudconfig.internal.CallAdapter
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.CloudConfigMethod
import java.io.IOException
import java.lang.reflect.Method

/**
 * a subclass of class [ServiceMethod] that delegates the invocation to a [CallAdapter].
 */
internal class CallAdapterMethod<ResultT, ReturnT> (
        private val adapter: CallAdapter<ResultT, ReturnT>,
        private val params: CloudConfigMethod

) : ServiceMethod<ReturnT>() {

    companion object {
        /**
         * Called through ServiceMethod.create, whose result ProxyManager caches per Method, so the
         * adapter lookup runs once per method.
         */
        fun <ResultT, ReturnT> create(cloudConfigCtrl: CloudConfigCtrl, method: Method,
                                      params: CloudConfigMethod): CallAdapterMethod<ResultT, ReturnT> {
            val adapter = createAdapter<ResultT, ReturnT>(cloudConfigCtrl, method)
            return CallAdapterMethod(adapter, params)
        }

        // create a CallAdapter by CloudConfig.
        private fun <ResultT, ReturnT> createAdapter(cloudConfigCtrl: CloudConfigCtrl, method: Method): CallAdapter<ResultT, ReturnT> {
            try {
                val returnType = method.genericReturnType
                val annotations = method.annotations
                // Unchecked cast: the adapter's actual type parameters are not verified against
                // ResultT and ReturnT.
                return cloudConfigCtrl.getCallAdapter(returnType, annotations) as CallAdapter<ResultT, ReturnT>
            } catch (e: RuntimeException) {
                // A RuntimeException from the lookup is replaced by the error built by
                // NetworkUtils.callAdapterError, which receives the method and its generic return
                // type.
                throw NetworkUtils.callAdapterError(method, e, "Unable to just call adapter for %s", method.genericReturnType)
            }

        }
    }

    @Throws(IOException::class)
    override fun invoke(configId: String?, args: Array<Any>): ReturnT {
        // configId is null when the proxy was created without one; it is passed through unchanged.
        return adapter.invokeRequest(configId, params, args)
    }
}
