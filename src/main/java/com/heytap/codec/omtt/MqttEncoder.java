package com.heytap.codec.omtt;

import com.heytap.push.codec.mqtt.MqttMessage;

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
 * Writes a frame: the type in the high bits of the first byte, the remaining length in MQTT's
 * variable-length form, then the variable header and payload of CONNECT, CONNACK, PUBLISH and
 * PUBACK. Pings and DISCONNECT have neither.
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
            switch (message.fixedHeader().messageType) {
                case CONNECT:
                    writeConnect(body, (MqttConnectVariableHeader2) message.variableHeader, (MqttConnectPayload2) message.payload);
                    break;
                case CONNACK:
                    MqttConnAckVariableHeader header = (MqttConnAckVariableHeader) message.variableHeader;
                    body.writeByte(header.connectReturnCode.byteValue);
                    MqttConnAckPayload ack = (MqttConnAckPayload) message.payload;
                    if (ack != null) {
                        writeBytes(body, ack.value == null ? null : ack.value.getBytes(StandardCharsets.UTF_8));
                        int count = ack.values == null ? 0 : ack.values.size();
                        body.writeShort(count);
                        for (int i = 0; i < count; i++) {
                            writeBytes(body, ack.values.get(i).getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    break;
                case PUBLISH:
                    MqttPublishVariableHeader2 publish = (MqttPublishVariableHeader2) message.variableHeader;
                    body.writeByte(publish.businessType).writeByte(publish.messageType).writeLong(publish.packetId);
                    ByteBuf payload = (ByteBuf) message.payload;
                    body.writeBytes(payload, payload.readerIndex(), payload.readableBytes());
                    break;
                case PUBACK:
                    MqttPubAckVariableHeader2 pubAck = (MqttPubAckVariableHeader2) message.variableHeader;
                    body.writeByte(pubAck.businessType).writeByte(pubAck.messageType).writeLong(pubAck.packetId);
                    MqttPubAckPayload2 ackPayload = (MqttPubAckPayload2) message.payload;
                    if (ackPayload != null && ackPayload.bytes != null) {
                        body.writeBytes(ackPayload.bytes);
                    }
                    break;
                default:
                    break;
            }
            ByteBuf frame = alloc.buffer(5 + body.readableBytes());
            frame.writeByte(message.fixedHeader().messageType.value << 4);
            com.heytap.push.codec.mqtt.MqttEncoder.writeVariableLength(frame, body.readableBytes());
            frame.writeBytes(body);
            return frame;
        } catch (ClassCastException | NullPointerException e) {
            throw new EncoderException("bad header or payload for " + message.fixedHeader().messageType, e);
        } finally {
            body.release();
        }
    }

    public static void writeConnect(ByteBuf buf, MqttConnectVariableHeader2 header, MqttConnectPayload2 payload) {
        writeBytes(buf, header.name.getBytes(StandardCharsets.UTF_8));
        buf.writeByte(header.version);
        buf.writeByte((header.hasSymmetricKey ? 0x80 : 0) | (header.hasApiKeyAndSecret ? 0x40 : 0)
                | (header.hasMaxSeqId ? 0x20 : 0) | (header.hasMetaData ? 0x10 : 0) | (header.hasUnitId ? 0x08 : 0));
        buf.writeShort(header.keepAliveTimeSeconds);
        buf.writeByte(header.connectType);
        writeBytes(buf, payload.deviceId);
        if (header.hasSymmetricKey) {
            writeBytes(buf, payload.symmetricKey);
        }
        if (header.hasApiKeyAndSecret) {
            writeBytes(buf, payload.apiKey);
            writeBytes(buf, payload.apiSecret);
        }
        if (header.hasMaxSeqId) {
            buf.writeLong(payload.maxSeqId);
        }
        if (header.hasMetaData) {
            writeBytes(buf, payload.metaData);
        }
        if (header.hasUnitId) {
            writeBytes(buf, payload.unitId);
        }
    }

    /**
     * Two length bytes, then the bytes; null is written as empty.
     */
    public static void writeBytes(ByteBuf buf, byte[] bytes) {
        int length = bytes == null ? 0 : bytes.length;
        buf.writeShort(length);
        if (length > 0) {
            buf.writeBytes(bytes);
        }
    }
}
