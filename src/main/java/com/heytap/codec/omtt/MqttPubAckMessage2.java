package com.heytap.codec.omtt;

public final class MqttPubAckMessage2 extends MqttMessage {

    public MqttPubAckMessage2(MqttFixedHeader fixedHeader, MqttPubAckVariableHeader2 variableHeader, MqttPubAckPayload2 payload) {
        super(fixedHeader, variableHeader, payload);
    }
}
