package com.heytap.codec.omtt;

import io.netty.buffer.ByteBuf;

public final class MqttPublishMessage extends MqttMessage {

    public MqttPublishMessage(MqttFixedHeader fixedHeader, MqttPublishVariableHeader2 variableHeader, ByteBuf payload) {
        super(fixedHeader, variableHeader, payload);
    }
}
