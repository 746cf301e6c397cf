package com.heytap.codec.omtt;

public final class MqttFixedHeader {
    public final MqttMessageType messageType;
    public final int remainingLength;

    public MqttFixedHeader(MqttMessageType messageType, int remainingLength) {
        this.messageType = messageType;
        this.remainingLength = remainingLength;
    }

    @Override
    public String toString() {
        return "MqttFixedHeader{messageType=" + messageType + ", remainingLength=" + remainingLength + '}';
    }
}
