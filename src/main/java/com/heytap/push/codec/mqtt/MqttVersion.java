/*
 * Protocol versions as a name and level pair, where MQTT_3_1_1 gives "MQTT" with level 4 and
 * OMTT_1 gives "OMTT" with level 1; protocolName returns this field, not the constant's name().
 */
package com.heytap.push.codec.mqtt;

public enum MqttVersion {
    MQTT_3_1_1("MQTT", (byte) 4),
    OMTT_1("OMTT", (byte) 1);

    public final String name;
    public final byte level;

    MqttVersion(String name, byte level) {
        this.name = name;
        this.level = level;
    }

    public String protocolName() {
        return name;
    }

    public byte protocolLevel() {
        return level;
    }
}
