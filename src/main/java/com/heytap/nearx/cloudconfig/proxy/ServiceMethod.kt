/*
 * Base type for a callable bound to one service interface method. create rejects return types that
 * contain type variables or wildcards, and void. It then parses the method into a
 * CloudConfigMethod and returns a CallAdapterMethod for it. ProxyManager caches the result per
 * Method and calls invoke with the proxy's config id and the call arguments.
 */
package com.heytap.nearx.cloudconfig.proxy

import app.device.NetworkUtils
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.CloudConfigMethod
import java.io.IOException
import java.lang.reflect.Method

/**
 * an abstract invocation of a service interface method.
 */
abstract class ServiceMethod<out T> {

    companion object {
        internal fun <T> create(cloudConfigCtrl: CloudConfigCtrl, method: Method): ServiceMethod<T> {

            val returnType = method.genericReturnType
            if (NetworkUtils.hasUnresolvableType(returnType)) {
                throw IllegalArgumentException(
                        ("Method ${method} return type must not include a type variable or wildcard: $returnType"))
            }
            // Void.TYPE is primitive void; a method declared to return the boxed java.lang.Void
            // class does not match this check.
            if (returnType == Void.TYPE) {
                throw IllegalArgumentException("${method} : Service methods cannot return void.")
            }

            val cloudConfigMethod = CloudConfigMethod.create(cloudConfigCtrl, method)
            return CallAdapterMethod.create<Any, T>(cloudConfigCtrl, method, cloudConfigMethod)
        }
    }

    @Throws(IOException::class)
    internal abstract fun invoke(configId: String?, args: Array<Any>): T
}
