/*
 * Holds the CONNACK return code that MqttDecoder reads from the body's first byte; the code is
 * null when that byte matches no known value.
 */
package com.heytap.codec.omtt;

public final class MqttConnAckVariableHeader {
    public final MqttConnectReturnCode connectReturnCode;

    public MqttConnAckVariableHeader(MqttConnectReturnCode connectReturnCode) {
        this.connectReturnCode = connectReturnCode;
    }

    @Override
    public String toString() {
        return "MqttConnAckVariableHeader{connectReturnCode=" + connectReturnCode + '}';
    }
}
