/*
 * Turns a protobuf push message into a CallkitMessage, copying each shared field only when the
 * protobuf reports it present, so absent fields keep the object's defaults. The payload is a
 * second protobuf nested in messageContent. If it cannot be decoded, the error is logged and the
 * message is still returned without data.
 */
package com.heytap.onepush.message.parser;

import app.log3.Logger2;
import com.heytap.onepush.message.bean.BaseMessage;
import com.heytap.onepush.message.bean.CallkitMessage;
import com.heytap.onepush.proto.OnePushProto;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * callkit 消息解析类
 */
public class CallkitMessageParser implements MessageParser {

    public static final String TAG = "CallkitMessageParser";

    public CallkitMessageParser() {
    }

    public CallkitMessageParser(int i) {
    }

    @Override
    public <T> BaseMessage parse(T src) {
        // Any other input type, null included, yields null, which dispatchMessage reports as a
        // dropped message.
        if (src instanceof OnePushProto.WelsaRiaMessage) {
            return toCallkitMessage((OnePushProto.WelsaRiaMessage) src);
        }
        return null;
    }

    public final BaseMessage toCallkitMessage(OnePushProto.WelsaRiaMessage src) {
        CallkitMessage msg = new CallkitMessage();
        if (src.hasMsgId()) {
            msg.setMessageId(src.getMsgId());
        }
        if (src.hasMessageType()) {
            msg.setMessageType(src.getMessageType().getNumber());
        }
        if (src.hasRegId()) {
            msg.setRegId(src.getRegId());
        }
        if (src.hasSeqId()) {
            msg.setSeq(src.getSeqId());
        }
        if (src.hasAppId()) {
            msg.setAppId(src.getAppId());
        }
        if (src.hasAppPackageName()) {
            msg.setAppPackage(src.getAppPackageName());
        }
        if (src.hasVerifyRegId()) {
            // The protobuf boolean becomes 1 or 0. When the field is absent, verifyRegId stays
            // NOT_NEED_VERIFY and the regId check is skipped.
            msg.setVerifyRegId(src.getVerifyRegId() ? BaseMessage.NEED_VERIFY : BaseMessage.NOT_NEED_VERIFY);
        }
        if (src.hasMessageContent()) {
            try {
                // A decode failure is caught right here, so the fields already copied are kept and
                // parsing continues with createTime.
                OnePushProto.WelsaRiaDataMessage dataMessage = OnePushProto.WelsaRiaDataMessage.
                        parseFrom(src.getMessageContent());
                if (dataMessage.hasContent()) {
                    msg.setData(dataMessage.getContent());
                }
            } catch (InvalidProtocolBufferException e) {
                Logger2.errorWithTagAndCause(TAG, "", e);
            }
        }
        if (src.hasCreateTime()) {
            msg.setCreateTime(src.getCreateTime());
        }
        // Uses wall-clock milliseconds at parse time, so arriveTime records when this device
        // decoded the message, independent of the sender's createTime.
        msg.setArriveTime(System.currentTimeMillis());
        return msg;
    }

}
