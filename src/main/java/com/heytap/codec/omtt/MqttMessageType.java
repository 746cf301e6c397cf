package com.heytap.codec.omtt;

/**
 * The packet types, numbered as in the high four bits of a frame's first byte.
 */
public enum MqttMessageType {
    CONNECT(1),
    CONNACK(2),
    PUBLISH(3),
    PUBACK(4),
    PINGREQ(12),
    PINGRESP(13),
    DISCONNECT(14);

    public final int value;

    MqttMessageType(int value) {
        this.value = value;
    }

    public static MqttMessageType valueOf(int type) {
        for (MqttMessageType t : values()) {
            if (t.value == type) {
                return t;
            }
        }
        throw new IllegalArgumentException("unknown message type: " + type);
    }
}
