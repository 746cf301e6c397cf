package com.heytap.codec.omtt;

import static com.heytap.push.codec.mqtt.MqttCodecTest.header;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.heytap.onepush.connect.tools.CryptoUtils;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import pushserver.PushServerStub;

public class OmttCodecTest {

    /**
     * The WelsaRia client's framing and keys against the server stand-in: connect with the AES key
     * wrapped by the server's public key, a heartbeat, then a message the server encrypts.
     */
    @Test
    public void connectPingAndDeliverThroughServer() throws Exception {
        SecretKey aesKey = CryptoUtils.generateAesKey();
        byte[] wrapped = CryptoUtils.rsaEncryptKey(aesKey, PushServerStub.publicKey());
        LinkedBlockingQueue<MqttMessage> in = new LinkedBlockingQueue<>();
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        try (PushServerStub server = new PushServerStub(PushServerStub.Protocol.OMTT)) {
            int port = server.start();
            Channel ch = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel c) {
                    c.pipeline().addLast(new MqttDecoder(1024 * 1024), MqttEncoder.INSTANCE, new SimpleChannelInboundHandler<MqttMessage>() {
                        @Override
                        protected void channelRead0(ChannelHandlerContext ctx, MqttMessage msg) {
                            in.add(msg);
                        }
                    });
                }
            }).connect("127.0.0.1", port).sync().channel();

            ch.writeAndFlush(new MqttConnectMessage2(header(MqttMessageType.CONNECT),
                    new MqttConnectVariableHeader2("OMTT", 1, true, false, true, false, false, 270, 1),
                    new MqttConnectPayload2("device".getBytes(), wrapped, null, null, 42L, null, null)));
            MqttMessage ack = in.poll(60, TimeUnit.SECONDS);
            assertEquals(MqttMessageType.CONNACK, ack.fixedHeader().messageType);
            assertEquals(MqttConnectReturnCode.CONNECTION_ACCEPTED, ((MqttConnAckVariableHeader) ack.variableHeader()).connectReturnCode);
            assertEquals("", ((MqttConnAckPayload) ack.payload()).value);
            MqttConnectMessage2 connect = (MqttConnectMessage2) server.next(60);
            assertEquals(42L, connect.payload().maxSeqId);
            assertArrayEquals("device".getBytes(), connect.payload().deviceId);

            ch.writeAndFlush(new MqttMessage(header(MqttMessageType.PINGREQ), null, null));
            assertEquals(MqttMessageType.PINGRESP, in.poll(60, TimeUnit.SECONDS).fixedHeader().messageType);

            server.deliver((byte) 1, (byte) 3, 7L, "hello".getBytes(StandardCharsets.UTF_8));
            MqttMessage push = in.poll(60, TimeUnit.SECONDS);
            MqttPublishVariableHeader2 header = (MqttPublishVariableHeader2) push.variableHeader();
            assertEquals(7L, header.packetId);
            assertEquals(3, header.messageType);
            ByteBuf body = (ByteBuf) push.payload();
            byte[] bytes = new byte[body.readableBytes()];
            body.readBytes(bytes);
            assertEquals("hello", new String(CryptoUtils.aesDecrypt(bytes, aesKey), StandardCharsets.UTF_8));
            ch.close().sync();
        } finally {
            group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void partialFrameWaitsAndPayloadFlagsDecideFields() {
        EmbeddedChannel channel = new EmbeddedChannel(new MqttDecoder(1024));
        ByteBuf frame = MqttEncoder.doEncode(channel.alloc(), new MqttConnectMessage2(header(MqttMessageType.CONNECT),
                new MqttConnectVariableHeader2("OMTT", 1, false, true, false, false, true, 60, 1),
                new MqttConnectPayload2("id".getBytes(), null, "k".getBytes(), "s".getBytes(), 9L, null, "u1".getBytes())));
        channel.writeInbound(frame.readRetainedSlice(3));
        assertNull(channel.readInbound());
        channel.writeInbound(frame);
        MqttConnectMessage2 msg = channel.readInbound();
        assertArrayEquals("k".getBytes(), msg.payload().apiKey);
        assertArrayEquals("u1".getBytes(), msg.payload().unitId);
        assertNull(msg.payload().symmetricKey);
        assertEquals(0L, msg.payload().maxSeqId);
    }

    @Test
    public void anEncodedPublishReleasesItsPayload() {
        EmbeddedChannel channel = new EmbeddedChannel(MqttEncoder.INSTANCE);
        ByteBuf payload = Unpooled.wrappedBuffer("up".getBytes(StandardCharsets.UTF_8));
        channel.writeOutbound(new MqttPublishMessage(header(MqttMessageType.PUBLISH),
                new MqttPublishVariableHeader2((byte) 1, (byte) 2, 3L), payload));
        ByteBuf frame = channel.readOutbound();
        // Type and length bytes, business and message type, packet id, then the payload.
        assertEquals(1 + 1 + 2 + 8 + 2, frame.readableBytes());
        assertEquals(0, payload.refCnt());
    }

    @Test
    public void badFramesFailTheDecoderResult() {
        EmbeddedChannel tooLong = new EmbeddedChannel(new MqttDecoder(4));
        tooLong.writeInbound(Unpooled.wrappedBuffer(new byte[]{0x30, 5, 0, 0, 0, 0, 0}));
        MqttMessage failed = tooLong.readInbound();
        assertFalse(failed.decoderResult().isSuccess());

        EmbeddedChannel unknownType = new EmbeddedChannel(new MqttDecoder(64));
        unknownType.writeInbound(Unpooled.wrappedBuffer(new byte[]{0x70, 0}));
        assertFalse(((MqttMessage) unknownType.readInbound()).decoderResult().isSuccess());

        // A return code this client does not know decodes to none, which ConnectHandler reports
        // as a failed connect.
        EmbeddedChannel connAck = new EmbeddedChannel(new MqttDecoder(64));
        connAck.writeInbound(Unpooled.wrappedBuffer(new byte[]{0x20, 1, 99}));
        MqttMessage ack = connAck.readInbound();
        assertTrue(ack.decoderResult().isSuccess());
        assertNull(((MqttConnAckVariableHeader) ack.variableHeader()).connectReturnCode);
        assertNull(ack.payload());
    }
}
