/*
 * Immutable holder for the fields of an MQTT fixed header: message type, duplicate flag, QoS
 * level, retain flag and remaining length. Each field is public final and set once in the
 * constructor, so the field and its matching accessor always give the same value.
 */
package com.heytap.push.codec.mqtt;

public final class MqttFixedHeader {
    public final MqttMessageType messageType;
    public final boolean isDup;
    public final MqttQoS qosLevel;
    public final boolean isRetain;
    /**
     * Stored as given; the constructor does not check that it is non-negative.
     */
    public final int remainingLength;

    public MqttFixedHeader(MqttMessageType messageType, boolean isDup, MqttQoS qosLevel, boolean isRetain, int remainingLength) {
        this.messageType = messageType;
        this.isDup = isDup;
        this.qosLevel = qosLevel;
        this.isRetain = isRetain;
        this.remainingLength = remainingLength;
    }

    public MqttMessageType messageType() {
        return messageType;
    }

    public boolean isDup() {
        return isDup;
    }

    public MqttQoS qosLevel() {
        return qosLevel;
    }

    public boolean isRetain() {
        return isRetain;
    }

    public int remainingLength() {
        return remainingLength;
    }

    @Override
    public String toString() {
        return "MqttFixedHeader{messageType=" + messageType + ", isDup=" + isDup + ", qosLevel=" + qosLevel
                + ", isRetain=" + isRetain + ", remainingLength=" + remainingLength + '}';
    }
}
