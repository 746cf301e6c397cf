/*
 * Lists the CONNACK return codes, each with the byte it carries on the wire, from 0 for accepted
 * through 7. valueOf(byte) maps a received byte back to its constant.
 */
package com.heytap.codec.omtt;

public enum MqttConnectReturnCode {
    CONNECTION_ACCEPTED((byte) 0),
    CONNECTION_REFUSED_SERVER_INTERNAL_ERROR((byte) 1),
    CONNECTION_REFUSED_BAD_UNIT_ID((byte) 2),
    CONNECTION_REFUSED_SERVER_OVERLOAD((byte) 3),
    CONNECTION_REFUSED_REDIRECT_IP((byte) 4),
    CONNECTION_REFUSED_DEVICE_DISABLE((byte) 5),
    CONNECTION_REFUSED_DEVICE_BLACKLISTED((byte) 6),
    CONNECTION_REFUSED_WRONG_CHANNEL_SELECTED((byte) 7);

    public final byte byteValue;

    MqttConnectReturnCode(byte byteValue) {
        this.byteValue = byteValue;
    }

    public byte byteValue() {
        return byteValue;
    }

    /**
     * Returns null for a code this client does not know.
     */
    public static MqttConnectReturnCode valueOf(byte b) {
        // A linear scan over the eight constants, so each byte from 0 to 7 finds exactly one
        // match.
        for (MqttConnectReturnCode code : values()) {
            if (code.byteValue == b) {
                return code;
            }
        }
        return null;
    }
}
