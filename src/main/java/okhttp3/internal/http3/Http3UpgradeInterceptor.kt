/*
 * Lets each request proceed, then passes its host and alt-svc header to Http3Upgrade whenever the
 * response did not arrive over HTTP/3.
 */
package okhttp3.internal.http3

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response

class Http3UpgradeInterceptor(client: OkHttpClient) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val host = chain.request().url().host()
        val response = chain.proceed(chain.request())
        if (host != null && response.protocol() != Protocol.HTTP_3) {
            // An absent alt-svc header reaches upgrade as null.
            Http3Upgrade.upgrade(host, response.header("alt-svc"))
        }
        return response
    }
}
