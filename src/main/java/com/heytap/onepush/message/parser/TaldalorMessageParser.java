/*
 * Turns a WelsaRiaMessage into a TaldalorMessage. Header fields are copied only when present. The
 * content bytes are decoded as an inner TaldalorMessage protobuf, whose type and raw content fill
 * the bean. Each result then gets the current time as its arrival time and a default notify id
 * drawn from the shared MessageManager.
 */
package com.heytap.onepush.message.parser;

import com.heytap.onepush.message.bean.BaseMessage;
import com.heytap.onepush.message.bean.TaldalorMessage;
import com.heytap.onepush.proto.OnePushProto;
import com.google.protobuf.InvalidProtocolBufferException;

import app.push.dispatch.MessageManager;
import app.log3.Logger2;

// 解析 Taldalor 消息
public class TaldalorMessageParser implements MessageParser {
    public static final String TAG = "TaldalorMessageParser";

    public TaldalorMessageParser() {}

    public TaldalorMessageParser(int i) {}

    @Override
    public <T> BaseMessage parse(T messageObj) {
        // Any input other than a WelsaRiaMessage yields null.
        if (messageObj instanceof OnePushProto.WelsaRiaMessage) {
            return parseTaldalor((OnePushProto.WelsaRiaMessage) messageObj);
        }
        return null;
    }

    private BaseMessage parseTaldalor(OnePushProto.WelsaRiaMessage oneMessage) {
        TaldalorMessage message = new TaldalorMessage();

        if (oneMessage.hasMsgId()) {
            message.setMessageId(oneMessage.getMsgId());
        }

        if (oneMessage.hasMessageType()) {
            message.setMessageType(oneMessage.getMessageType().getNumber());
        }

        if (oneMessage.hasRegId()) {
            message.setRegId(oneMessage.getRegId());
        }

        if (oneMessage.hasSeqId()) {
            message.setSeq(oneMessage.getSeqId());
        }

        if (oneMessage.hasAppId()) {
            message.setAppId(oneMessage.getAppId());
        }

        if (oneMessage.hasAppPackageName()) {
            message.setAppPackage(oneMessage.getAppPackageName());
        }

        if (oneMessage.hasVerifyRegId()) {
            message.setVerifyRegId(oneMessage.getVerifyRegId() ? BaseMessage.NEED_VERIFY : BaseMessage.NOT_NEED_VERIFY);
        }

        // On a malformed payload the error is logged, and the message is returned without taldalor
        // type or data.
        if (oneMessage.hasMessageContent()) {
            try {
                // The protobuf TaldalorMessage and the imported bean TaldalorMessage share a
                // simple name, so the OnePushProto prefix is needed here to pick the protobuf
                // type.
                OnePushProto.TaldalorMessage taldaLorMessage = OnePushProto.TaldalorMessage.parseFrom(oneMessage.getMessageContent());

                if (taldaLorMessage.hasMsgType()) {
                    // The type is stored as the enum's wire number, not as the enum object.
                    message.setTaldalorType(taldaLorMessage.getMsgType().getNumber());
                }

                if (taldaLorMessage.hasMsgContent()) {
                    // The content is copied out of the protobuf ByteString into a new byte array,
                    // so the bean holds plain bytes.
                    message.setData(taldaLorMessage.getMsgContent().toByteArray());
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                Logger2.errorWithCause(TAG, e);
            }

        }

        if (oneMessage.hasCreateTime()) {
            message.setCreateTime(oneMessage.getCreateTime());
        }

        message.setArriveTime(System.currentTimeMillis());
        // A fresh inbox id is taken for every message and passed as the default notify id; unlike
        // the notification parser, no inbox id is set on the bean.
        message.setDefaultNotifyId(MessageManager.getInstance().nextMinInboxId());

        return message;
    }
}
