/*
 * A PUBACK message whose variable header and payload have the types that MqttEncoder casts to when
 * it writes a PUBACK.
 */
package com.heytap.codec.omtt;

import com.heytap.push.codec.mqtt.MqttFixedHeader;
import com.heytap.push.codec.mqtt.MqttMessage;

public final class MqttPubAckMessage2 extends MqttMessage {

    public MqttPubAckMessage2(MqttFixedHeader fixedHeader, MqttPubAckVariableHeader2 variableHeader, MqttPubAckPayload2 payload) {
        super(fixedHeader, variableHeader, payload);
    }
}
