/*
 * Calls the static install(SSLSessionCache, SSLContext) on android.net.SSLSessionCache through
 * reflection. Any failure, such as a missing method, denied access or an error inside the call, is
 * logged and swallowed, so the caller carries on without the cache.
 */
package app.network4;

import android.net.SSLSessionCache;

import app.log3.Logger2;

import javax.net.ssl.SSLContext;

/**
 * 通过反射安装 SSLSessionCache
 *
 */
public class SslSessionCacheCompat {
    public static final String TAG = "SSLSessionCacheCompat";

    public static void installSessionCache(SSLSessionCache cache, SSLContext context) {
        try {
            Class.forName("android.net.SSLSessionCache").
                    getMethod("install", SSLSessionCache.class, SSLContext.class).
                    invoke(null, cache, context);
        } catch (Exception e) {
            Logger2.errorWithTagPlain(TAG, "install exception : " + e.getMessage());
        }
    }
}
