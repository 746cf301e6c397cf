/*
 * Turns a WelsaRiaMessage into an SptMessage. Header fields are copied only when the protobuf
 * reports them present. The content bytes are decoded as a WelsaRiaDataMessage, whose content
 * becomes the data, and the arrival time is set from the current clock. Unlike the notification
 * and VoIP parsers, this one assigns no inbox id or notify id.
 */
package com.heytap.onepush.message.parser;

import com.heytap.onepush.message.bean.BaseMessage;
import com.heytap.onepush.message.bean.SptMessage;
import com.heytap.onepush.proto.OnePushProto;
import com.google.protobuf.InvalidProtocolBufferException;

import app.log3.Logger2;

// 解析 Spt 消息
public class SptMessageParser implements MessageParser {
    public static final String TAG = "SptMessageParser";

    public SptMessageParser() {}

    public SptMessageParser(int i) {}

    @Override
    public <T> BaseMessage parse(T messageObj) {
        // Any input other than a WelsaRiaMessage yields null.
        if (messageObj instanceof OnePushProto.WelsaRiaMessage) {
            return parseSpt((OnePushProto.WelsaRiaMessage) messageObj);
        }
        return null;
    }

    private BaseMessage parseSpt(OnePushProto.WelsaRiaMessage oneMessage) {
        SptMessage message = new SptMessage();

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
            // True maps to NEED_VERIFY and false to NOT_NEED_VERIFY; when the flag is absent, the
            // bean keeps its own value.
            message.setVerifyRegId(oneMessage.getVerifyRegId() ? BaseMessage.NEED_VERIFY : BaseMessage.NOT_NEED_VERIFY);
        }

        if (oneMessage.hasMessageContent()) {
            try {
                // Decoding a malformed payload throws here, so the message is returned with its
                // header fields but no data.
                OnePushProto.WelsaRiaDataMessage taldaLorMessage = OnePushProto.WelsaRiaDataMessage.parseFrom(oneMessage.getMessageContent());


                if (taldaLorMessage.hasContent()) {
                    // Data is set only when the inner message has content, so an inner message
                    // without content leaves the data unset.
                    message.setData(taldaLorMessage.getContent());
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

        return message;
    }
}
