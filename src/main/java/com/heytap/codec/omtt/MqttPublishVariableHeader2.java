/*
 * Holds an immutable publish header made of two one-byte type codes and a packet id. Unlike the
 * acknowledgement header, this constructor accepts any id, including negative ones.
 */
package com.heytap.codec.omtt;

public final class MqttPublishVariableHeader2 {
    public final byte businessType;
    public final byte messageType;
    public final long packetId;

    public MqttPublishVariableHeader2(byte businessType, byte messageType, long packetId) {
        this.businessType = businessType;
        this.messageType = messageType;
        this.packetId = packetId;
    }

    /**
     * The byte is returned unwidened, so callers see signed values from -128 to 127.
     */
    public byte getBusinessType() {
        return this.businessType;
    }

    public byte getMessageType() {
        return this.messageType;
    }

    public long getPacketId() {
        return this.packetId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("MqttPublishVariableHeader{businessType=");
        sb.append(this.businessType);
        sb.append(",, messageType=");
        sb.append(this.messageType);
        sb.append(",, packetId=");
        return OmttToStringHelper.appendAndBuild(sb, this.packetId, '}');
    }
}
