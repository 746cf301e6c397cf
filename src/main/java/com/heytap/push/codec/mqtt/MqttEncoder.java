package com.heytap.push.codec.mqtt;

import java.nio.charset.StandardCharsets;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.EncoderException;
import io.netty.handler.codec.MessageToMessageEncoder;
import io.netty.util.ReferenceCountUtil;

/**
 * Writes MqttMessages as MQTT frames: the fixed header with its variable length, then the
 * variable header and payload of CONNECT, CONNACK, PUBLISH and PUBACK. Other types have neither.
 */
@ChannelHandler.Sharable
public final class MqttEncoder extends MessageToMessageEncoder<MqttMessage> {

    public static final MqttEncoder INSTANCE = new MqttEncoder();

    @Override
    protected void encode(ChannelHandlerContext ctx, MqttMessage msg, List<Object> out) {
        try {
            out.add(doEncode(ctx.alloc(), msg));
        } finally {
            ReferenceCountUtil.release(msg.payload());
        }
    }

    public static ByteBuf doEncode(ByteBufAllocator alloc, MqttMessage message) {
        ByteBuf body = alloc.buffer();
        try {
            Object header = message.variableHeader();
            switch (message.fixedHeader().messageType()) {
                case CONNECT:
                    writeConnect(body, (MqttConnectVariableHeader) header, (MqttConnectPayload) message.payload());
                    break;
                case CONNACK:
                    MqttConnAckVariableHeader ack = (MqttConnAckVariableHeader) header;
                    body.writeByte(ack.sessionPresent ? 1 : 0);
                    body.writeByte(ack.connectReturnCode.byteValue());
                    break;
                case PUBLISH:
                    MqttPublishVariableHeader publish = (MqttPublishVariableHeader) header;
                    body.writeShort(publish.messageType);
                    body.writeShort(publish.channelId);
                    ByteBuf payload = (ByteBuf) message.payload();
                    if (payload != null) {
                        body.writeBytes(payload, payload.readerIndex(), payload.readableBytes());
                    }
                    break;
                case PUBACK:
                    MqttPubAckVariableHeader pubAck = (MqttPubAckVariableHeader) header;
                    body.writeShort(pubAck.topicType);
                    body.writeInt(pubAck.messageId);
                    break;
                default:
                    break;
            }
            MqttFixedHeader fixed = message.fixedHeader();
            ByteBuf frame = alloc.buffer(5 + body.readableBytes());
            frame.writeByte(fixed.messageType().value() << 4 | (fixed.isDup() ? 0x08 : 0)
                    | fixed.qosLevel().value() << 1 | (fixed.isRetain() ? 0x01 : 0));
            writeVariableLength(frame, body.readableBytes());
            frame.writeBytes(body);
            return frame;
        } catch (ClassCastException e) {
            throw new EncoderException("bad header or payload for " + message.fixedHeader().messageType(), e);
        } finally {
            body.release();
        }
    }

    public static void writeConnect(ByteBuf buf, MqttConnectVariableHeader header, MqttConnectPayload payload) {
        writeString(buf, header.name);
        buf.writeByte(header.version);
        int flags = (header.hasUserName ? 0x80 : 0) | (header.hasPassword ? 0x40 : 0) | (header.isWillRetain ? 0x20 : 0)
                | (header.hasToken ? 0x10 : 0) | (header.hasMetaData ? 0x08 : 0) | (header.hasWill ? 0x04 : 0)
                | (header.isCleanSession ? 0x02 : 0);
        buf.writeByte(flags);
        buf.writeShort(header.keepAliveTimeSeconds);
        writeString(buf, payload.clientIdentifier());
        if (header.hasUserName) {
            writeString(buf, payload.apiKey());
        }
        if (header.hasPassword) {
            writeString(buf, payload.apiSecret());
        }
        if (header.hasToken) {
            writeString(buf, payload.digitalEnvelope());
        }
        if (header.hasMetaData) {
            writeString(buf, payload.metaData());
        }
        buf.writeInt(payload.maxMessageId());
    }

    /**
     * A null string is written as an empty one.
     */
    public static void writeString(ByteBuf buf, String s) {
        byte[] bytes = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        buf.writeShort(bytes.length);
        buf.writeBytes(bytes);
    }

    public static void writeVariableLength(ByteBuf buf, int length) {
        do {
            int digit = length % 128;
            length /= 128;
            if (length > 0) {
                digit |= 0x80;
            }
            buf.writeByte(digit);
        } while (length > 0);
    }
}
