package com.heytap.codec.omtt;

/**
 * The CONNECT payload. Only the fields whose flag the variable header sets are on the wire.
 */
public final class MqttConnectPayload2 {
    public final byte[] deviceId;
    public final byte[] symmetricKey;
    public final byte[] apiKey;
    public final byte[] apiSecret;
    public final long maxSeqId;
    public final byte[] metaData;
    public final byte[] unitId;

    public MqttConnectPayload2(byte[] deviceId, byte[] symmetricKey, byte[] apiKey, byte[] apiSecret, long maxSeqId,
            byte[] metaData, byte[] unitId) {
        this.deviceId = deviceId;
        this.symmetricKey = symmetricKey;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.maxSeqId = maxSeqId;
        this.metaData = metaData;
        this.unitId = unitId;
    }
}
