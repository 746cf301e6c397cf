package com.heytap.onepush.connect.tools;

import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttVersion;
import com.heytap.onepush.connect.ConnectSession;
import com.heytap.onepush.connect.MessageCreator;

import javax.crypto.SecretKey;

import io.netty.channel.ChannelHandlerContext;

import app.connection.ByteMessage;
import app.connection.MetaMessage;
import app.connection.SecurityParams;

/**
 * Writes the client's frames on a channel and reports each write's outcome to the listener.
 * Payloads of acks and up messages are encrypted with the connection's AES key.
 */
public final class Sender {

    public interface SenderListener {
        void onFailure(ChannelHandlerContext ctx, ConnectSession session, Throwable cause);

        SecretKey getSecretKey();

        void onSuccess(ChannelHandlerContext ctx, ConnectSession session, String taskName);
    }

    public static void sendConnect(ChannelHandlerContext ctx, ConnectSession session, SenderListener listener, SecurityParams params) {
        write(ctx, session, listener, "connect", MessageCreator.createConnectMessage(MqttVersion.OMTT_1, params));
    }

    public static void sendHeartbeat(ChannelHandlerContext ctx, ConnectSession session, SenderListener listener) {
        write(ctx, session, listener, "heartbeat", MessageCreator.getPingRequest());
    }

    public static void sendBytes(ChannelHandlerContext ctx, ConnectSession session, SenderListener listener, ByteMessage message) {
        try {
            byte[] payload = CryptoUtils.aesEncryptBytes(message.payload, listener.getSecretKey());
            write(ctx, session, listener, "ack", MessageCreator.createPubAckMessage(message.businessType, message.messageType,
                    message.packetId, payload));
        } catch (Exception e) {
            listener.onFailure(ctx, session, e);
        }
    }

    public static void sendMeta(ChannelHandlerContext ctx, ConnectSession session, SenderListener listener, MetaMessage message) {
        try {
            byte[] payload = CryptoUtils.aesEncryptBytes(message.payload, listener.getSecretKey());
            write(ctx, session, listener, "meta", MessageCreator.createPublishMessage(message.businessType, message.messageType,
                    (int) message.packetId, payload));
        } catch (Exception e) {
            listener.onFailure(ctx, session, e);
        }
    }

    /**
     * Nothing is written without an active channel; a failed write goes to onFailure.
     */
    public static void write(final ChannelHandlerContext ctx, final ConnectSession session, final SenderListener listener,
            final String taskName, MqttMessage message) {
        if (message == null || !ChannelUtils.isChannelActive(ctx)) {
            return;
        }
        ctx.writeAndFlush(message).addListener(future -> {
            if (future.isSuccess()) {
                listener.onSuccess(ctx, session, taskName);
            } else {
                listener.onFailure(ctx, session, future.cause());
            }
        });
    }

    /**
     * Right after an accepted connect the client pings once, so the server sees the link in use
     * and the heartbeat cycle starts from a reply.
     */
    public static final class PostConnect {
        public static void send(ChannelHandlerContext ctx, ConnectSession session, SenderListener listener) {
            write(ctx, session, listener, "post_connect", MessageCreator.getPingRequest());
        }
    }
}
