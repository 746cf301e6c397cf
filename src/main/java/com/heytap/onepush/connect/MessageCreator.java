/*
 * Builds the MQTT-style packets the push connection sends: a CONNECT whose header flags and
 * payload come from a SecurityParams bundle plus the highest sequence ID known to MessageManager,
 * DISCONNECT and ping packets, PUBACK acknowledgements and PUBLISH uploads. Every method is
 * static. The ping messages are created once and then shared, and publish payloads are copied into
 * buffers from a heap allocator that does not pool.
 */
package com.heytap.onepush.connect;

import com.heytap.codec.omtt.MqttConnectMessage2;
import com.heytap.codec.omtt.MqttConnectPayload2;
import com.heytap.codec.omtt.MqttConnectVariableHeader2;
import com.heytap.codec.omtt.MqttPubAckMessage2;
import com.heytap.codec.omtt.MqttPubAckPayload2;
import com.heytap.codec.omtt.MqttPubAckVariableHeader2;
import com.heytap.codec.omtt.MqttPublishMessage;
import com.heytap.codec.omtt.MqttPublishVariableHeader2;
import com.heytap.push.codec.mqtt.MqttFixedHeader;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;
import com.heytap.push.codec.mqtt.MqttQoS;
import com.heytap.push.codec.mqtt.MqttVersion;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.UnpooledByteBufAllocator;

import app.connection.SecurityParams;
import app.deviceid.DeviceIdManager;
import app.log3.Logger2;
import app.push.ConsoleLog;
import app.push.dispatch.MessageManager;

public class MessageCreator {

    public static final String TAG = "MessageCreator";

    /**
     * Passing false turns preferDirect off, so buffers come from the heap rather than direct
     * memory.
     */
    public static final ByteBufAllocator allocator = new UnpooledByteBufAllocator(false); // 不走内存池

    /**
     * Created lazily by getPingRequest and getPingResponse and then reused for every ping, so
     * callers must not change them.
     */
    public static MqttMessage pingRequest = null;
    public static MqttMessage pingResponse = null;


    /**
     * 创建CONNECT 报文
     */
    public static MqttConnectMessage2 createConnectMessage(MqttVersion protocalVersion, SecurityParams data) {

        MqttFixedHeader fixedVariableHeader = new MqttFixedHeader(MqttMessageType.CONNECT, false, MqttQoS.AT_MOST_ONCE, false, 0);

        // Each flag mirrors whether SecurityParams holds that item; the API-key flag is set only
        // when both the encrypted key and the encrypted secret are present.
        MqttConnectVariableHeader2
            variableVariableHeader =
            new MqttConnectVariableHeader2(protocalVersion.protocolName(), protocalVersion.protocolLevel(),
                data.hasSymmetricKey(), data.hasEncryptedApiKey() && data.hasEncryptedApiSecret(), true,
                data.hasEncryptedMetaData(), data.hasUnitId(), data.getKeepAliveTime(), 1);

        // Carries the highest stored sequence ID from MessageManager alongside the encrypted
        // credentials, metadata and unit ID.
        MqttConnectPayload2
            connectPayload =
            new MqttConnectPayload2(data.getEncryptedDeviceId(), data.getSymmetricKey(), data.getEncryptedApiKey(),
                data.getEncryptedApiSecret(), getMaxSeqId(), data.getEncryptedMetaData(), data.getUnitId());

        // Device-ID logging swallows its own exceptions, so a failed lookup never stops the
        // CONNECT from being built.
        logDeviceId();

        String unitId;
        // A missing unit ID is logged as the text null; otherwise its bytes are decoded with the
        // platform default charset, for the log line only.
        if (data.getUnitId() == null) {
            unitId = "null";
        } else {
            unitId = new String(data.getUnitId());
        }
        ConsoleLog.logInfo("[Connect] maxSeqId = " + getMaxSeqId() + ", unitId = " + unitId);

        return new MqttConnectMessage2(fixedVariableHeader, variableVariableHeader, connectPayload);
    }

    /**
     * 创建DISCONNECT 报文
     */
    public static MqttMessage createDisconnectMessage() {
        return new MqttMessage(new MqttFixedHeader(MqttMessageType.DISCONNECT, false, MqttQoS.AT_MOST_ONCE, false, 0), null, null);
    }

    public static MqttMessage getPingRequest() {
        if (pingRequest == null) {
            pingRequest = new MqttMessage(new MqttFixedHeader(MqttMessageType.PINGREQ, false, MqttQoS.AT_MOST_ONCE, false, 0), null, null);
        }
        return pingRequest;
    }

    public static MqttMessage getPingResponse() {
        if (pingResponse == null) {
            pingResponse = new MqttMessage(new MqttFixedHeader(MqttMessageType.PINGRESP, false, MqttQoS.AT_MOST_ONCE, false, 0), null, null);
        }
        return pingResponse;
    }

    /**
     * Hands the payload array to MqttPubAckPayload2 without a null check; the business ID, ack
     * level and message ID go in the variable header.
     */
    public static MqttPubAckMessage2 createPubAckMessage(byte businessId,
                                               byte busAckLevel, long messageId, byte[] payload) {
        MqttFixedHeader fixedHeader = new MqttFixedHeader(MqttMessageType.PUBACK, false, MqttQoS.AT_MOST_ONCE, false, 0);
        MqttPubAckVariableHeader2 variableHeader =
                new MqttPubAckVariableHeader2(businessId, busAckLevel, messageId);
        MqttPubAckPayload2 upPayload = new MqttPubAckPayload2(payload);
        return new MqttPubAckMessage2(fixedHeader, variableHeader, upPayload);
    }

    /**
     * @param businessId 业务通道ID
     * @param qos        消息等级
     * @param messageId  消息ID
     * @param payload    消息报文，为 null 时返回 null
     */
    public static MqttPublishMessage createPublishMessage(byte businessId, byte qos, int messageId, byte[] payload) {
        if (payload == null) {
            ConsoleLog.logWarn("[createUpStreamMessage] Payload cannot be null");
            return null;
        }
        // The fixed header always says AT_MOST_ONCE; the caller's qos byte travels only in the
        // variable header.
        MqttFixedHeader fixedHeader = new MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_MOST_ONCE, false, 0);
        MqttPublishVariableHeader2 variableHeader = new MqttPublishVariableHeader2(businessId, qos, messageId);
        ByteBuf buf = null;
        try {
            // The buffer is sized to the payload, e.g. 12 bytes for a 12-byte array. On success it
            // belongs to the returned message; if building fails it is released here and null is
            // returned.
            buf = allocator.buffer(payload.length);
            buf.writeBytes(payload);
            return new MqttPublishMessage(fixedHeader, variableHeader, buf);
        } catch (Exception e) {
            if (buf != null) {
                buf.release();
            }
            ConsoleLog.logError("[createUpStreamMessage]", e);
        }
        return null;
    }

    /**
     * Reads the current maximum sequence ID from MessageManager on each call; createConnectMessage
     * calls it twice, once for the payload and once for the log line.
     */
    public static long getMaxSeqId() {
        return MessageManager.getInstance().getMaxSeq();
    }

    public static void logDeviceId() {
        try {
            Logger2.fatalWithTag(TAG, "Device[64] id: " + DeviceIdManager.Holder.getInstance().getDeviceIdString());
        } catch (Exception ignored) { }
    }
}
