/*
 * Builds a NotificationMessage from a WelsaRiaMessage protobuf envelope. Envelope fields are
 * copied first. The nested notification payload is then decoded from the message content,
 * including its optional click action. Last, arrival time and an inbox id from the shared
 * MessageManager are stamped on, and the inbox id doubles as the notify id when the payload gave
 * none.
 */
package com.heytap.onepush.message.parser;

import com.heytap.onepush.message.bean.BaseMessage;
import com.heytap.onepush.message.bean.NotificationMessage;
import com.heytap.onepush.proto.OnePushProto;
import com.google.protobuf.InvalidProtocolBufferException;

import app.push.dispatch.MessageManager;
import app.log3.Logger2;

// 解析通知消息
public class NotificationMessageParser implements MessageParser {
    /**
     * Tag passed to Logger2 when the nested payload fails to parse.
     */
    public static final String TAG = "NotificationMessageParser";
    public static final int ID_BASE = 1000000;
    /**
     * Style values stored on the message; mapStyle produces only these three.
     */
    public static final int STYLE_DEFAULT = 1;
    public static final int STYLE_BIG_TEXT = 2;
    public static final int STYLE_BIG_PICTURE = 3;

    /**
     * Style values as sent in the payload; PROTO_STYLE_INBOX has no case of its own in mapStyle,
     * so it becomes STYLE_DEFAULT.
     */
    public static final int PROTO_STYLE_DEFAULT = 1;
    public static final int PROTO_STYLE_BIG_TEXT = 2;
    public static final int PROTO_STYLE_BIG_PICTURE = 3;
    public static final int PROTO_STYLE_INBOX = 4;

    public NotificationMessageParser() {}

    public NotificationMessageParser(int i) {}

    @Override
    public <T> BaseMessage parse(T messageObj) {
        // Any input other than a WelsaRiaMessage yields null, so callers must check the result.
        if (messageObj instanceof OnePushProto.WelsaRiaMessage) {
            return parseNotification((OnePushProto.WelsaRiaMessage) messageObj);
        }
        return null;
    }

    /**
     * Each field is copied only when its has-check is true, so absent fields leave the message's
     * own values untouched.
     */
    private BaseMessage parseNotification(OnePushProto.WelsaRiaMessage oneMessage) {
        NotificationMessage message = new NotificationMessage();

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
            // The boolean on the wire becomes one of the two BaseMessage verify constants.
            message.setVerifyRegId(oneMessage.getVerifyRegId() ? BaseMessage.NEED_VERIFY : BaseMessage.NOT_NEED_VERIFY);
        }

        if (oneMessage.hasMessageContent()) {
            try {
                // The content field holds a second, serialized WelsaRiaNotification, which must be
                // decoded separately; if decoding fails, every field below stays unset, but the
                // message is still returned.
                OnePushProto.WelsaRiaNotification notification = OnePushProto.WelsaRiaNotification.parseFrom(oneMessage.getMessageContent());

                if (notification.hasTitle()) {
                    message.setTitle(notification.getTitle());
                }

                if (notification.hasBody()) {
                    message.setBody(notification.getBody());
                }

                if (notification.hasImage()) {
                    message.setImage(notification.getImage());
                }

                if (notification.hasSubTitle()) {
                    message.setSubTitle(notification.getSubTitle());
                }

                if (notification.hasStyle()) {
                    message.setStyle(mapStyle(notification.getStyle()));
                }

                if (notification.hasMediumPictureUrl()) {
                    message.setMediumPictureUrl(notification.getMediumPictureUrl());
                }

                if (notification.hasBigPictureUrl()) {
                    message.setBigPictureUrl(notification.getBigPictureUrl());
                }

                if (notification.hasNotifyId()) {
                    message.setNotifyId(notification.getNotifyId());
                }

                // Each click action field is optional on its own, so a click action may arrive
                // with only some of them.
                if (notification.hasClickAction()) {
                    OnePushProto.ClickAction clickAction = notification.getClickAction();

                    if (clickAction.hasType()) {
                        message.setClickActionType(clickAction.getType());
                    }

                    if (clickAction.hasActivity()) {
                        message.setClickActionActivity(clickAction.getActivity());
                    }

                    if (clickAction.hasUrl()) {
                        message.setClickActionUrl(clickAction.getUrl());
                    }

                    if (clickAction.hasParameters()) {
                        message.setActionParameters(clickAction.getParameters());
                    }

                    if (clickAction.hasUri()) {
                        message.setClickActionUri(clickAction.getUri());
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                // The failure is logged and swallowed rather than rethrown, so create time, arrive
                // time and the inbox id are still set after a bad payload.
                Logger2.errorWithCause(TAG, e);
            }

        }

        if (oneMessage.hasCreateTime()) {
            message.setCreateTime(oneMessage.getCreateTime());
        }

        // Arrival time is the device clock at parse time, not a value from the payload.
        message.setArriveTime(System.currentTimeMillis());


        // Every successful parse takes a fresh id from the MessageManager singleton, even when the
        // payload carries its own notify id.
        int inboxId = MessageManager.getInstance().nextMinInboxId();
        message.setInboxID(inboxId);
        // A notify id of 0 is replaced. For example, with no notifyId in the payload and inboxId
        // 5, the message ends with notifyId 5.
        if (message.getNotifyId() == 0) {
            message.setNotifyId(inboxId);
        }
        return message;
    }

    // 将协议中的样式值转换为消息使用的样式值
    public final int mapStyle(int protoStyle) {
        // Unknown values fall back to the default: 2 gives 2, 3 gives 3, and 4 or 9 give 1.
        switch (protoStyle) {
            case PROTO_STYLE_BIG_TEXT:
                return STYLE_BIG_TEXT;
            case PROTO_STYLE_DEFAULT:
                return STYLE_DEFAULT;
            case PROTO_STYLE_BIG_PICTURE:
                return STYLE_BIG_PICTURE;
            default:
                return STYLE_DEFAULT;
        }
    }
}
