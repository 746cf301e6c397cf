/*
 * Base MQTT message that pairs a fixed header with an untyped variable header and payload, plus
 * the Netty decoding outcome. The shorter constructors chain into the four-argument one, filling
 * the missing parts with null and the result with DecoderResult.SUCCESS, so only a message built
 * with the full constructor can carry a failure. Subclasses narrow variableHeader() and payload()
 * by casting.
 */
package com.heytap.push.codec.mqtt;

import io.netty.handler.codec.DecoderResult;

public class MqttMessage {
    public final MqttFixedHeader mqttFixedHeader;
    public final Object variableHeader;
    public final Object payload;
    public final DecoderResult decoderResult;

    public MqttMessage(MqttFixedHeader mqttFixedHeader) {
        this(mqttFixedHeader, null, null);
    }

    public MqttMessage(MqttFixedHeader mqttFixedHeader, Object variableHeader) {
        this(mqttFixedHeader, variableHeader, null);
    }

    public MqttMessage(MqttFixedHeader mqttFixedHeader, Object variableHeader, Object payload) {
        this(mqttFixedHeader, variableHeader, payload, DecoderResult.SUCCESS);
    }

    public MqttMessage(MqttFixedHeader mqttFixedHeader, Object variableHeader, Object payload, DecoderResult decoderResult) {
        this.mqttFixedHeader = mqttFixedHeader;
        this.variableHeader = variableHeader;
        this.payload = payload;
        this.decoderResult = decoderResult;
    }

    public MqttFixedHeader fixedHeader() {
        return mqttFixedHeader;
    }

    public Object variableHeader() {
        return variableHeader;
    }

    public Object payload() {
        return payload;
    }

    public DecoderResult decoderResult() {
        return decoderResult;
    }

    @Override
    public String toString() {
        // Uses the runtime subclass name, and leaves decoderResult out of the text.
        return getClass().getSimpleName() + "{fixedHeader=" + mqttFixedHeader + ", variableHeader=" + variableHeader
                + ", payload=" + payload + '}';
    }
}
