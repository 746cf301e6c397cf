/*
 * Message whose payload is a Netty ByteBuf, with a secret key that can be attached after
 * construction.
 */
package app.connection;

import io.netty.buffer.ByteBuf;

import javax.crypto.SecretKey;

public class NettyMessage extends Message2<ByteBuf> {
    public SecretKey secretKey;

    public NettyMessage(byte businessType, byte messageType, long packetId, ByteBuf payload) {
        super(businessType, messageType, packetId, payload);
    }

    public SecretKey getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(SecretKey secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public String payloadToString(ByteBuf payload) {
        return "bytes(" + payload.readableBytes() + ")";
    }
}
