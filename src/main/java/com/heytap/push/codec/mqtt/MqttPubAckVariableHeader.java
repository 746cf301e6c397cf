/*
 * Immutable variable header of a PUBACK: a short topic type and an int message id, each set once
 * in the constructor and exposed both as a public field and through an accessor.
 */
package com.heytap.push.codec.mqtt;

public final class MqttPubAckVariableHeader {
    public final short topicType;
    public final int messageId;

    public MqttPubAckVariableHeader(short topicType, int messageId) {
        this.topicType = topicType;
        this.messageId = messageId;
    }

    public short topicType() {
        return topicType;
    }

    public int messageId() {
        return messageId;
    }

    @Override
    public String toString() {
        return "MqttPubAckVariableHeader{topicType=" + topicType + ", messageId=" + messageId + '}';
    }
}
