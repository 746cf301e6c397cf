/*
 * Immutable holder for the fields a client sends when it connects: identity, user name and
 * password, API key and secret, digitalEnvelope, metadata and a maximum message ID. The
 * constructor stores each argument as given, without checks, so nulls and empty strings pass
 * through unchanged. Each accessor returns its field directly. toString joins every field into one
 * line, with string values in single quotes.
 */
package com.heytap.push.codec.mqtt;

/**
 * 连接载荷。
 */
public final class MqttConnectPayload {

    private final String clientIdentifier;
    private final String userName;
    private final String password;
    private final String apiKey;
    private final String apiSecret;
    private final String digitalEnvelope;
    private final String metaData;
    /**
     * Plain int with no range check, so any value is kept, including zero or a negative number.
     */
    private final int maxMessageId;

    /**
     * The seven String parameters share one type, so swapping two of them, such as apiKey and
     * apiSecret, still compiles but stores each value in the wrong field.
     */
    public MqttConnectPayload(String clientIdentifier,
                              String userName,
                              String password,
                              String apiKey,
                              String apiSecret,
                              String digitalEnvelope,
                              String metaData,
                              int maxMessageId) {
        this.clientIdentifier = clientIdentifier;
        this.userName = userName;
        this.password = password;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.digitalEnvelope = digitalEnvelope;
        this.metaData = metaData;
        this.maxMessageId = maxMessageId;
    }

    /**
     * @return 返回客户端ID，用于唯一标识一个客户端
     */
    public String clientIdentifier() {
        return clientIdentifier;
    }

    /**
     * @return 返回用户名
     */
    public String userName() {
        return userName;
    }

    /**
     * @return 返回密码
     */
    public String password() {
        return password;
    }

    /**
     * @return 返回api key
     */
    public String apiKey() {
        return apiKey;
    }

    /**
     * @return 返回api secret
     */
    public String apiSecret() {
        return apiSecret;
    }

    /**
     * @return 返回digitalEnvelope
     */
    public String digitalEnvelope() {
        return digitalEnvelope;
    }

    /**
     * @return 返回元数据
     */
    public String metaData() {
        return metaData;
    }

    /**
     * @return 返回最大消息ID
     */
    public int maxMessageId() {
        return maxMessageId;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes, for example userName='null'.
        return "MqttConnectPayload{" +
                "clientIdentifier='" + clientIdentifier + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", apiKey='" + apiKey + '\'' +
                ", apiSecret='" + apiSecret + '\'' +
                ", digitalEnvelope='" + digitalEnvelope + '\'' +
                ", metaData='" + metaData + '\'' +
                ", maxMessageId=" + maxMessageId +
                '}';
    }
}
