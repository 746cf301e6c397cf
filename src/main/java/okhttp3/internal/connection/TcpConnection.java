/*
 * Opens the transport for one route: connectSocket creates and connects the plain socket, then
 * connectTls can wrap it in TLS on top of that already connected raw socket. Both steps fill
 * shared fields (raw socket, TLS socket, Okio source/sink, handshake, protocol) that callers read
 * through the getters. close releases both sockets and clears every field, so the object can be
 * connected again. Connection failures are reported to MetricsRegistry under the same event name
 * before being rethrown.
 */
package okhttp3.internal.connection;

import com.heytap.common.bean.NetworkType;
import com.heytap.okhttp.extension.util.MetricsRegistry;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Route;
import okhttp3.internal.Util;
import okhttp3.internal.platform.Platform;
import okhttp3.internal.tls.OkHostnameVerifier;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import renlevio.DualNetworkManager;

public class TcpConnection {
    /**
     * Message text of the NullPointerException that is turned into an IOException while opening
     * the socket streams.
     */
    private static final String NPE_THROW_WITH_NULL = "throw with null exception";
    private Handshake handshake;
    private Protocol protocol;
    private Socket rawSocket;
    private BufferedSink sink;
    private Socket socket;
    private BufferedSource source;

    /**
     * Both sockets are closed quietly, so a close failure never prevents the fields from being
     * reset.
     */
    public void close() {
        Util.closeQuietly(this.socket);
        Util.closeQuietly(this.rawSocket);
        this.socket = null;
        this.rawSocket = null;
        this.handshake = null;
        this.source = null;
        this.sink = null;
    }

    /**
     * The read timeout is applied before connecting, and the connect timeout is handed to the
     * platform connect call.
     */
    public void connectSocket(Route route, int connectTimeout, int readTimeout, Call call) throws IOException {
        Proxy proxy = route.proxy();
        Address address = route.address();
        // Direct and HTTP-proxy routes use the address's socket factory; any other proxy type,
        // such as SOCKS, gets a Socket built around the proxy itself.
        this.rawSocket = (proxy.type() == Proxy.Type.DIRECT || proxy.type() == Proxy.Type.HTTP) ? address.socketFactory().createSocket() : new Socket(proxy);
        // Bind the raw socket to the requested network, if one is set.
        if (NetworkType.DEFAULT != address.network) {
            // The Address is mutated: its network becomes whatever bindSocket reports, or DEFAULT
            // when no DualNetworkManager exists, so later connections on this address see the
            // result of this binding.
            DualNetworkManager dualNetworkManagerGetInstanceOrNull = DualNetworkManager.getInstanceOrNull();
            NetworkType networkTypeBindSocket = dualNetworkManagerGetInstanceOrNull != null ? dualNetworkManagerGetInstanceOrNull.bindSocket(this.rawSocket, address.network) : NetworkType.DEFAULT;
            address.network = networkTypeBindSocket;
        }
        this.rawSocket.setSoTimeout(readTimeout);
        try {
            Platform.get().connectSocket(this.rawSocket, route.socketAddress(), connectTimeout);
            try {
                this.source = Okio.buffer(Okio.source(this.rawSocket));
                this.sink = Okio.buffer(Okio.sink(this.rawSocket));
            } catch (NullPointerException e) {
                // Only the matching NullPointerException is recorded and rethrown as IOException.
                if (NPE_THROW_WITH_NULL.equals(e.getMessage())) {
                    MetricsRegistry.recordEvent(call, "CONNECT_SOCKET_END", e);
                    throw new IOException(e);
                }
            }
        } catch (ConnectException e) {
            // The failure is rewrapped with the target address in the message while keeping the
            // original exception as the cause.
            ConnectException connectException = new ConnectException("Failed to connect to " + route.socketAddress());
            connectException.initCause(e);
            MetricsRegistry.recordEvent(call, "CONNECT_SOCKET_END", connectException);
            throw connectException;
        }
    }

    /**
     * Requires connectSocket to have succeeded, since the TLS socket is layered over rawSocket. On
     * success, socket, source, sink, handshake and protocol all refer to the TLS session.
     */
    public void connectTls(Route route, ConnectionSpecSelector selector) throws IOException {
        Address address = route.address();
        SSLSocketFactory sslSocketFactory = address.sslSocketFactory();
        SSLSocket sslSocket = null;
        try {
            try {
                String host = address.url().host();
                // When the URL host is an IP address, use the configured domain name instead.
                if (Util.verifyAsIpAddress(host) && !Util.isEmpty(address.domainName())) {
                    host = address.domainName();
                }
                // Passing true for autoClose means closing the TLS socket also closes the
                // underlying raw socket.
                sslSocket = (SSLSocket) sslSocketFactory.createSocket(this.rawSocket, host, address.url().port(), true);
                // The selector chooses the TLS versions and cipher suites for this attempt; ALPN
                // and SNI are configured only when that spec allows TLS extensions.
                ConnectionSpec connectionSpec = selector.configureSecureSocket(sslSocket);
                if (connectionSpec.supportsTlsExtensions()) {
                    Platform.get().configureTlsExtensions(sslSocket, host, address.protocols());
                }
                // The handshake runs before any check, so hostname verification and pinning
                // inspect the certificates the server actually presented.
                sslSocket.startHandshake();
                SSLSession sslSession = sslSocket.getSession();
                Handshake unverifiedHandshake = Handshake.get(sslSession);
                // Verification uses the possibly substituted domain name, while the error messages
                // report the original URL host.
                if (!address.hostnameVerifier().verify(host, sslSession)) {
                    List<Certificate> peerCertificates = unverifiedHandshake.peerCertificates();
                    // With at least one certificate, the first is treated as the leaf and its pin,
                    // DN and subject alternative names are included in the message.
                    if (!peerCertificates.isEmpty()) {
                        X509Certificate certificate = (X509Certificate) peerCertificates.get(0);
                        throw new SSLPeerUnverifiedException("Hostname " + address.url().host()
                                + " not verified:\n    certificate: " + CertificatePinner.pin(certificate)
                                + "\n    DN: " + certificate.getSubjectDN().getName() + "\n    subjectAltNames: "
                                + OkHostnameVerifier.allSubjectAltNames(certificate));
                    }
                    throw new SSLPeerUnverifiedException("Hostname " + address.url().host()
                            + " not verified (no certificates)");
                }
                // Pinning is checked against the URL host, not the substituted domain name.
                address.certificatePinner().check(address.url().host(), unverifiedHandshake.peerCertificates());
                String selectedProtocol = null;
                if (connectionSpec.supportsTlsExtensions()) {
                    selectedProtocol = Platform.get().getSelectedProtocol(sslSocket);
                }
                this.socket = sslSocket;
                this.source = Okio.buffer(Okio.source(sslSocket));
                this.sink = Okio.buffer(Okio.sink(this.socket));
                this.handshake = unverifiedHandshake;
                // When ALPN selected no protocol or extensions are unsupported, HTTP/1.1 is
                // assumed.
                this.protocol = selectedProtocol != null ? Protocol.get(selectedProtocol) : Protocol.HTTP_1_1;
            } catch (AssertionError e) {
                // Only the Android getsockname assertion is converted to an IOException; any other
                // AssertionError propagates unchanged.
                if (Util.isAndroidGetsocknameError(e)) {
                    throw new IOException(e);
                }
                throw e;
            }
        } catch (Throwable e) {
            // Any failure gives the platform its after-handshake cleanup and then closes the TLS
            // socket, which closes the raw socket too.
            if (sslSocket != null) {
                Platform.get().afterHandshake(sslSocket);
            }
            Util.closeQuietly(sslSocket);
            throw e;
        }
        // The success path also runs the platform's after-handshake cleanup.
        Platform.get().afterHandshake(sslSocket);
    }

    public Handshake getHandshake() {
        return this.handshake;
    }

    public Protocol getProtocol() {
        return this.protocol;
    }

    public Socket getRawSocket() {
        return this.rawSocket;
    }

    public BufferedSink getSink() {
        return this.sink;
    }

    public Socket getSocket() {
        return this.socket;
    }

    public BufferedSource getSource() {
        return this.source;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }
}
