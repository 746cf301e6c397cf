/*
 * Wraps a native QUIC connection handle opened by connect, which dials the route's resolved IP and
 * records the request's zero-RTT flag and a stream limit. newStream opens a native stream and
 * wraps it in an Http3Stream that carries the chain's read and write timeouts. It also registers a
 * destructor for the native stream against that wrapper. Both connect and newStream turn native
 * QUIC failures into okhttp exceptions: a shutdown stays a shutdown, a reset becomes a refused
 * stream, and timeout, protocol or socket errors become a retryable QUIC timeout.
 */
package okhttp3.internal.http3

import com.heytap.common.util.IpAddressUtil
import com.heytap.nearx.net.quic.Destructor
import com.heytap.nearx.net.quic.QuicConnectionShutdownException
import com.heytap.nearx.net.quic.QuicHelper
import com.heytap.nearx.net.quic.QuicProtocolException
import com.heytap.nearx.net.quic.QuicSocketException
import com.heytap.nearx.net.quic.QuicSocketTimeoutException
import com.heytap.nearx.net.quic.QuicStreamResetException
import com.heytap.nearx.net.quic.RustObject
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Route
import okhttp3.internal.http2.ConnectionShutdownException
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.StreamResetException

/**
 * connection is the native handle given to every QuicHelper call and returned as-is by
 * getConnectId.
 */
class Http3Connection private constructor(@RustObject private val connection: Long) {
    /**
     * Stays 1 only until connect overwrites it with maxStreams.
     */
    private var maxConcurrentStreams = 1
    /**
     * Records the zero-RTT setting requested at connect time, which get0RttConfig returns;
     * checkZeroRttEnable instead asks the native connection.
     */
    private var isZeroRttConfig = false

    @Synchronized
    fun close(app: Boolean, errorCode: Long) {
    }

    @Synchronized
    fun maxCurrentStreams(): Int {
        return maxConcurrentStreams
    }

    @Synchronized
    fun cancel() {
    }

    @Throws(IOException::class)
    fun newStream(
        requestHeaders: Map<String, String>,
        outFinished: Boolean,
        chain: Interceptor.Chain
    ): Http3Stream {
        // The chain's timeouts go to the Http3Stream, while the native open itself is given the
        // fixed value 3000.
        val readTimeoutMillis = chain.readTimeoutMillis()
        val writeTimeoutMillis = chain.writeTimeoutMillis()
        try {
            val stream = QuicHelper.newStream(connection, requestHeaders, outFinished, 3000)
            val inputStream = Http3Stream(
                this,
                stream,
                outFinished,
                readTimeoutMillis,
                writeTimeoutMillis
            )
            // Ties a StreamDestructor for the native stream handle to the wrapper object.
            Destructor.register(inputStream, StreamDestructor(stream))
            return inputStream
        } catch (e: QuicConnectionShutdownException) {
            // The native shutdown exception is kept as the cause.
            throw ConnectionShutdownException().apply { initCause(e) }
        } catch (e: QuicStreamResetException) {
            // A native reset is reported as REFUSED_STREAM, and the original exception is not
            // attached as its cause.
            throw StreamResetException(ErrorCode.REFUSED_STREAM)
        } catch (e: QuicSocketTimeoutException) {
            // Timeout, protocol and socket failures all map to QuicTimeoutRetryException with
            // QUIC_TIMEOUT, keeping the native message and cause.
            throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT, e.message).apply {
                initCause(e)
            }

        } catch (e: QuicProtocolException) {
            throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT, e.message).apply {
                initCause(e)
            }

        } catch (e: QuicSocketException) {
            throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT, e.message).apply {
                initCause(e)
            }

        }
    }

    @Synchronized
    fun getQuicReportInfo(): String {
        return QuicHelper.reportInfo(connection)
    }

    @Synchronized
    fun checkZeroRttEnable(): Boolean {
        return QuicHelper.checkZeroRttEnable(connection)
    }

    @Synchronized
    fun get0RttConfig(): Boolean {
        return isZeroRttConfig
    }

    fun getConnectId(): Long {
        return connection
    }

    @Synchronized
    fun destruct() {
        // Runs the connection destructor immediately on the handle while holding the instance
        // lock.
        ConnectionDestructor(connection).run()
    }


    @Synchronized
    fun isHealthy(): Boolean {
        // Healthy means only that the native layer does not report the connection as closed.
        return !QuicHelper.isConnectionClosed(connection);
    }

    companion object {
        @Throws(IOException::class)
        @JvmStatic
        fun connect(
            chain: Interceptor.Chain,
            route: Route,
            timeout: Int,
            maxStreams: Int
        ): Http3Connection {
            val hostAddress = route.socketAddress().address.hostAddress
            var address: String
            // IPv6 addresses are wrapped in brackets before the port is appended
            address = if (IpAddressUtil.isIpv4(hostAddress))
                hostAddress + ":" + route.address().url().port()
            else
                "[$hostAddress]:" + route.address().url().port()

            // The URL host name, not the dialled IP, is sent as SNI.
            val sni = route.address().url().host()
            try {
                val isZeroRtt = chain.request().isZeroRtt
                val connection = QuicHelper.connect(address, sni, timeout, isZeroRtt)
                val h3Connection = Http3Connection(connection)
                // Both fields are set before the instance is returned, so callers never see the
                // defaults.
                h3Connection.isZeroRttConfig = isZeroRtt
                h3Connection.maxConcurrentStreams = maxStreams
                return h3Connection
            } catch (e: QuicConnectionShutdownException) {
                // Uses the same exception mapping as newStream, so connect and stream failures
                // surface alike.
                throw ConnectionShutdownException().apply { initCause(e) }

            } catch (e: QuicStreamResetException) {
                throw StreamResetException(ErrorCode.REFUSED_STREAM)
            } catch (e: QuicSocketTimeoutException) {
                throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT, e.message).apply {
                    initCause(e)
                }

            } catch (e: QuicProtocolException) {
                throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT, e.message).apply {
                    initCause(e)
                }

            } catch (e: QuicSocketException) {
                throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT, e.message).apply {
                    initCause(e)
                }

            }
        }
    }
}
