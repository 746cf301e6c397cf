/*
 * Builds TLS socket factories whose client session context has a fixed cache size, a caller-given
 * timeout and, optionally, a persistent Android session cache. It also supplies the platform's
 * default X.509 trust manager for use in those factories.
 */
package app.network4;

import android.net.SSLSessionCache;

import app.log3.Logger2;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 创建带会话缓存的 SSLSocketFactory
 *
 */
public class SslSocketFactoryUtil {

    public static final String TAG = "NetonSslSocketFactory";
    /**
     * Maximum number of client TLS sessions kept for resumption.
     */
    public static final int SESSION_CACHE_SIZE = 800;

    /**
     * 创建NetonSslSocketFactory
     *
     * @return NetonSslSocketFactory
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException
     * @throws KeyManagementException   KeyManagementException
     */
    public static SSLSocketFactory createSocketFactory(TrustManager trustManager,
                                                       SSLSessionCache sslSessionCache, int sessionTimeout)
            throws KeyManagementException, NoSuchAlgorithmException {

        // Null key managers mean no client certificate is offered. A null SecureRandom selects the
        // default source.
        SSLContext sSLContext = SSLContext.getInstance("TLS");
        sSLContext.init(null, new TrustManager[]{ trustManager }, null);
        sSLContext.getClientSessionContext().setSessionCacheSize(SESSION_CACHE_SIZE);
        // The timeout is in seconds, as SSLSessionContext defines it, and 0 means no limit. The
        // cache size and timeout are set before the factory is created.
        sSLContext.getClientSessionContext().setSessionTimeout(sessionTimeout);

        // The persistent cache is optional; when it is null, sessions are cached only in memory.
        if (sslSessionCache != null) {
            try {
                SslSessionCacheCompat.installSessionCache(sslSessionCache, sSLContext);
            } catch (Exception e) {
                Logger2.errorWithTagPlain(TAG,
                        "createNetonSslSocketFactory exception : " + e.getMessage());
            }
        }
        return sSLContext.getSocketFactory();
    }

    /**
     * @return system default trust manager
     */
    public static X509TrustManager getSystemTrustManager() {
        // Initializing with a null KeyStore loads the platform's default trust store. Exactly one
        // trust manager, of type X509TrustManager, is accepted; anything else throws
        // IllegalStateException. A GeneralSecurityException is turned into an AssertionError, so
        // callers see only unchecked failures.
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                String message = "Unexpected default trust managers:" + Arrays.toString(trustManagers);
                Logger2.errorWithTagPlain(TAG, message);
                throw new IllegalStateException(message);
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            Logger2.errorWithTagPlain(TAG,
                    "systemDefaultTrustManager exception : " + e.getMessage());
            throw new AssertionError();
        }
    }
}
