/*
 * A PUBLISH message; MqttEncoder copies its ByteBuf payload's readable bytes into the frame
 * without moving the payload's reader index.
 */
package com.heytap.codec.omtt;

import com.heytap.push.codec.mqtt.MqttFixedHeader;
import com.heytap.push.codec.mqtt.MqttMessage;

import io.netty.buffer.ByteBuf;

public final class MqttPublishMessage extends MqttMessage {

    public MqttPublishMessage(MqttFixedHeader fixedHeader, MqttPublishVariableHeader2 variableHeader, ByteBuf payload) {
        super(fixedHeader, variableHeader, payload);
    }
}
