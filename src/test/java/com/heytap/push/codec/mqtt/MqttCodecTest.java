package com.heytap.push.codec.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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

public class MqttCodecTest {

    public static MqttFixedHeader header(MqttMessageType type) {
        return new MqttFixedHeader(type, false, MqttQoS.AT_MOST_ONCE, false, 0);
    }

    /**
     * The connect2 client's MQTT framing against the server stand-in: connect, an up message that
     * the server acknowledges, and a message delivered down.
     */
    @Test
    public void connectPublishAndDeliverThroughServer() throws Exception {
        LinkedBlockingQueue<MqttMessage> in = new LinkedBlockingQueue<>();
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        try (PushServerStub server = new PushServerStub(PushServerStub.Protocol.MQTT)) {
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

            ch.writeAndFlush(new MqttConnectMessage(header(MqttMessageType.CONNECT),
                    new MqttConnectVariableHeader("MQTT", 4, false, false, true, true, true, true, true, 600),
                    new MqttConnectPayload("device", null, null, "key", "secret", "token", "meta", 5)));
            MqttConnAckMessage ack = (MqttConnAckMessage) in.poll(60, TimeUnit.SECONDS);
            assertEquals(MqttConnectReturnCode.CONNECTION_ACCEPTED, ack.variableHeader().connectReturnCode());
            MqttConnectMessage connect = (MqttConnectMessage) server.next(60);
            assertEquals("token", connect.payload().digitalEnvelope());
            assertEquals(5, connect.payload().maxMessageId());

            ByteBuf up = Unpooled.wrappedBuffer(new byte[]{1, 2});
            ch.writeAndFlush(new MqttPublishMessage(header(MqttMessageType.PUBLISH),
                    new MqttPublishVariableHeader((short) 1, (short) 7), up));
            MqttPubAckMessage pubAck = (MqttPubAckMessage) in.poll(60, TimeUnit.SECONDS);
            assertEquals(7, pubAck.variableHeader().topicType());
            assertEquals(1, pubAck.variableHeader().messageId());
            // The encoder copies the payload into the frame and releases it.
            assertEquals(0, up.refCnt());

            server.deliver((short) 1, (short) 1, new byte[]{9, 8, 7});
            MqttPublishMessage push = (MqttPublishMessage) in.poll(60, TimeUnit.SECONDS);
            assertEquals(1, push.variableHeader().channelId());
            assertEquals(3, push.payload().readableBytes());
            ch.close().sync();
        } finally {
            group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void lengthRulesOfTheFixedHeader() {
        // 200 bytes of payload need two length digits; the frame splits inside them.
        EmbeddedChannel channel = new EmbeddedChannel(new MqttDecoder(1024));
        ByteBuf encoded = MqttEncoder.doEncode(channel.alloc(), new MqttPublishMessage(header(MqttMessageType.PUBLISH),
                new MqttPublishVariableHeader((short) 2, (short) 3), Unpooled.wrappedBuffer(new byte[200])));
        byte[] frame = new byte[encoded.readableBytes()];
        encoded.readBytes(frame);
        channel.writeInbound(Unpooled.wrappedBuffer(frame, 0, 2));
        assertNull(channel.readInbound());
        channel.writeInbound(Unpooled.wrappedBuffer(frame, 2, frame.length - 2));
        MqttPublishMessage msg = channel.readInbound();
        assertEquals(200, msg.payload().readableBytes());

        EmbeddedChannel fiveDigits = new EmbeddedChannel(new MqttDecoder(1024));
        fiveDigits.writeInbound(Unpooled.wrappedBuffer(new byte[]{0x30, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 1}));
        assertFalse(((MqttMessage) fiveDigits.readInbound()).decoderResult().isSuccess());

        EmbeddedChannel tooLarge = new EmbeddedChannel(new MqttDecoder(100));
        tooLarge.writeInbound(Unpooled.wrappedBuffer(frame));
        assertFalse(((MqttMessage) tooLarge.readInbound()).decoderResult().isSuccess());
    }
}
