/*
 * Maps each CONNACK return byte to a constant and back. valueOf scans every constant in turn and
 * throws IllegalArgumentException for a byte with no match; inside MqttDecoder.decode that
 * exception becomes a failed frame.
 */
package com.heytap.push.codec.mqtt;

/**
 * CONNACK return codes: the MQTT ones and the push server's own (101 to 103).
 */
public enum MqttConnectReturnCode {
    CONNECTION_ACCEPTED((byte) 0),
    CONNECTION_REFUSED_UNACCEPTABLE_PROTOCOL_VERSION((byte) 1),
    CONNECTION_REFUSED_IDENTIFIER_REJECTED((byte) 2),
    CONNECTION_REFUSED_SERVER_UNAVAILABLE((byte) 3),
    CONNECTION_REFUSED_BAD_USER_NAME_OR_PASSWORD((byte) 4),
    CONNECTION_REFUSED_NOT_AUTHORIZED((byte) 5),
    CONNECTION_REFUSED_SERVER_BUSY((byte) 101),
    CONNECTION_REFUSED_REPEAT_CONNECTION((byte) 102),
    CONNECTION_REFUSED_IDENTIFIER_LOSE((byte) 103);

    public final byte byteValue;

    MqttConnectReturnCode(byte byteValue) {
        this.byteValue = byteValue;
    }

    public byte byteValue() {
        return byteValue;
    }

    public static MqttConnectReturnCode valueOf(byte b) {
        for (MqttConnectReturnCode code : values()) {
            if (code.byteValue == b) {
                return code;
            }
        }
        // b & 0xFF prints the byte unsigned, so 0xC8 shows as 200 rather than -56.
        throw new IllegalArgumentException("unknown connect return code: " + (b & 0xFF));
    }
}
