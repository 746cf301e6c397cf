/*
 * The three MQTT delivery levels with their wire numbers 0, 1 and 2.
 */
package com.heytap.push.codec.mqtt;

public enum MqttQoS {
    AT_MOST_ONCE(0),
    AT_LEAST_ONCE(1),
    EXACTLY_ONCE(2);

    public final int value;

    MqttQoS(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Linear search over the constants; any number outside 0 to 2 throws IllegalArgumentException
     * rather than returning null.
     */
    public static MqttQoS valueOf(int value) {
        for (MqttQoS q : values()) {
            if (q.value == value) {
                return q;
            }
        }
        throw new IllegalArgumentException("invalid QoS: " + value);
    }
}
