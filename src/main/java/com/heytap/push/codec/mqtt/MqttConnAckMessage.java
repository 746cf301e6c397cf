/*
 * Connect-acknowledgement MQTT message: the constructor hands its fixed and variable headers to
 * MqttMessage, and variableHeader() narrows the inherited header to the connect-ack type.
 */
package com.heytap.push.codec.mqtt;

/**
 * 连接确认消息，服务端向客户端发送，用于确认连接。
 */
public final class MqttConnAckMessage extends MqttMessage {

    @Override
    public MqttConnAckVariableHeader variableHeader() {
        return (MqttConnAckVariableHeader) super.variableHeader();
    }

    public MqttConnAckMessage(MqttFixedHeader mqttFixedHeader, MqttConnAckVariableHeader variableHeader) {
        super(mqttFixedHeader, variableHeader);
    }
}
