/*
 * Types a decoded CONNECT frame: its accessors narrow the base message's variable header and
 * payload to the CONNECT classes that MqttDecoder.decodeConnect builds it from.
 */
package com.heytap.codec.omtt;

import com.heytap.push.codec.mqtt.MqttFixedHeader;
import com.heytap.push.codec.mqtt.MqttMessage;

public final class MqttConnectMessage2 extends MqttMessage {

    public MqttConnectMessage2(MqttFixedHeader fixedHeader, MqttConnectVariableHeader2 variableHeader, MqttConnectPayload2 payload) {
        super(fixedHeader, variableHeader, payload);
    }

    @Override
    public MqttConnectVariableHeader2 variableHeader() {
        return (MqttConnectVariableHeader2) super.variableHeader();
    }

    @Override
    public MqttConnectPayload2 payload() {
        return (MqttConnectPayload2) super.payload();
    }
}
