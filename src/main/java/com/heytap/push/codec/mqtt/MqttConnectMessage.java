/*
 * Narrows MqttMessage to a CONNECT frame so variableHeader and payload return the connect types.
 * The casts throw ClassCastException if the stored objects are of other types.
 */
package com.heytap.push.codec.mqtt;

public final class MqttConnectMessage extends MqttMessage {

    public MqttConnectMessage(MqttFixedHeader mqttFixedHeader, MqttConnectVariableHeader variableHeader, MqttConnectPayload payload) {
        super(mqttFixedHeader, variableHeader, payload);
    }

    @Override
    public MqttConnectVariableHeader variableHeader() {
        return (MqttConnectVariableHeader) super.variableHeader();
    }

    @Override
    public MqttConnectPayload payload() {
        return (MqttConnectPayload) super.payload();
    }
}
