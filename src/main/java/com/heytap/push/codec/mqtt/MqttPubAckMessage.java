/*
 * PUBACK message whose variable header is typed as MqttPubAckVariableHeader; it has no payload,
 * because the two-argument super constructor leaves it null.
 */
package com.heytap.push.codec.mqtt;

public final class MqttPubAckMessage extends MqttMessage {

    public MqttPubAckMessage(MqttFixedHeader mqttFixedHeader, MqttPubAckVariableHeader variableHeader) {
        super(mqttFixedHeader, variableHeader);
    }

    @Override
    public MqttPubAckVariableHeader variableHeader() {
        return (MqttPubAckVariableHeader) super.variableHeader();
    }
}
