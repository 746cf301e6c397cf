/*
 * The raw bytes a PUBACK carries after its header; null means nothing is written.
 */
package com.heytap.codec.omtt;

public final class MqttPubAckPayload2 {
    public final byte[] bytes;

    public MqttPubAckPayload2(byte[] bytes) {
        this.bytes = bytes;
    }
}
