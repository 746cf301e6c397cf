/*
 * Turns a WelsaRiaMessage into a VoipMessage. Header fields are copied only when present. The
 * content bytes are then decoded as a Voip protobuf for title, body, image, call type and action,
 * sequence, notify id, duration, and the click and accept actions. Both actions go through
 * convertClickAction to become OneClickAction beans. Each result then gets the current time as its
 * arrival time and an inbox id from the shared MessageManager, which also fills in the notify id
 * when it is zero.
 */
package com.heytap.onepush.message.parser;

import com.heytap.onepush.message.bean.BaseMessage;
import com.heytap.onepush.message.bean.OneClickAction;
import com.heytap.onepush.message.bean.VoipMessage;
import com.heytap.onepush.proto.OnePushProto;
import com.google.protobuf.InvalidProtocolBufferException;

import app.push.dispatch.MessageManager;
import app.log3.Logger2;

// 解析 VOIP 消息
public class VoipMessageParser implements MessageParser {
    public static final String TAG = "VoipMessageParser";
    public static final int ID_BASE = 1000000;

    public VoipMessageParser() {}

    public VoipMessageParser(int i) {}

    @Override
    public <T> BaseMessage parse(T messageObj) {
        // Any input other than a WelsaRiaMessage yields null.
        if (messageObj instanceof OnePushProto.WelsaRiaMessage) {
            return parseVoip((OnePushProto.WelsaRiaMessage) messageObj);
        }
        return null;
    }

    private BaseMessage parseVoip(OnePushProto.WelsaRiaMessage oneMessage) {
        VoipMessage message = new VoipMessage();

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

        if (oneMessage.hasMessageContent()) {
            try {
                // A malformed payload throws here, so every call field below is skipped and only
                // the header fields set above are kept.
                OnePushProto.Voip voip = OnePushProto.Voip.parseFrom(oneMessage.getMessageContent());

                if (voip.hasTitle()) {
                    message.setTitle(voip.getTitle());
                }

                if (voip.hasBody()) {
                    message.setBody(voip.getBody());
                }

                if (voip.hasImage()) {
                    message.setImage(voip.getImage());
                }

                if (voip.hasCallType()) {
                    message.setCallType(voip.getCallType());
                }

                if (voip.hasCallAction()) {
                    message.setCallAction(voip.getCallAction());
                }

                if (voip.hasClickAction()) {
                    // The click and accept actions share one converter, so both follow the same
                    // field rules.
                    message.setClickAction(convertClickAction(voip.getClickAction()));
                }
                if (voip.hasAcceptAction()) {
                    message.setAcceptAction(convertClickAction(voip.getAcceptAction()));
                }
                if (voip.hasSequence()) {
                    message.setSequence(voip.getSequence());
                }

                if (voip.hasNotifyId()) {
                    message.setNotifyId(voip.getNotifyId());
                }

                if (voip.hasDuration()) {
                    message.setDuration(voip.getDuration());
                }
            } catch (InvalidProtocolBufferException e) {
                // The error is logged and swallowed, so parsing goes on to set the times and ids.
                e.printStackTrace();
                Logger2.errorWithCause(TAG, e);
            }

        }

        if (oneMessage.hasCreateTime()) {
            message.setCreateTime(oneMessage.getCreateTime());
        }

        message.setArriveTime(System.currentTimeMillis());
        // This must run after the payload block, because the notify id it defaults may come from
        // the payload.
        int inboxId = MessageManager.getInstance().nextMinInboxId();
        message.setInboxID(inboxId);
        // A zero notify id is replaced by the inbox id; for example, a payload notify id of 0 with
        // inbox id 12 ends up as 12.
        if (message.getNotifyId() == 0) {
            message.setNotifyId(inboxId);
        }
        return message;
    }

    /**
     * Type, url, activity and parameters are copied unconditionally, so unset fields arrive as the
     * protobuf getters' defaults. The uri is copied only when present and otherwise keeps
     * OneClickAction's own value.
     */
    public final OneClickAction convertClickAction(OnePushProto.ClickAction oneClickAction) {
        OneClickAction action = new OneClickAction();

        action.type = oneClickAction.getType();
        action.url = oneClickAction.getUrl();
        action.activity = oneClickAction.getActivity();
        action.parameters = oneClickAction.getParameters();

        if (oneClickAction.hasUri()) {
            action.uri = oneClickAction.getUri();
        }

        return action;
    }
}
