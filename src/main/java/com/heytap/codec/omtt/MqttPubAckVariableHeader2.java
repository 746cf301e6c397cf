/*
 * Holds an immutable acknowledgement header made of two one-byte type codes and a packet id. The
 * constructor rejects negative ids, and toString renders all three fields through a shared string
 * helper.
 */
package com.heytap.codec.omtt;

public final class MqttPubAckVariableHeader2 {
    public final byte businessType;
    public final byte messageType;
    public final long packetId;

    public MqttPubAckVariableHeader2(byte businessType, byte messageType, long packetId) {
        // Only negative ids are rejected here and no upper bound is checked, so 0 passes and -1
        // throws.
        if (packetId < 0) {
            throw new IllegalArgumentException(CallbackNotifier.concat("packetId: ", packetId, " (expected: 0 ~ Integer.MAX_VALUE)"));
        }
        this.businessType = businessType;
        this.messageType = messageType;
        this.packetId = packetId;
    }

    /**
     * The byte is widened to int with sign extension, so a stored byte of -1 returns -1, not 255.
     */
    public int getBusinessType() {
        return this.businessType;
    }

    public int getMessageType() {
        return this.messageType;
    }

    public long getPacketId() {
        return this.packetId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("MqttPubAckVariableHeader{businessType=");
        sb.append(this.businessType);
        sb.append("messageType=");
        sb.append(this.messageType);
        sb.append(", packetId=");
        return OmttToStringHelper.appendAndBuild(sb, this.packetId, '}');
    }
}
