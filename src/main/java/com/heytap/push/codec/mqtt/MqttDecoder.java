/*
 * Splits the inbound byte stream into frames and turns each into an MqttMessage. decode reads the
 * type byte and the base-128 remaining length, then rewinds to its mark until the whole body is
 * buffered. It passes a slice of exactly that length to decodeBody, which picks a parser by
 * message type. Any exception in these steps sets failed, and every later call discards its input.
 */
package com.heytap.push.codec.mqtt;

import java.nio.charset.StandardCharsets;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.DecoderResult;
import io.netty.handler.codec.TooLongFrameException;

/**
 * Reads the frames that MqttEncoder writes. A frame is decoded once it is whole; a bad frame
 * becomes a message whose decoder result is a failure, and the rest of the stream is dropped.
 */
public final class MqttDecoder extends ByteToMessageDecoder {

    /**
     * Cap on the remaining length only; the type byte and length digits are not counted.
     */
    public final int maxBytesInMessage;
    /**
     * Never cleared once set, so one bad frame makes this decoder drop all later input it
     * receives.
     */
    public boolean failed;

    /**
     * Frames of up to 8092 bytes.
     */
    public MqttDecoder() {
        this(8092);
    }

    public MqttDecoder(int maxBytesInMessage) {
        this.maxBytesInMessage = maxBytesInMessage;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        if (failed) {
            in.skipBytes(in.readableBytes());
            return;
        }
        // Every return for an incomplete frame rewinds to this mark, so the next call re-reads the
        // frame from its type byte.
        in.markReaderIndex();
        // At least the type byte and one length digit are needed before parsing starts.
        if (in.readableBytes() < 2) {
            return;
        }
        int first = in.readUnsignedByte();
        int length = 0;
        int multiplier = 1;
        int digit;
        int count = 0;
        // Digits are base 128, least significant first, with bit 0x80 meaning another follows:
        // bytes 0xC1 0x02 give 65 + 2 * 128 = 321.
        do {
            if (!in.isReadable()) {
                in.resetReaderIndex();
                return;
            }
            digit = in.readUnsignedByte();
            length += (digit & 0x7F) * multiplier;
            multiplier *= 128;
            count++;
        } while ((digit & 0x80) != 0 && count < 4);
        MqttFixedHeader fixed = null;
        try {
            // A fourth digit still carrying the continuation bit means the length does not end
            // within four bytes.
            if ((digit & 0x80) != 0) {
                throw new DecoderException("remaining length exceeds 4 digits");
            }
            // The size check runs before waiting for the body, so an oversized frame fails at once
            // without buffering it.
            if (length > maxBytesInMessage) {
                throw new TooLongFrameException("too large message: " + length + " bytes");
            }
            if (in.readableBytes() < length) {
                in.resetReaderIndex();
                return;
            }
            // The type is the high nibble, dup is bit 0x08, QoS is bits 0x06 and retain is bit
            // 0x01; 0x32 gives type value 3, QoS 1, no dup and no retain.
            fixed = new MqttFixedHeader(MqttMessageType.valueOf(first >> 4), (first & 0x08) != 0,
                    MqttQoS.valueOf((first & 0x06) >> 1), (first & 0x01) != 0, length);
            // readSlice shares the input's memory and moves the reader index past the frame, so
            // the next call starts at the following frame.
            ByteBuf body = in.readSlice(length);
            out.add(decodeBody(fixed, body));
        } catch (Exception cause) {
            failed = true;
            in.skipBytes(in.readableBytes());
            // fixed is still null when the failure comes before the header is built, so a failed
            // result may carry no fixed header.
            out.add(new MqttMessage(fixed, null, null, DecoderResult.failure(cause)));
        }
    }

    public static MqttMessage decodeBody(MqttFixedHeader fixed, ByteBuf body) {
        switch (fixed.messageType()) {
            case CONNECT:
                return decodeConnect(fixed, body);
            case CONNACK:
                // Only the low bit of the first byte counts; the next byte is the return code.
                boolean sessionPresent = (body.readUnsignedByte() & 0x01) == 1;
                return new MqttConnAckMessage(fixed,
                        new MqttConnAckVariableHeader(MqttConnectReturnCode.valueOf(body.readByte()), sessionPresent));
            case PUBLISH:
                // The body is two shorts, message type then channel id, and the rest is the
                // payload. It is taken as a retained slice, which keeps the input buffer alive
                // until that slice is released.
                MqttPublishVariableHeader header = new MqttPublishVariableHeader(body.readShort(), body.readShort());
                return new MqttPublishMessage(fixed, header, body.readRetainedSlice(body.readableBytes()));
            case PUBACK:
                // The body is a short topic type followed by an int message id.
                return new MqttPubAckMessage(fixed, new MqttPubAckVariableHeader(body.readShort(), body.readInt()));
            default:
                // Other types keep only their fixed header, and any body bytes are ignored.
                return new MqttMessage(fixed);
        }
    }

    public static MqttConnectMessage decodeConnect(MqttFixedHeader fixed, ByteBuf body) {
        String name = readString(body);
        int version = body.readUnsignedByte();
        int flags = body.readUnsignedByte();
        int keepAlive = body.readUnsignedShort();
        // The masks match MqttEncoder.writeConnect: 0x80 user name, 0x40 password, 0x20 will
        // retain, 0x10 token, 0x08 metadata, 0x04 will and 0x02 clean session.
        MqttConnectVariableHeader header = new MqttConnectVariableHeader(name, version, (flags & 0x04) != 0,
                (flags & 0x20) != 0, (flags & 0x02) != 0, (flags & 0x80) != 0, (flags & 0x40) != 0,
                (flags & 0x10) != 0, (flags & 0x08) != 0, keepAlive);
        // The optional strings follow the client id in flag order, each read only when its flag is
        // set, and a final int ends the body.
        String clientId = readString(body);
        String apiKey = header.hasUserName ? readString(body) : null;
        String apiSecret = header.hasPassword ? readString(body) : null;
        String token = header.hasToken ? readString(body) : null;
        String metaData = header.hasMetaData ? readString(body) : null;
        MqttConnectPayload payload = new MqttConnectPayload(clientId, null, null, apiKey, apiSecret, token, metaData, body.readInt());
        return new MqttConnectMessage(fixed, header, payload);
    }

    /**
     * Reads an unsigned short byte count, then that many UTF-8 bytes; a null written by
     * MqttEncoder.writeString comes back as an empty string.
     */
    public static String readString(ByteBuf buf) {
        int length = buf.readUnsignedShort();
        return buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
    }
}
