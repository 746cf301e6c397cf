/*
 * Configures TLS client session caching on an SSLContext. Each entry point that gets a non-null
 * input sets the cache size to 800 and a session timeout, then attaches a persistent store. For
 * platform SSLContexts on API levels below 28, the store is attached by reflectively calling the
 * static SSLSessionCache.install, and any failure is silently ignored. For OpenSSLContextImpl, a
 * FileClientSessionCache built from a directory becomes the ClientSessionContext's persistent
 * cache. configureSessionCache also takes its timeout from the config and picks a session
 * Strategy; the functions share no state.
 */
package com.heytap.okhttp.extension.util

import android.net.SSLSessionCache
import android.os.Build
import com.heytap.conscrypt.Strategy
import com.heytap.okhttp.extension.ExtensionConfig
import java.io.File
import java.io.IOException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSessionContext
import org.cyveza.ClientSessionContext
import org.cyveza.FileClientSessionCache
import org.cyveza.OpenSSLContextImpl
import org.cyveza.SSLClientSessionCache

/**
 * @Description: SSLSessionCache设置方法，API 28以下使用反射
 */
internal object SslSessionCacheUtil {

    fun installSessionCache(cache: SSLSessionCache?, context: SSLContext) {
        // A null cache leaves the context entirely unchanged, including size and timeout.
        if (cache == null) {
            return
        }
        context.apply {
            clientSessionContext.apply {
                sessionCacheSize = 800
                // 7 * 24 * 60 * 60 = 604800 seconds, which is one week; SSLSessionContext timeouts
                // are in seconds.
                sessionTimeout = 7 * 24 * 60 * 60
            }
        }

        // API 28以下通过反射调用 SSLSessionCache.install
        if (Build.VERSION.SDK_INT < 28) {
            try {
                val clazz = SSLSessionCache::class.java
                val cs = arrayOf<Class<*>>(clazz, SSLContext::class.java)
                // The method is looked up by its exact (SSLSessionCache, SSLContext) signature and
                // invoked with a null receiver because install is static.
                val method = clazz.getMethod("install", *cs)
                method.invoke(null, cache, context)
            } catch (t: Throwable) {
                // 反射失败时忽略
            }
        }
    }

    fun installFileSessionCache(file: File?, context: SSLContext) {
        if (file == null) {
            return
        }
        context.apply {
            clientSessionContext.apply {
                sessionCacheSize = 800
                sessionTimeout = 7 * 24 * 60 * 60
            }
        }

        // API 28以下通过反射调用 SSLSessionCache.install
        if (Build.VERSION.SDK_INT < 28) {
            try {
                // Building the SSLSessionCache from the directory is inside the try, so a failure
                // there is also swallowed.
                val ob = SSLSessionCache(file)
                val clazz = SSLSessionCache::class.java
                val cs = arrayOf<Class<*>>(clazz, SSLContext::class.java)
                val method = clazz.getMethod("install", *cs)

                method.invoke(null, ob, context)
            } catch (t: Throwable) {
                // 反射失败时忽略
            }
        }
    }

    fun setupFileSessionCache(file: File?, sslContext: OpenSSLContextImpl) {
        if (file == null) {
            return
        }
        var fileClientSessionCache: SSLClientSessionCache? = null
        try {
            // On IOException the trace is printed and the cache stays null, so only the persistent
            // store is skipped; size and timeout below are still applied.
            fileClientSessionCache = FileClientSessionCache.usingDirectory(file)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val sessionCtxt = sslContext.engineGetClientSessionContext()
        // Only a ClientSessionContext accepts a persistent cache; other context types get just
        // size and timeout.
        if (sessionCtxt is ClientSessionContext && fileClientSessionCache != null) {
            sessionCtxt.setPersistentCache(fileClientSessionCache)
        }

        sslContext.engineGetClientSessionContext().sessionCacheSize = 800
        sslContext.engineGetClientSessionContext().sessionTimeout = 7 * 24 * 60 * 60
    }

    fun configureSessionCache(config: ExtensionConfig?, sslContext: OpenSSLContextImpl) {
        config?.let { cfg ->
            val enableCrossSession = cfg.sessionStrategy()
            var clientSessionCache: SSLClientSessionCache? = null
            val file = cfg.sessionCacheDir()
            if (file != null) {
                try {
                    // Directory errors are ignored, and the session context is still configured
                    // without a persistent store.
                    clientSessionCache = FileClientSessionCache.usingDirectory(file)
                } catch (e: IOException) {
                }
            }
            sslContext.engineGetClientSessionContext()?.let {
                it.sessionCacheSize = 800
                // Unlike the other functions, the timeout here comes from the config rather than
                // the fixed one week.
                it.sessionTimeout = cfg.sessionTimeout

                if (it is ClientSessionContext) {
                    // A failure in setStrategy is swallowed so that the persistent cache below is
                    // still attached.
                    try {
                        if (enableCrossSession == 1) {
                            it.setStrategy(Strategy.OPEN)
                        } else {
                            it.setStrategy(Strategy.GOOGLE_RECOMMEND)
                        }
                    } catch (e: Throwable) {
                    }
                    if (clientSessionCache != null) {
                        it.setPersistentCache(clientSessionCache)
                    }
                }
            }
        }
    }

}
