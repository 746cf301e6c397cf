package com.heytap.mcs.longconnector.core;

import com.heytap.mcs.log.Logger;
import com.heytap.mcs.model.IpInfo;
import com.heytap.mcs.utils.DebugLog;
import com.heytap.push.codec.mqtt.MqttConnectMessage;
import com.heytap.push.codec.mqtt.MqttConnectPayload;
import com.heytap.push.codec.mqtt.MqttConnectVariableHeader;
import com.heytap.push.codec.mqtt.MqttDecoder;
import com.heytap.push.codec.mqtt.MqttEncoder;
import com.heytap.push.codec.mqtt.MqttFixedHeader;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;
import com.heytap.push.codec.mqtt.MqttPublishMessage;
import com.heytap.push.codec.mqtt.MqttPublishVariableHeader;
import com.heytap.push.codec.mqtt.MqttQoS;

import java.nio.charset.StandardCharsets;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * The long connection to the push server: MQTT frames over one TCP channel. It connects with the
 * client's id, keeps itself alive by ping and publishes the client's messages; check() connects
 * again when the channel has gone.
 */
public class LongConnection {
    private static final int KEEP_ALIVE_SECONDS = 240;
    private static final int CONNECT_TIMEOUT_MILLIS = 15000;

    private final String clientId;
    private final NioEventLoopGroup group = new NioEventLoopGroup(1);
    private volatile Channel channel;
    private volatile boolean connected;
    private volatile IpInfo ipInfo;
    private volatile long lastPongTime;

    public LongConnection(String clientId) {
        this.clientId = clientId;
    }

    public synchronized void connect(IpInfo target) {
        if (channel != null && channel.isOpen()) {
            return;
        }
        ipInfo = target;
        DebugLog.record("client", "connect " + target.toAddress());
        channel = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MILLIS)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new MqttDecoder(1024 * 1024), MqttEncoder.INSTANCE, new Handler());
                    }
                })
                .connect(target.getIp(), target.getPort())
                .addListener(future -> {
                    if (!future.isSuccess()) {
                        DebugLog.record("client", "connect failed: " + future.cause());
                    }
                }).channel();
    }

    public boolean isConnected() {
        return connected;
    }

    public long getLastPongTime() {
        return lastPongTime;
    }

    /**
     * Connects again to the last server when the channel is down.
     */
    public void check() {
        if (!connected && ipInfo != null) {
            connect(ipInfo);
        }
    }

    public boolean ping() {
        return write(new MqttMessage(new MqttFixedHeader(MqttMessageType.PINGREQ, false, MqttQoS.AT_MOST_ONCE, false, 0)));
    }

    public boolean publish(int type, String content) {
        byte[] body = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
        return write(new MqttPublishMessage(new MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_LEAST_ONCE, false, 0),
                new MqttPublishVariableHeader((short) type, (short) 0), Unpooled.wrappedBuffer(body)));
    }

    public synchronized void close() {
        connected = false;
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }

    private boolean write(MqttMessage message) {
        Channel ch = channel;
        if (!connected || ch == null) {
            return false;
        }
        ch.writeAndFlush(message);
        return true;
    }

    private final class Handler extends SimpleChannelInboundHandler<MqttMessage> {
        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            channel = ctx.channel();
            ctx.writeAndFlush(new MqttConnectMessage(new MqttFixedHeader(MqttMessageType.CONNECT, false, MqttQoS.AT_MOST_ONCE, false, 0),
                    new MqttConnectVariableHeader("MQTT", 4, false, false, true, false, false, false, false, KEEP_ALIVE_SECONDS),
                    new MqttConnectPayload(clientId, "", "", "", "", "", "", 0)));
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, MqttMessage msg) {
            switch (msg.fixedHeader().messageType()) {
                case CONNACK:
                    connected = true;
                    DebugLog.record("client", "connected to " + ipInfo.toAddress());
                    break;
                case PINGRESP:
                    lastPongTime = System.currentTimeMillis();
                    break;
                case PUBLISH:
                    DebugLog.record("client", "push message " + ((MqttPublishMessage) msg).variableHeader());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            connected = false;
            if (channel == ctx.channel()) {
                channel = null;
            }
            DebugLog.record("client", "connection closed");
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            Logger.logException(cause);
            ctx.close();
        }
    }
}
