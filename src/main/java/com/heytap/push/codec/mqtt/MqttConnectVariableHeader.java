package com.heytap.push.codec.mqtt;

/**
 * The CONNECT variable header. Besides the MQTT flags it carries whether the payload holds the
 * api key and secret (the user name and password flags), the token and the metadata.
 */
public final class MqttConnectVariableHeader {
    public final String name;
    public final int version;
    public final boolean hasWill;
    public final boolean isWillRetain;
    public final boolean isCleanSession;
    public final boolean hasUserName;
    public final boolean hasPassword;
    public final boolean hasToken;
    public final boolean hasMetaData;
    public final int keepAliveTimeSeconds;

    public MqttConnectVariableHeader(String name, int version, boolean hasWill, boolean isWillRetain, boolean isCleanSession,
            boolean hasUserName, boolean hasPassword, boolean hasToken, boolean hasMetaData, int keepAliveTimeSeconds) {
        this.name = name;
        this.version = version;
        this.hasWill = hasWill;
        this.isWillRetain = isWillRetain;
        this.isCleanSession = isCleanSession;
        this.hasUserName = hasUserName;
        this.hasPassword = hasPassword;
        this.hasToken = hasToken;
        this.hasMetaData = hasMetaData;
        this.keepAliveTimeSeconds = keepAliveTimeSeconds;
    }

    @Override
    public String toString() {
        return "MqttConnectVariableHeader{name=" + name + ", version=" + version + ", hasUserName=" + hasUserName
                + ", hasPassword=" + hasPassword + ", hasToken=" + hasToken + ", hasMetaData=" + hasMetaData
                + ", keepAliveTimeSeconds=" + keepAliveTimeSeconds + '}';
    }
}
