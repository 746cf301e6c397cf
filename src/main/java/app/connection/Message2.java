/*
 * Generic message holding a business type, a message type, a packet id and a typed payload, all
 * fixed at construction. Subclasses change only how the payload appears in toString, by overriding
 * payloadToString.
 */
package app.connection;

/**
 * 消息封装
 */
public class Message2<T> {
    public final byte businessType;
    public final byte messageType;

    public final long packetId;
    public final T payload;

    public Message2(byte businessType, byte messageType, long packetId, T payload) {
        this.businessType = businessType;
        this.messageType = messageType;

        this.packetId = packetId;
        this.payload = payload;
    }

    public byte getBusinessType() {
        return businessType;
    }

    public byte getMessageType() {
        return messageType;
    }

    public long getPacketId() {
        return packetId;
    }

    public T getPayload() {
        return payload;
    }

    /**
     * The default form calls the payload's own toString, so it needs a non-null payload.
     */
    public String payloadToString(T payload) {
        return payload.toString();
    }

    @Override
    public String toString() {
        return "Message{" +
                "businessType=" + businessType +
                ", messageType=" + messageType +
                ", packetId=" + packetId +
                ", payload=" + payloadToString(payload) +
                '}';
    }

}
