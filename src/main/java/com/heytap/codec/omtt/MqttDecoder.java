/*
 * Splits a Netty byte stream into frames of one type byte, a variable-length remaining length and
 * that many body bytes, then builds a message from each body according to its type. decode yields
 * at most one frame per call and leaves a partial frame unread until more bytes arrive. The failed
 * flag belongs to the instance, so each channel needs its own decoder.
 */
package com.heytap.codec.omtt;

import com.heytap.push.codec.mqtt.MqttFixedHeader;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;
import com.heytap.push.codec.mqtt.MqttQoS;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.DecoderResult;
import io.netty.handler.codec.TooLongFrameException;

/**
 * Reads the frames that MqttEncoder writes, each once it is whole. A bad frame becomes a message
 * whose decoder result is a failure, and the rest of the stream is dropped.
 */
public final class MqttDecoder extends ByteToMessageDecoder {

    public final int maxBytesInMessage;
    /**
     * Set on the first bad frame and never cleared for this instance.
     */
    public boolean failed;

    public MqttDecoder(int maxBytesInMessage) {
        this.maxBytesInMessage = maxBytesInMessage;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        if (failed) {
            in.skipBytes(in.readableBytes());
            return;
        }
        // Both waits for more data rewind to this mark, so the next call re-reads the header.
        in.markReaderIndex();
        int first = in.readUnsignedByte();
        int length = 0;
        int multiplier = 1;
        int digit;
        int count = 0;
        do {
            if (!in.isReadable()) {
                in.resetReaderIndex();
                return;
            }
            digit = in.readUnsignedByte();
            // Each digit adds seven bits, lowest group first: 0xC1 then 0x02 gives 0x41 + 2 * 128
            // = 321.
            length += (digit & 0x7F) * multiplier;
            multiplier *= 128;
            count++;
        } while ((digit & 0x80) != 0 && count < 4);
        MqttFixedHeader fixed = null;
        try {
            // A continuation bit still set after four digits means a fifth would follow, past the
            // 268435455 that four digits can encode.
            if ((digit & 0x80) != 0) {
                throw new DecoderException("remaining length exceeds 4 digits");
            }
            if (length > maxBytesInMessage) {
                throw new TooLongFrameException("too large message: " + length + " bytes");
            }
            if (in.readableBytes() < length) {
                in.resetReaderIndex();
                return;
            }
            // Only the first byte's high nibble is read; duplicate, QoS and retain are fixed at
            // false, at-most-once and false.
            fixed = new MqttFixedHeader(MqttMessageType.valueOf(first >> 4), false, MqttQoS.AT_MOST_ONCE, false, length);
            // The slice bounds decodeBody to this frame, so a body that reads past its length
            // throws and fails the stream instead of eating the next frame.
            out.add(decodeBody(fixed, in.readSlice(length)));
        } catch (Exception cause) {
            failed = true;
            in.skipBytes(in.readableBytes());
            out.add(new MqttMessage(fixed, null, null, DecoderResult.failure(cause)));
        }
    }

    public static MqttMessage decodeBody(MqttFixedHeader fixed, ByteBuf body) {
        switch (fixed.messageType) {
            case CONNECT:
                return decodeConnect(fixed, body);
            case CONNACK:
                MqttConnAckVariableHeader header = new MqttConnAckVariableHeader(MqttConnectReturnCode.valueOf(body.readByte()));
                MqttConnAckPayload payload = null;
                // The unit and the address list are present only when bytes remain after the
                // return code: a length-prefixed unit, an unsigned-short count, then that many
                // length-prefixed strings.
                if (body.isReadable()) {
                    String unit = new String(readBytes(body), StandardCharsets.UTF_8);
                    int count = body.readUnsignedShort();
                    List<String> ips = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        ips.add(new String(readBytes(body), StandardCharsets.UTF_8));
                    }
                    payload = new MqttConnAckPayload(unit, ips);
                }
                return new MqttMessage(fixed, header, payload);
            case PUBLISH:
                MqttPublishVariableHeader2 publish = new MqttPublishVariableHeader2(body.readByte(), body.readByte(), body.readLong());
                // A retained slice keeps the payload alive after the decoder releases its buffer,
                // so whoever consumes the message must release it.
                return new MqttPublishMessage(fixed, publish, body.readRetainedSlice(body.readableBytes()));
            case PUBACK:
                MqttPubAckVariableHeader2 pubAck = new MqttPubAckVariableHeader2(body.readByte(), body.readByte(), body.readLong());
                byte[] bytes = new byte[body.readableBytes()];
                body.readBytes(bytes);
                return new MqttPubAckMessage2(fixed, pubAck, new MqttPubAckPayload2(bytes));
            default:
                return new MqttMessage(fixed, null, null);
        }
    }

    public static MqttConnectMessage2 decodeConnect(MqttFixedHeader fixed, ByteBuf body) {
        String name = new String(readBytes(body), StandardCharsets.UTF_8);
        int version = body.readUnsignedByte();
        int flags = body.readUnsignedByte();
        // Arguments are evaluated left to right, so the keep-alive short is read before the
        // connect-type byte. Flags 0xA0, for example, mean a symmetric key and a max sequence id
        // follow.
        MqttConnectVariableHeader2 header = new MqttConnectVariableHeader2(name, version, (flags & 0x80) != 0,
                (flags & 0x40) != 0, (flags & 0x20) != 0, (flags & 0x10) != 0, (flags & 0x08) != 0,
                body.readUnsignedShort(), body.readUnsignedByte());
        byte[] deviceId = readBytes(body);
        byte[] symmetricKey = header.hasSymmetricKey ? readBytes(body) : null;
        byte[] apiKey = header.hasApiKeyAndSecret ? readBytes(body) : null;
        byte[] apiSecret = header.hasApiKeyAndSecret ? readBytes(body) : null;
        long maxSeqId = header.hasMaxSeqId ? body.readLong() : 0L;
        byte[] metaData = header.hasMetaData ? readBytes(body) : null;
        byte[] unitId = header.hasUnitId ? readBytes(body) : null;
        return new MqttConnectMessage2(fixed, header,
                new MqttConnectPayload2(deviceId, symmetricKey, apiKey, apiSecret, maxSeqId, metaData, unitId));
    }

    /**
     * Every string and byte field is prefixed by its length as an unsigned short, so one field
     * holds at most 65535 bytes.
     */
    public static byte[] readBytes(ByteBuf buf) {
        byte[] bytes = new byte[buf.readUnsignedShort()];
        buf.readBytes(bytes);
        return bytes;
    }
}
