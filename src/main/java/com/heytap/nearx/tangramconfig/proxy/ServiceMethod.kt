/*
 * Turns a reflected service-interface method into a callable ServiceMethod. parseAnnotations first
 * checks that the generic return type is concrete and not void, then has MethodParams read the
 * method's annotations through the controller. It then hands both to ServiceMethodInvoker, which
 * chooses the adapter. Callers invoke the result with a config id and the raw argument array.
 */
package com.heytap.nearx.tangramconfig.proxy

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.MethodParams
import com.heytap.nearx.tangramconfig.util.hasUnresolvableType
import java.io.IOException
import java.lang.reflect.Method

abstract class ServiceMethod<T> {
    @Throws(IOException::class)
    internal abstract operator fun invoke(configId: String?, args: Array<Any?>): T?

    companion object {
        fun <T> parseAnnotations(
            cloudConfigCtrl: TangramConfigCtrl,
            method: Method
        ): ServiceMethod<T> {
            val returnType = method.genericReturnType
            // The adapter is chosen from the return type, so a type variable or wildcard is
            // rejected here, before any annotation parsing.
            if (hasUnresolvableType(returnType)) {
                throw IllegalArgumentException(
                    "Method " + method +
                            " return type must not include a type variable or wildcard: " + returnType
                )
            }
            // Void.TYPE is primitive void, which gives no value to adapt.
            if (returnType == Void.TYPE) {
                throw IllegalArgumentException(method.toString() + " : Service methods cannot return void.")
            }
            val methodParams = MethodParams.parseAnnotations(cloudConfigCtrl, method)

            return ServiceMethodInvoker.parseAnnotations<Any?, T>(
                cloudConfigCtrl,
                method,
                methodParams
            )
        }

    }
}
