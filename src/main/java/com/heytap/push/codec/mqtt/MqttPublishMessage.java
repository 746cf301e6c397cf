/*
 * PUBLISH message that narrows the variable header to MqttPublishVariableHeader and the payload to
 * a Netty ByteBuf. The overriding getters cast what the base class stored, and the constructor
 * accepts only those types, so the casts hold for objects built here.
 */
package com.heytap.push.codec.mqtt;

import io.netty.buffer.ByteBuf;

public final class MqttPublishMessage extends MqttMessage {

    public MqttPublishMessage(MqttFixedHeader mqttFixedHeader, MqttPublishVariableHeader variableHeader, ByteBuf payload) {
        super(mqttFixedHeader, variableHeader, payload);
    }

    @Override
    public MqttPublishVariableHeader variableHeader() {
        return (MqttPublishVariableHeader) super.variableHeader();
    }

    @Override
    public ByteBuf payload() {
        return (ByteBuf) super.payload();
    }
}
