/*
 * Adapts a QUIC connection to OkHttp's RealConnection so the pool and codecs can treat it as one
 * multiplexed connection. connect reports events, then startHttp3 builds the peer address, runs
 * the QUIC connect and starts a thread that runs the connection, closes it, marks it closed and
 * returns it to the pool through connectionFree. Http3Codec, created by newCodec, opens each
 * request stream through newStream on the same shared Connection. The closed flag, set by cancel
 * or by that thread, makes isEligible and isHealthy reject the connection.
 */
package okhttp3.internal.http3

import cache.Logger2 as Logger
import com.heytap.common.util.IpUtil
import com.heytap.common.util.StringUtil
import com.heytap.nearx.net.quiche.Config
import com.heytap.nearx.net.quiche.Connection
import com.heytap.okhttp.extension.DnsStub
import com.heytap.okhttp.extension.util.setConnectIp
import java.io.IOException
import java.net.Socket
import quic.QuicConfig
import okhttp3.Address
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Route
import okhttp3.internal.connection.RealConnection
import okhttp3.internal.connection.StreamAllocation
import okhttp3.internal.http.HttpCodec
import okhttp3.internal.http2.Header
import okhttp3.internal.platform.Platform

internal class Http3RealConnection(
    private val connectionPool: Http3ConnectionPool,
    private val logger: Logger,
    private val route: Route,
    private val quicConfig: QuicConfig
) : RealConnection(null, route) {

    /**
     * Set once the connection has been cancelled or its QUIC connection has closed.
     */
    private var closed = false

    /**
     * Built in init from quicConfig and closed in startHttp3 once connect returns or throws.
     */
    private val config = Config()

    private val realConnection: Connection

    init {
        val maxIdleTimeout = quicConfig.maxIdleTimeout()
        // Only a positive timeout is applied; zero or negative keeps the Config default.
        if (maxIdleTimeout > 0) {
            config.setMaxIdleTimeout(maxIdleTimeout)
        }
        config.enableVerifyPeer(quicConfig.verifyPeer())
        realConnection = Connection(config)
    }

    private fun startHttp3(
        connectTimeoutMillis: Int,
        readTimeoutMillis: Int,
        writeTimeoutMillis: Int,
        pingInterval: Int
    ) {
        val address = route.socketAddress().address.hostAddress
        val conAddress = if (IpUtil.isIpv4(address)) {
            "$address:${route.address().url().port()}"
        } else {
            "[$address]:${route.address().url().port()}"
        }

        try {
            // The route's IP is dialled, while the URL host is passed separately.
            realConnection.connect(conAddress, route.address().url().host(), quicConfig.handshakeTimeout(), connectTimeoutMillis)
        } catch (e: IOException) {
            // Both objects are closed before rethrowing, so connect's catch block only has to
            // report the failure.
            config.close()
            realConnection.close()
            throw e
        }
        config.close()

        // Runs the connection until it ends, then closes it and frees it in the pool.
        val t = Thread(
            Runnable {
                realConnection.start()
                realConnection.close()
                // closed is set before connectionFree, so the pool already sees this connection as
                // unhealthy and ineligible.
                closed = true
                connectionPool.connectionFree(this)
            }
        )
        t.start()
    }

    override fun cancel() {
        // Only sets the flag and does not close realConnection here; the connection simply stops
        // being offered for new exchanges.
        closed = true
    }

    override fun connect(
        connectTimeoutMillis: Int,
        readTimeoutMillis: Int,
        writeTimeoutMillis: Int,
        pingIntervalMillis: Int,
        connectionRetryEnabled: Boolean,
        call: Call,
        eventListener: EventListener
    ) {
        try {
            eventListener.connectStart(call, route.socketAddress(), route.proxy())
            eventListener.secureConnectStart(call)
            startHttp3(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis, pingIntervalMillis)
            eventListener.secureConnectEnd(call, null)
            eventListener.connectEnd(call, route.socketAddress(), route.proxy(), Protocol.QUIC)
        } catch (e: IOException) {
            logger.error("TapHttp", "Http3 connect failed: $e")
            // Records the route's IP on the call so the failed address can be reported.
            call.setConnectIp(
                StringUtil.nonNull(
                    route().socketAddress()
                        .address?.hostAddress
                )
            )
            eventListener.connectFailed(call, route.socketAddress(), route.proxy(), Protocol.QUIC, e)
            throw QuicIOException(e)
        } finally {
            // Runs on both success and failure, so a DnsStub always receives the connResult of
            // this attempt.
            val dns = route.address().dns()
            if (dns is DnsStub) {
                dns.reportConnResult(route, connResult)
            }
        }
    }

    override fun handshake(): Handshake? {
        // There is no TLS socket here, so no Handshake is exposed.
        return null
    }

    override fun isEligible(address: Address, route: Route?): Boolean {
        if (noNewStreams || closed) {
            return false
        }
        // Only the host and port are compared, against this connection's own route. The other
        // address fields are not checked here.
        if (address.url().host() == route()?.address()?.url()?.host() &&
            address.url().port() == route()?.address()?.url()?.port()) {
            return true
        }
        return false
    }

    override fun isHealthy(doExtensiveChecks: Boolean): Boolean {
        // doExtensiveChecks is ignored; health depends only on the closed flag.
        return !closed
    }

    override fun isMultiplexed(): Boolean {
        return true
    }

    override fun newCodec(client: OkHttpClient, chain: Interceptor.Chain, streamAllocation: StreamAllocation): HttpCodec {
        // Precondition: the allocation must be an Http3StreamAllocation, or the cast throws
        // ClassCastException.
        return Http3Codec(client, chain, streamAllocation as Http3StreamAllocation, this, logger)
    }

    @Throws(QuicIOException::class)
    fun newStream(
        requestHeaders: List<Header>,
        hasBody: Boolean,
        readTimeoutMillis:Int,
        writeTimeoutMillis:Int
    ): Http3Stream {
        try {
            // Every stream shares realConnection, which is why isMultiplexed returns true.
            return Http3Stream(realConnection, requestHeaders, !hasBody,
                logger, readTimeoutMillis, writeTimeoutMillis)
        } catch (e: IOException) {
            logger.error("TapHttp", "Http3 new stream failed: $e")
            throw QuicIOException(e)
        }
    }

    override fun protocol(): Protocol {
        return Protocol.QUIC
    }

    override fun route(): Route {
        return route
    }

    override fun socket(): Socket? {
        return null
    }

    fun rttCost(): Long {
        // Returns 0 when no stats are available, and also when reading rtt throws IOException,
        // after logging a warning.
        if (realConnection?.stats() == null) {
            return 0
        }
        try {
            return realConnection.stats().rtt.toLong()
        } catch (e: IOException) {
            Platform.get().log(Platform.WARN, "failed to get rtt", e)
        }
        return 0
    }

    override fun supportsUrl(url: HttpUrl): Boolean {
        // Only https URLs on the route's port match; the host is not compared here, unlike
        // isEligible.
        if (!url.isHttps) return false
        return url.port() == route.address().url().port()
    }

    override fun toString(): String {
        return "Connection{ protocol=${protocol()}}"
    }
}
