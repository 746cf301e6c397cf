/*
 * Builds the MQTT messages the push client exchanges with its server: connect and connect-ack,
 * disconnect, pings, publish acks and publishes. A connect message carries the device id and, when
 * a token is given, encrypted API credentials plus an encrypted protobuf record of device, network
 * and location details. Upstream data (instant-message acks, exception acks and daily device
 * statistics) is encoded as a protobuf, wrapped in an UpStreamMessage by createUpstreamMessage,
 * and then passed to createPublishMessage. The only state held here is the two cached ping
 * messages; everything else is read on each call from ClientManager, the config stores and the
 * device helpers.
 */
package connect2;

import app.util.SystemUtil;

import android.content.Context;
import android.text.TextUtils;

import com.android.org.conscrypt.Hex;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.McsStatConfig;
import com.heytap.mcs.cipher.McsCipher;
import com.heytap.mcs.taldalor.mmkv.AppRegisterStore;
import com.heytap.mcs.taldalor.mmkv.OplusConfigStore;
import com.heytap.mcs.utils.MultiUserUtils;
import com.heytap.push.codec.mqtt.MqttConnAckMessage;
import com.heytap.push.codec.mqtt.MqttConnAckVariableHeader;
import com.heytap.push.codec.mqtt.MqttConnectMessage;
import com.heytap.push.codec.mqtt.MqttConnectPayload;
import com.heytap.push.codec.mqtt.MqttConnectReturnCode;
import com.heytap.push.codec.mqtt.MqttConnectVariableHeader;
import com.heytap.push.codec.mqtt.MqttFixedHeader;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;
import com.heytap.push.codec.mqtt.MqttPubAckMessage;
import com.heytap.push.codec.mqtt.MqttPubAckVariableHeader;
import com.heytap.push.codec.mqtt.MqttPublishMessage;
import com.heytap.push.codec.mqtt.MqttPublishVariableHeader;
import com.heytap.push.codec.mqtt.MqttQoS;
import com.heytap.push.codec.mqtt.MqttVersion;
import com.heytap.push.proto.PushProto;

import app.push.whitelist.ClientManager;
import app.notification.NumberLogHelper;
import app.log.McsLog;
import app.launch.ExceptionLog;
import app.deepsleep.DeepSleepManager;
import app.openid.OpenIdHelper;
import app.device2.DeviceIdUtil;
import device.DeviceInfo2;
import packageutil.PackageHelper;
import address.AddressFactory;
import address.SimpleAddress;
import network.NetworkApiService;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.util.CharsetUtil;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * All members are static, so the factory is used without an instance.
 */
public class MqttMessageFactory {

    public static final MqttMessageType TYPE_CONNECT = MqttMessageType.CONNECT;
    public static final MqttMessageType TYPE_CONNACK = MqttMessageType.CONNACK;
    public static final MqttMessageType TYPE_PUBLISH = MqttMessageType.PUBLISH;
    public static final MqttMessageType TYPE_PUBACK = MqttMessageType.PUBACK;
    public static final MqttMessageType TYPE_PINGREQ = MqttMessageType.PINGREQ;
    public static final MqttMessageType TYPE_PINGRESP = MqttMessageType.PINGRESP;
    public static final MqttMessageType TYPE_DISCONNECT = MqttMessageType.DISCONNECT;

    /**
     * Message ids for the MQTT variable header; createUpstreamMessage always sends
     * MESSAGE_ID_UPSTREAM.
     */
    public static final short MESSAGE_ID_NONE = 0;

    public static final short MESSAGE_ID_UPSTREAM = 1;

    public static final short MESSAGE_ID_ACK = 2;

    public static final int QOS_AT_LEAST_ONCE = 1;
    public static final int QOS_EXACTLY_ONCE = 2;
    public static final int ACK_TYPE_RECEIVED = 1;
    public static final int ACK_TYPE_SHOWN = 2;
    public static final int ACK_TYPE_CLICKED = 3;
    public static final int ACK_TYPE_DELETED = 4;
    /**
     * Topic type stamped on every upstream publish built by createUpstreamMessage.
     */
    public static final short UPSTREAM_TOPIC_TYPE = 7;
    public static final String KEY_PUBLISH_TYPE = "publishType";
    public static final int PUBLISH_TYPE_INSTANT = 1;
    public static final int PUBLISH_TYPE_PRIVATE = 2;
    public static final int PUBLISH_TYPE_EXCEPTION = 3;
    public static final String KEY_EXCEPTION_TYPE = "exceptionType";
    public static final String KEY_CHANNEL_ID = "channelId";
    public static final String KEY_PKG = "pkg";
    public static final String KEY_MESSAGE_ID = "messageId";
    public static final String KEY_ACK_TYPE = "ackType";
    public static final String KEY_USER_ID = "userId";
    public static final String EXTRA_OS_VERSION = "osVersion";
    public static final String EXTRA_SLEEP = "sleep";
    public static final String EXTRA_IMEI = "imei";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_BRAND = "brand";
    public static final boolean CLEAN_SESSION = true;
    public static final boolean HAS_WILL = false;
    public static final boolean WILL_RETAIN = false;
    public static final boolean HAS_USER_NAME = true;
    public static final boolean HAS_PASSWORD = true;
    public static final boolean HAS_TOKEN = true;
    public static final boolean HAS_META_DATA = true;
    /**
     * Keep-alive interval in seconds, written into the connect variable header by
     * createConnectMessage.
     */
    public static final int KEEP_ALIVE_SECONDS = 600;
    public static final String EMPTY_APP_ID = "";
    public static final Charset DEFAULT_CHARSET = CharsetUtil.UTF_8;
    /**
     * Unpooled allocator with direct buffers turned off, so createPublishMessage gets heap buffers
     * that are not returned to any pool.
     */
    public static final ByteBufAllocator ALLOCATOR = new UnpooledByteBufAllocator(false);
    public static final String EMPTY_PACKAGE_NAME = "";
    /**
     * Filled on the first call to createPingReqMessage or createPingRespMessage and then handed
     * out again on every later call.
     */
    public static MqttMessage pingReqMessage;
    public static MqttMessage pingRespMessage;
    /**
     * Builds an accepted connect-ack; nothing in it depends on the caller or on stored state.
     */
    public static MqttConnAckMessage createConnAckMessage() {
        MqttFixedHeader mqttFixedHeader = new MqttFixedHeader(MqttMessageType.CONNACK, false, MqttQoS.AT_MOST_ONCE, false, 0);
        MqttConnAckVariableHeader mqttConnAckVariableHeader = new MqttConnAckVariableHeader(MqttConnectReturnCode.CONNECTION_ACCEPTED, true);
        return new MqttConnAckMessage(mqttFixedHeader, mqttConnAckVariableHeader);
    }
    /**
     * Chooses between two payload shapes by token. An empty or null token sends the raw device id
     * with empty credentials. Any other token sends the encrypted device id, the API key and
     * secret, and the encrypted metadata. The pending message count from ClientManager is added in
     * both cases.
     */
    public static MqttConnectMessage createConnectMessage(MqttVersion mqttVersion, String token) {
        MqttFixedHeader mqttFixedHeader = new MqttFixedHeader(MqttMessageType.CONNECT, false, MqttQoS.AT_MOST_ONCE, false, 0);
        // Flag values are fixed literals, and the keep-alive is taken from KEEP_ALIVE_SECONDS.
        MqttConnectVariableHeader mqttConnectVariableHeader = new MqttConnectVariableHeader(mqttVersion.protocolName(), mqttVersion.protocolLevel(), false, false, true, true, true, true, true, KEEP_ALIVE_SECONDS);
        // Starting these at null means that a value not reached before an exception goes into the
        // payload as null.
        String clientId = null;
        String metaData = null;
        String apiKey = null;
        String apiSecret = null;
        try {
            if (TextUtils.isEmpty(token)) {
                // Without a token the plain device id is sent with empty credentials and no metadata
                clientId = ClientManager.getInstance().getDeviceId();
                metaData = "";
                apiSecret = "";
                apiKey = "";
            } else {
                clientId = McsCipher.encrypt(ClientManager.getInstance().getDeviceId());
                Context context = ClientManager.getInstance().getContext();
                apiKey = McsCipher.getApiKey();
                apiSecret = McsCipher.getApiSecret();
                String networkType = NetworkApiService.getNetworkType(context);
                String regionCode = DeviceInfo2.getRegionCode();
                String timezoneCode = SystemUtil.getDefaultTimeZoneOffset();
                SimpleAddress simpleAddress = AddressFactory.getInstance().newAddress();
                // The SSID is hidden when either the region flag or the statistics ban is set. The
                // second argument below is its negation, so it is true only when both checks
                // return false.
                boolean hideWifiSsid = McsRegionUtil.checkRegionFlag(context) || McsStatConfig.banWifiSsid();
                String wifiSsid = NetworkApiService.getWifiSsid(context, hideWifiSsid ^ true);
                // Reset time is stored as a long and integer-divided by 1000 before being turned
                // into a string. A stored 1234567 becomes "1234", and a missing key gives "0". A
                // missing is_reset key reads as true.
                PushProto.ConnectionMetaData connectionMetaData = PushProto.ConnectionMetaData.newBuilder().setNetworkType(networkType).setRegionCode(regionCode).setTimezoneCode(timezoneCode).setLocationX(simpleAddress.getLocationX()).setLocationY(simpleAddress.getLocationY()).setProvince(simpleAddress.getProvince()).setCity(simpleAddress.getCity()).setDistrict(simpleAddress.getDistrict()).setWifiSsid(wifiSsid).setIsReset(AppRegisterStore.getInstance().getBooleanValue("is_reset", true)).setResetTime(String.valueOf(OplusConfigStore.getInstance().getLong("reset_time", 0L) / 1000L)).setMcsVersion(PackageHelper.getCachedVersionName(context)).setModel(DeviceInfo2.getModel()).setDuid(OpenIdHelper.getDuid(context)).setOuid(OpenIdHelper.getOuid(context)).setOsVersion(DeviceInfo2.getAndroidVersion()).setImei(DeviceIdUtil.getImei(context)).setUserId(SystemUtil.getCurrentUserId(context)).setBrand(DeviceInfo2.getBrand()).setSleep(DeepSleepManager.getInstance().getDeepSleepFlag()).build();
                if (McsLog.isLoggable()) {
                    McsLog.info("ConnectionMetaData:isReset=" + connectionMetaData.getIsReset() + ",resetTime=" + connectionMetaData.getResetTime() + ",DUID=" + connectionMetaData.getDuid() + ",OUID=" + connectionMetaData.getOuid() + ",sleep=" + connectionMetaData.getSleep());
                }
                // Metadata is serialized to protobuf bytes, turned into a hex string and then
                // encrypted, so the payload field holds the cipher output of that hex text.
                metaData = McsCipher.encrypt(Hex.bytesToHexString(connectionMetaData.toByteArray()));
            }
        }
        catch (Exception exception) {
            // Values obtained before the failure are still sent, the metadata is dropped
            ExceptionLog.logException(exception, new StringBuilder("createConnectMessage--Exception:"));
        }
        MqttConnectPayload mqttConnectPayload = new MqttConnectPayload(clientId, null, null, apiKey, apiSecret, token, metaData, ClientManager.getInstance().getPendingMessageCount());
        return new MqttConnectMessage(mqttFixedHeader, mqttConnectVariableHeader, mqttConnectPayload);
    }
    /**
     * Disconnect is only a fixed header, with no variable header or payload.
     */
    public static MqttMessage createDisconnectMessage() {
        return new MqttMessage(new MqttFixedHeader(TYPE_DISCONNECT, false, MqttQoS.AT_MOST_ONCE, false, 0));
    }
    /**
     * The first argument goes into the exception private message id and the second into the max
     * private message id. Callers must keep this order, because both are plain ints and a swap
     * would not fail to compile.
     */
    public static MqttMessage createExceptionAckMessage(int exceptionMessageId, int maxMessageId, int exceptionType) {
        PushProto.ExceptionAck exceptionAck = PushProto.ExceptionAck.newBuilder().setMaxPrivateMessageId(maxMessageId).setExceptionType(exceptionType).setExceptionPrivateMessageId(exceptionMessageId).build();
        // Exception acks have no owning package or app id, so both are sent as empty strings.
        return MqttMessageFactory.createUpstreamMessage("", "", "ExceptionAck", exceptionAck.toByteString());
    }
    /**
     * Returns null when messageId or registrationId is null, so callers must check for null before
     * sending. An empty registrationId is passed through as an empty string.
     */
    public static MqttMessage createInstantMessageAckMessage(String pkgName, String messageId, String registrationId, int ackType) {
        MqttMessage mqttMessage = null;
        if (messageId != null && registrationId != null) {
            PushProto.InstantMessageAck instantMessageAck = PushProto.InstantMessageAck.newBuilder().setMessageId(messageId).setRegistrationId(TextUtils.isEmpty(registrationId) ? "" : registrationId).setAckType(ackType).build();
            mqttMessage = MqttMessageFactory.createUpstreamMessage(pkgName, "", "InstantMessageAck", instantMessageAck.toByteString());
        }
        return mqttMessage;
    }
    /**
     * The first call creates the ping request and every later call returns that same object, so
     * the message must not be changed after it is handed out.
     */
    public static MqttMessage createPingReqMessage() {
        if (pingReqMessage == null) {
            pingReqMessage = new MqttMessage(new MqttFixedHeader(TYPE_PINGREQ, false, MqttQoS.AT_MOST_ONCE, false, 0));
        }
        return pingReqMessage;
    }
    /**
     * Cached the same way as the ping request, in its own field.
     */
    public static MqttMessage createPingRespMessage() {
        if (pingRespMessage == null) {
            pingRespMessage = new MqttMessage(new MqttFixedHeader(TYPE_PINGRESP, false, MqttQoS.AT_MOST_ONCE, false, 0));
        }
        return pingRespMessage;
    }

    /**
     * The variable header takes topicType first and messageId second, the reverse of this method's
     * parameter order.
     */
    public static MqttPubAckMessage createPublishAckMessage(int messageId, short topicType) {
        MqttFixedHeader mqttFixedHeader = new MqttFixedHeader(MqttMessageType.PUBACK, false, MqttQoS.AT_LEAST_ONCE, false, 0);
        MqttPubAckVariableHeader mqttPubAckVariableHeader = new MqttPubAckVariableHeader(topicType, messageId);
        // The message id is logged only when logging is on, and the ack is built whether or not it
        // is.
        if (McsLog.isLoggable()) {
            NumberLogHelper.logInt("createPublishAckMessage--messageId:", messageId);
        }
        return new MqttPubAckMessage(mqttFixedHeader, mqttPubAckVariableHeader);
    }
    /**
     * Each publish uses at-least-once QoS and carries its own fresh buffer.
     */
    public static MqttPublishMessage createPublishMessage(byte[] payload, short messageId, short topicType) {
        MqttFixedHeader mqttFixedHeader = new MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_LEAST_ONCE, true, 0);
        MqttPublishVariableHeader mqttPublishVariableHeader = new MqttPublishVariableHeader(messageId, topicType);
        ByteBuf byteBuf = ALLOCATOR.buffer();
        // writeBytes copies the array into the buffer, so the caller may reuse payload afterwards.
        // A null payload fails here.
        byteBuf.writeBytes(payload);
        return new MqttPublishMessage(mqttFixedHeader, mqttPublishVariableHeader, byteBuf);
    }

    public static MqttMessage createDeviceStatisticsMessage() {
        ClientManager.getInstance().getContext();

        // The date is today in the default time zone, written as eight digits of year, month and
        // day. Every counter reads 0 when its key has never been stored.
        PushProto.DeviceStatistics deviceStatistics = PushProto.DeviceStatistics.newBuilder()
                .setClientStatDate(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()))
                .setStartupCount(OplusConfigStore.getInstance().getInt("startup_count", 0))
                .setCrashCount(OplusConfigStore.InstanceHolder.INSTANCE.getInt("crash_count_daily", 0))
                .setConnectionCount(OplusConfigStore.InstanceHolder.INSTANCE.getInt("connect_count", 0))
                .setConnectionFailedCount(OplusConfigStore.InstanceHolder.INSTANCE.getInt("connect_failed_count", 0))
                .setHeartCount(OplusConfigStore.InstanceHolder.INSTANCE.getInt("heart_count", 0))
                .setHeartFailedCount(OplusConfigStore.InstanceHolder.INSTANCE.getInt("heart_failed_count", 0))
                .build();

        // The log line repeats the fields read back from the built message, so it shows exactly
        // what will be sent.
        if (McsLog.isLoggable()) {
            McsLog.debugTagged("DeviceStatistics",
                    String.format("date:%s, startup:%d, crash:%d, connection:%d, connectionFailed:%d, heart:%d, heartFailed:%d",
                            deviceStatistics.getClientStatDate(),
                            deviceStatistics.getStartupCount(),
                            deviceStatistics.getCrashCount(),
                            deviceStatistics.getConnectionCount(),
                            deviceStatistics.getConnectionFailedCount(),
                            deviceStatistics.getHeartCount(),
                            deviceStatistics.getHeartFailedCount()));
        }

        return MqttMessageFactory.createUpstreamMessage("", "", "DeviceStatistics", deviceStatistics.toByteString());
    }
    /**
     * Wraps one protobuf body in an UpStreamMessage and publishes it with the fixed upstream
     * message id and topic type. This is the common path for exception acks, instant-message acks
     * and device statistics.
     */
    public static MqttMessage createUpstreamMessage(String pkgName,
                                 String appId,
                                 String messageType,
                                 com.google.protobuf.ByteString contents) {
        PushProto.UpStreamMessage upStreamMessage = PushProto.UpStreamMessage.newBuilder()
                .setAppPackageName(pkgName == null ? "" : pkgName)
                .setAppId(appId)
                .setContent(contents)
                .setMessageType(messageType)
                .build();
        // The whole encoded message is logged as a byte array, so this branch serializes the
        // message once more on top of the serialization for sending.
        if (McsLog.isLoggable()) {
            McsLog.debug("createUpstreamMessage--messageType:" + messageType
                    + ",content:" + contents + ",upStreamMessage:"
                    + java.util.Arrays.toString(upStreamMessage.toByteArray()));
        }
        return MqttMessageFactory.createPublishMessage(
                upStreamMessage.toByteArray(),
                MESSAGE_ID_UPSTREAM,
                UPSTREAM_TOPIC_TYPE);
    }

    /**
     * Returns a JSON object text with osVersion, imei, userId, brand and sleep. sleep is 1 when
     * the device is in deep sleep at the current time and 0 otherwise.
     */
    public static String getDeviceExtra(Context context) {
        JSONObject deviceExtra = new JSONObject();
        try {
            deviceExtra.put("osVersion", DeviceInfo2.getAndroidVersion());
            deviceExtra.put("imei", DeviceIdUtil.getImei(context));
            deviceExtra.put("userId", MultiUserUtils.getContextUserId(context));
            deviceExtra.put("brand", DeviceInfo2.getBrand());
            deviceExtra.put("sleep", DeepSleepManager.getInstance().isDeepSleepStatus(System.currentTimeMillis()) ? 1 : 0);
        } catch (Exception ex) {
            if (McsLog.isLoggable()) {
                McsLog.debugTagged("com.heytap.mcs---", "get device extra fail:" + ex);
            }
        }
        return deviceExtra.toString();
    }

}
