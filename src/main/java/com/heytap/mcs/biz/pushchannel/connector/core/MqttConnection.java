/*
 * Connection contract: connect to an IpInfo, send MQTT messages by type with or without a
 * WriteCallback, and close.
 */
package com.heytap.mcs.biz.pushchannel.connector.core;

import com.heytap.mcs.httpdns.model.IpInfo;
import com.heytap.push.codec.mqtt.MqttMessage;

public interface MqttConnection {

    public void sendMessage(MqttMessage message, int type);

    public void write(MqttMessage message, int type, WriteCallback callback);

    public void close();

    public void connect(IpInfo ipInfo);
}
