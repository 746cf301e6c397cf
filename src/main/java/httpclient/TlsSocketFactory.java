/*
 * Builds a TLS context whose null init arguments select the platform's default key managers, trust
 * managers and random source. It then derives socket factories whose client sessions expire after
 * the given number of seconds and, when a cache is passed, are kept in the platform's
 * SSLSessionCache.
 */
package httpclient;

import android.net.SSLSessionCache;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import app.network4.SslSessionCacheCompat;

/**
 * TLS sockets whose sessions the platform's SSLSessionCache keeps for reuse.
 */
final class TlsSocketFactory {
    private TlsSocketFactory() {
    }

    static SSLContext createSslContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        return context;
    }

    static SSLSocketFactory createSocketFactory(SSLContext context, SSLSessionCache sessionCache, int sessionTimeoutSeconds) {
        // The timeout is set on the context, so every factory taken from the same context gets the
        // last timeout set.
        context.getClientSessionContext().setSessionTimeout(sessionTimeoutSeconds);
        if (sessionCache != null) {
            SslSessionCacheCompat.installSessionCache(sessionCache, context);
        }
        return context.getSocketFactory();
    }
}
