package com.heytap.codec.omtt;

import java.util.List;

/**
 * What a CONNACK may add: the unit number the device belongs to, and the IPs to redirect to.
 */
public final class MqttConnAckPayload {
    public final String value;
    public final List<String> values;

    public MqttConnAckPayload(String value, List<String> values) {
        this.value = value;
        this.values = values;
    }
}
