package com.heytap.push.codec.mqtt;

/**
 * A PUBLISH carries no topic name: the message type and the channel (topic type) that the
 * payload belongs to.
 */
public final class MqttPublishVariableHeader {
    public final short messageType;
    public final short channelId;

    public MqttPublishVariableHeader(short messageType, short channelId) {
        this.messageType = messageType;
        this.channelId = channelId;
    }

    public short messageType() {
        return messageType;
    }

    public short channelId() {
        return channelId;
    }

    @Override
    public String toString() {
        return "MqttPublishVariableHeader{messageType=" + messageType + ", channelId=" + channelId + '}';
    }
}
