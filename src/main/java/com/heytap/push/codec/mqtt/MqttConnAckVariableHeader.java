/*
 * Holds the variable header of a CONNACK frame: the connect return code and the session-present
 * flag. MqttDecoder builds it from the low bit of the first body byte and from the second byte.
 * MqttEncoder writes the two values back in that same order.
 */
package com.heytap.push.codec.mqtt;

public final class MqttConnAckVariableHeader {
    public final MqttConnectReturnCode connectReturnCode;
    public final boolean sessionPresent;

    public MqttConnAckVariableHeader(MqttConnectReturnCode connectReturnCode, boolean sessionPresent) {
        this.connectReturnCode = connectReturnCode;
        this.sessionPresent = sessionPresent;
    }

    public MqttConnectReturnCode connectReturnCode() {
        return connectReturnCode;
    }

    public boolean isSessionPresent() {
        return sessionPresent;
    }

    @Override
    public String toString() {
        return "MqttConnAckVariableHeader{connectReturnCode=" + connectReturnCode + ", sessionPresent=" + sessionPresent + '}';
    }
}
