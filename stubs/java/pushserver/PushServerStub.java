// Stand-in for the push server behind the long connections, which can't be had. It listens on
// loopback and speaks the client's own wire format: MQTT frames with protobuf payloads for the
// connect2 client (Protocol.MQTT), and the OMTT frames of the WelsaRia client (Protocol.OMTT),
// whose AES key it unwraps with the private half of src/main/assets/public_key.pem.
package pushserver;

import com.heytap.codec.omtt.MqttConnAckPayload;
import com.heytap.codec.omtt.MqttConnAckVariableHeader;
import com.heytap.codec.omtt.MqttConnectMessage2;
import com.heytap.codec.omtt.MqttPubAckMessage2;
import com.heytap.codec.omtt.MqttPubAckPayload2;
import com.heytap.codec.omtt.MqttPubAckVariableHeader2;
import com.heytap.codec.omtt.MqttPublishVariableHeader2;
import com.heytap.push.codec.mqtt.MqttConnAckMessage;
import com.heytap.push.codec.mqtt.MqttFixedHeader;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;
import com.heytap.push.codec.mqtt.MqttPubAckMessage;
import com.heytap.push.codec.mqtt.MqttPubAckVariableHeader;
import com.heytap.push.codec.mqtt.MqttPublishMessage;
import com.heytap.push.codec.mqtt.MqttPublishVariableHeader;
import com.heytap.push.codec.mqtt.MqttQoS;

import java.io.Closeable;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

/**
 * Start it with start(), which returns the loopback port, and point the client's server setting
 * at 127.0.0.1 and that port. It answers CONNECT with an accepting CONNACK, each PINGREQ with a
 * PINGRESP and each PUBLISH with a PUBACK; deliver() sends a message down to the connected client.
 * Every frame the client sends is kept in received, in order.
 */
public final class PushServerStub implements Closeable {

    public enum Protocol { MQTT, OMTT }

    public static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDMV5Mo414RILg3bzDh9U15SCyBQ30Ad7JfTLDxMQS5jEstRiIYeCexLfdbCXXrwIGCA0p9aczkEMSXzDG5na2UMzIQT05BYKlQBTQ7YwCVkPY5WplESD0ElmMzcttx20S8SLQIjIp7orMTKSJq5SdO8otX0weEz6nbgZggH14o81XzT39XbCdVAsYqMz1tfA2Xm9I1V3Hc42Bo9BTkMwd9jJ5d9M9PoMwQ9sGfkt4ZHnCELc2Q1eCQQGsoIStOAEUCC9L5G5pK2lVxYrptQhCKIzMGL08rmeWfPWcssrlfCLV82FyILBjZlRV5fYHPkI82H2pjKe2D7/Y2wnsFjBwNAgMBAAECggEAA+7tnLxfq6m7EgoYYUkVADAk9yoC5nbnXpE92K6uXhn2unzenCT38p+lYsG4XNzcQVHp5acbNAqklh1umZmQ5Ujk/k5gfb6sE6e9/SSnNrnPG4SEbb2MOyHf7/YWhkcHuC4YFRALfFzB4K0Khg86JfliOEMOIn7S0LBaasffyp73nXKRvBIaP8aeB95WTfInQjCxHtYUvwqrKayejfNJkMsE3vxGEEYHHcqgEBILQcEREKF+EP/kPc8xH5UwtbeiyZgrPOo+NAJ64YV15fVzgzTBsd0sieJY/boexKejDVioiGy/9p+XtMOYcz3J0CED2aOBNAe2KRkVIdNiyl2XiwKBgQD/Ksz3luQBGR7oLJl99558w1sOmjOnJl933aN8nzlLcx9FK9ci3PlOEGV/M9NBDuXiXzUdbBh3g0ClT3pGQw7TcQbab4O8LlHxlzadN1zFyxOlK0Awo3tMmku9JXpN3BmQyxh0KddFZ2YLvIcm4C2gvbdV4mjqNwZUpDVCAhhWVwKBgQDNAk7yxVVz4Wi53xYCXvFPajsE1+CascN8g6XHvdquu3gSERwkRS3BNa/UmCtN7+Ac+ByRMqY6Ieosk31V5GrL7SjsjCI+dA+qxu0ErAiBtZHbc97nhmrtBLfuQmUF8mcz5b6cf0vudxgqI5kYsbrORjXI50CeezvFtpGP61O6OwKBgBEJspX1pVPNcZrfH4ChwBtkj/fxo/FNRqKiUgBIQXMgRL5BpyPUzXDA94X+1+RIMmFjKhDE3v1b7j0biXaXk63apjJ/r7QpA5+2ERd+UtuCK9Wjha25vMnoo5YFop0ATVS1uvRGtvETbmTqObwGzAUnpc4+R/MbqXiNXmEB8s4RAoGARBfoMSrqXzsXleVLYi426LHYOJubtsYksE7p2ZZt9GvATf/w4Ps5X1t9s5d3isOKJRUkJ/Yy0ExDg9rZXpYoAuQbG7bQCP5z1b2NLGgXyz2L3OB3wV8cVO2kSjczZu5E6S/+R+zgQ6y7EgQQ7eraqXkYlEp7ZCh6iglCABOiE9ECgYEAlEta5CBhAxLI3aLNj9O0AYhnZ7i2jwZDlOeL8qXHIfxbiYl0fYFn36IVmAdhJc2R9moWE64X5Un04mhcv1f9eaxFuNizmwwuRzPw2pXEekqfXwHg+K2KDXHak1/jkN8xZ7Tx7vQgprExGyqqeXhGx0s3mwaOmWN2NpedkMPjyFs=";

    public final Protocol protocol;
    public final LinkedBlockingQueue<Object> received = new LinkedBlockingQueue<>();
    public final NioEventLoopGroup group = new NioEventLoopGroup(1);
    public volatile Channel client;
    public volatile SecretKey clientKey;
    public Channel server;

    /**
     * The public half of the server key, as src/main/assets/public_key.pem holds it.
     */
    public static java.security.PublicKey publicKey() throws Exception {
        java.security.interfaces.RSAPrivateCrtKey key = (java.security.interfaces.RSAPrivateCrtKey) privateKey();
        return KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
    }

    public static PrivateKey privateKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
    }

    public PushServerStub(Protocol protocol) {
        this.protocol = protocol;
    }

    public int start() throws InterruptedException {
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        if (protocol == Protocol.MQTT) {
                            ch.pipeline().addLast(new com.heytap.push.codec.mqtt.MqttDecoder(1024 * 1024),
                                    com.heytap.push.codec.mqtt.MqttEncoder.INSTANCE, new MqttHandler());
                        } else {
                            ch.pipeline().addLast(new com.heytap.codec.omtt.MqttDecoder(1024 * 1024),
                                    com.heytap.codec.omtt.MqttEncoder.INSTANCE, new OmttHandler());
                        }
                    }
                }).bind(new InetSocketAddress("127.0.0.1", 0)).sync().channel();
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    /**
     * The next frame the client sent, waiting up to the given seconds; null if none came.
     */
    public Object next(long seconds) throws InterruptedException {
        return received.poll(seconds, TimeUnit.SECONDS);
    }

    /**
     * MQTT: a PUBLISH of the payload, as the client's cipher already wraps it, on the channel.
     */
    public void deliver(short channelId, short messageType, byte[] payload) {
        client.writeAndFlush(new MqttPublishMessage(new MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_LEAST_ONCE, false, 0),
                new MqttPublishVariableHeader(messageType, channelId), Unpooled.wrappedBuffer(payload)));
    }

    /**
     * OMTT: a PUBLISH of the plain payload, encrypted with the AES key this client connected with.
     */
    public void deliver(byte businessType, byte messageType, long packetId, byte[] plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        new java.security.SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, clientKey, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain);
        client.writeAndFlush(new com.heytap.codec.omtt.MqttPublishMessage(
                new MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_MOST_ONCE, false, 0),
                new MqttPublishVariableHeader2(businessType, messageType, packetId), Unpooled.wrappedBuffer(iv, body)));
    }

    @Override
    public void close() {
        if (server != null) {
            server.close().syncUninterruptibly();
        }
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    public final class MqttHandler extends SimpleChannelInboundHandler<MqttMessage> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, MqttMessage msg) {
            // The client is known before its CONNECT is reported, so that a reader of received can use it.
            if (msg.decoderResult().isSuccess() && msg.fixedHeader().messageType() == MqttMessageType.CONNECT) {
                client = ctx.channel();
            }
            received.add(msg);
            if (!msg.decoderResult().isSuccess()) {
                ctx.close();
                return;
            }
            switch (msg.fixedHeader().messageType()) {
                case CONNECT:
                    ctx.writeAndFlush(new MqttConnAckMessage(new MqttFixedHeader(MqttMessageType.CONNACK, false, MqttQoS.AT_MOST_ONCE, false, 0),
                            new com.heytap.push.codec.mqtt.MqttConnAckVariableHeader(com.heytap.push.codec.mqtt.MqttConnectReturnCode.CONNECTION_ACCEPTED, true)));
                    break;
                case PINGREQ:
                    ctx.writeAndFlush(new MqttMessage(new MqttFixedHeader(MqttMessageType.PINGRESP, false, MqttQoS.AT_MOST_ONCE, false, 0)));
                    break;
                case PUBLISH:
                    MqttPublishVariableHeader header = ((MqttPublishMessage) msg).variableHeader();
                    ctx.writeAndFlush(new MqttPubAckMessage(new MqttFixedHeader(MqttMessageType.PUBACK, false, MqttQoS.AT_MOST_ONCE, false, 0),
                            new MqttPubAckVariableHeader(header.channelId, header.messageType)));
                    break;
                case DISCONNECT:
                    ctx.close();
                    break;
                default:
                    break;
            }
        }
    }

    public final class OmttHandler extends SimpleChannelInboundHandler<MqttMessage> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, MqttMessage msg) throws Exception {
            received.add(msg);
            if (!msg.decoderResult().isSuccess()) {
                ctx.close();
                return;
            }
            switch (msg.fixedHeader().messageType) {
                case CONNECT:
                    byte[] wrapped = ((MqttConnectMessage2) msg).payload().symmetricKey;
                    if (wrapped != null && wrapped.length > 0) {
                        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                        rsa.init(Cipher.DECRYPT_MODE, privateKey());
                        clientKey = new SecretKeySpec(rsa.doFinal(wrapped), "AES");
                    }
                    client = ctx.channel();
                    ctx.writeAndFlush(new MqttMessage(new MqttFixedHeader(MqttMessageType.CONNACK, false, MqttQoS.AT_MOST_ONCE, false, 0),
                            new MqttConnAckVariableHeader(com.heytap.codec.omtt.MqttConnectReturnCode.CONNECTION_ACCEPTED),
                            new MqttConnAckPayload("", new ArrayList<>())));
                    break;
                case PINGREQ:
                    ctx.writeAndFlush(new MqttMessage(new MqttFixedHeader(MqttMessageType.PINGRESP, false, MqttQoS.AT_MOST_ONCE, false, 0)));
                    break;
                case PUBLISH:
                    MqttPublishVariableHeader2 header = (MqttPublishVariableHeader2) msg.variableHeader();
                    ctx.writeAndFlush(new MqttPubAckMessage2(new MqttFixedHeader(MqttMessageType.PUBACK, false, MqttQoS.AT_MOST_ONCE, false, 0),
                            new MqttPubAckVariableHeader2(header.businessType, header.messageType, header.packetId), new MqttPubAckPayload2(null)));
                    break;
                case DISCONNECT:
                    ctx.close();
                    break;
                default:
                    break;
            }
        }
    }
}
