package com.heytap.codec.omtt;

import io.netty.handler.codec.DecoderResult;

public class MqttMessage {
    public final MqttFixedHeader fixedHeader;
    public final Object variableHeader;
    public final Object payload;
    public final DecoderResult decoderResult;

    public MqttMessage(MqttFixedHeader fixedHeader, Object variableHeader, Object payload) {
        this(fixedHeader, variableHeader, payload, DecoderResult.SUCCESS);
    }

    public MqttMessage(MqttFixedHeader fixedHeader, Object variableHeader, Object payload, DecoderResult decoderResult) {
        this.fixedHeader = fixedHeader;
        this.variableHeader = variableHeader;
        this.payload = payload;
        this.decoderResult = decoderResult;
    }

    public MqttFixedHeader fixedHeader() {
        return fixedHeader;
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
        return getClass().getSimpleName() + "{fixedHeader=" + fixedHeader + ", variableHeader=" + variableHeader + '}';
    }
}
