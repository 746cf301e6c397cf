/*
 * Builds and sends an SMS acknowledgement upstream. sendSmsUpStreamMessage checks its arguments
 * and encodes message id, registration id and ack type into an SmsUpStream. It wraps those bytes
 * as the content of an UpStreamMessage of type 0, then ships that inside a MetaMessage through the
 * connection client. Both builders are static and keep no state; the singleton only carries the
 * send method.
 */
package app.push.dispatch;

import android.text.TextUtils;

import app.connection.MetaMessage;
import app.data.StringAppendUtil;
import app.data.StringConcatUtil;
import app.log3.Logger2;

import com.heytap.onepush.connect.ConnectClient;
import com.heytap.onepush.proto.OnePushUpMessageProto;
import com.google.protobuf.ByteString;

/**
 * OnePush上行消息管理类
 * 负责构建和发送上行消息,如短信上行消息
 */
public class WelsaRiaUpMessageManager {
    public static final String TAG = "WelsaRiaUpMessageManager";
    /**
     * Message type byte set on the outgoing MetaMessage.
     */
    public static final byte SMS_UP_TYPE = 0x0B;

    public WelsaRiaUpMessageManager() {
    }

    // 供单例持有者创建实例,参数未使用
    public WelsaRiaUpMessageManager(int i) {
    }

    /**
     * 构建上行消息流
     *
     * @param pkgName     - 应用包名
     * @param appId       - 应用ID
     * @param type        - 上行消息类型
     * @param messageData - 消息数据字节数组
     * @return UpStreamMessage - 构建好的上行消息对象
     */
    public static OnePushUpMessageProto.UpStreamMessage buildUpStreamMessage(int type, String pkgName, String appId, byte[] messageData) {
        // A null or empty app id is sent as an empty string, since protobuf setters reject null;
        // the package name gets no such fallback and relies on the check in
        // sendSmsUpStreamMessage.
        return OnePushUpMessageProto.UpStreamMessage.newBuilder().setAppId(TextUtils.isEmpty(appId) ? "" : appId)
                .setAppPackageName(pkgName)
                .setContent(ByteString.copyFrom(messageData))
                .setMessageType(OnePushUpMessageProto.UpStreamType.valueOf(type)).build();
    }

    /**
     * 构建短信上行消息流
     *
     * @param messageID  - 消息ID
     * @param regId      - 注册ID
     * @param ackType    - 确认类型
     * @return SmsUpStream - 构建好的短信上行消息流对象
     */
    public static OnePushUpMessageProto.SmsUpStream buildSmsUpStream(String messageID, String regId, int ackType) {
        // Protobuf enum valueOf(int) gives null for a number it does not know, and the setter then
        // throws; sendSmsUpStreamMessage catches that.
        return OnePushUpMessageProto.SmsUpStream.newBuilder().setMessageId(messageID)
                .setRegistrationId(regId)
                .setAckType(OnePushUpMessageProto.AckType.valueOf(ackType)).build();
    }

    /**
     * 上行消息默认值类
     */
    public static class UpStreamDefaults {
        public static final int DEFAULT_ACK_TYPE = 0;
    }

    /**
     * 单例持有者类
     * 用于实现OnePushUpMessageManager的单例模式
     */
    public static class SingletonHolder {
        public static final WelsaRiaUpMessageManager INSTANCE = new WelsaRiaUpMessageManager(0);

        public static WelsaRiaUpMessageManager getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    /**
     * 获取OnePushUpMessageManager的单例实例
     *
     * @return WelsaRiaUpMessageManager - 单例实例
     */
    public static WelsaRiaUpMessageManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public void reset() {

    }

    /**
     * 发送短信上行消息
     *
     * @param pkgName   - 应用包名
     * @param appId     - 应用ID
     * @param messageId - 消息ID
     * @param regId     - 注册ID
     * @param ackType   - 确认类型
     */
    public void sendSmsUpStreamMessage(String pkgName, String appId, String messageId, String regId, int ackType) {
        // Package, message id and registration id must all be non-empty; app id may be empty
        // because buildUpStreamMessage substitutes an empty string.
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(messageId) || TextUtils.isEmpty(regId)) {
            Logger2.errorWithTagPlain(TAG, "sendSmsUpMessage: parameters cannot be null");
            return;
        }
        StringBuilder debugString = StringConcatUtil.concat("sendSmsUpStreamMessage pkgName: ", pkgName,
                ", appId: ", appId, ", messageId: ");
        StringAppendUtil.appendParts(debugString, messageId, ", regId: ", regId, ", ackType: ");
        debugString.append(ackType);
        Logger2.debugWithTag(TAG, debugString.toString());
        try {
            OnePushUpMessageProto.SmsUpStream smsUpStream = buildSmsUpStream(messageId, regId, ackType);
            // Type 0 goes to the up-stream enum, and the encoded SMS proto becomes the content.
            OnePushUpMessageProto.UpStreamMessage upStreamMessage = buildUpStreamMessage(0, pkgName, appId, smsUpStream.toByteArray());
            MetaMessage metaMessage = new MetaMessage(
                    (byte) 1,
                    SMS_UP_TYPE,
                    0L,
                    upStreamMessage.toByteArray()
            );
            // The message id is attached as the label, and the ack type is stored in retryCount on
            // the outgoing message.
            metaMessage.label = messageId;
            metaMessage.retryCount = ackType;
            ConnectClient.getInstance().sendMessage(metaMessage);
        } catch (Throwable t) {
            // Throwable is caught so enum lookup, encoding or send failures are logged and not
            // thrown to the caller.
            Logger2.errorWithTagAndCausePlain(TAG, "sendSmsUpMessage failed", t);
        }
    }
}
