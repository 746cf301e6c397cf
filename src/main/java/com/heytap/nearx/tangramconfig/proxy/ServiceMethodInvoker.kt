/*
 * Pairs a service method's parsed MethodParams with the EntityAdapter that the controller picks
 * from the method's generic return type and annotations. The adapter is looked up once, in
 * parseAnnotations. Each later invoke only forwards the config id, params and argument array to
 * adapter.adapt.
 */
package com.heytap.nearx.tangramconfig.proxy

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.EntityAdapter
import com.heytap.nearx.tangramconfig.bean.MethodParams
import com.heytap.nearx.tangramconfig.util.methodError
import java.io.IOException
import java.lang.reflect.Method
import java.lang.reflect.Type

class ServiceMethodInvoker<ResultT, ReturnT> private constructor(
    private val adapter: EntityAdapter<ResultT, ReturnT>,
    private val methodParams: MethodParams

) : ServiceMethod<ReturnT>() {
    @Throws(IOException::class)
    override fun invoke(configId: String?, args: Array<Any?>): ReturnT? {
        return adapter.adapt(configId, methodParams, args)
    }

    companion object {
        /**
         * The cast cannot be checked at runtime because of erasure, so a mismatched adapter only
         * fails later, where its result is used.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <ResultT, ReturnT> createCallAdapter(
            ctrl: TangramConfigCtrl,
            method: Method
        ): EntityAdapter<ResultT, ReturnT> {
            try {
                val returnType: Type = method.genericReturnType
                val annotations: Array<Annotation> = method.annotations
                return ctrl.entityAdapter(
                    returnType,
                    annotations
                ) as EntityAdapter<ResultT, ReturnT>
            } catch (e: RuntimeException) {
                // Any RuntimeException from the adapter lookup is rethrown through methodError,
                // with the method and its generic return type in the message.
                throw methodError(
                    method,
                    e,
                    "Unable to just call adapter for %s",
                    method.genericReturnType
                )
            }
        }

        fun <ResultT, ReturnT> parseAnnotations(
            ccfit: TangramConfigCtrl,
            method: Method,
            params: MethodParams
        ): ServiceMethodInvoker<ResultT, ReturnT> {
            val adapter: EntityAdapter<ResultT, ReturnT> = createCallAdapter(ccfit, method)
            return ServiceMethodInvoker<ResultT, ReturnT>(adapter, params)
        }

    }
}
