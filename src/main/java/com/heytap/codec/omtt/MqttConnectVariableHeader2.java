/*
 * Holds the CONNECT header exactly as MqttDecoder.decodeConnect reads it. The five has-flags come
 * from bits 0x80 down to 0x08 of one flags byte, and each one decides whether the matching payload
 * field is read, so a header and its payload must agree on which fields exist.
 */
package com.heytap.codec.omtt;

/**
 * The CONNECT variable header: protocol name and level, one flag per optional payload field, the
 * keep-alive in seconds and the connect type.
 */
public final class MqttConnectVariableHeader2 {
    public final String name;
    public final int version;
    public final boolean hasSymmetricKey;
    public final boolean hasApiKeyAndSecret;
    public final boolean hasMaxSeqId;
    public final boolean hasMetaData;
    public final boolean hasUnitId;
    /**
     * Read as an unsigned short, so it ranges from 0 to 65535.
     */
    public final int keepAliveTimeSeconds;
    public final int connectType;

    public MqttConnectVariableHeader2(String name, int version, boolean hasSymmetricKey, boolean hasApiKeyAndSecret,
            boolean hasMaxSeqId, boolean hasMetaData, boolean hasUnitId, int keepAliveTimeSeconds, int connectType) {
        this.name = name;
        this.version = version;
        this.hasSymmetricKey = hasSymmetricKey;
        this.hasApiKeyAndSecret = hasApiKeyAndSecret;
        this.hasMaxSeqId = hasMaxSeqId;
        this.hasMetaData = hasMetaData;
        this.hasUnitId = hasUnitId;
        this.keepAliveTimeSeconds = keepAliveTimeSeconds;
        this.connectType = connectType;
    }

    @Override
    public String toString() {
        // The text leaves out hasMaxSeqId and connectType; read those fields directly when tracing
        // a connect.
        return "MqttConnectVariableHeader{name=" + name + ", version=" + version + ", hasSymmetricKey=" + hasSymmetricKey
                + ", hasApiKeyAndSecret=" + hasApiKeyAndSecret + ", hasMetaData=" + hasMetaData + ", hasUnitId="
                + hasUnitId + ", keepAliveTimeSeconds=" + keepAliveTimeSeconds + '}';
    }
}
