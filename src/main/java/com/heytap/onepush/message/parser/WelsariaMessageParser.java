/*
 * Turns protobuf push packets into message objects and hands each one to the handler for its type,
 * while collecting the seqs to acknowledge. parseBatchMessage decodes a message list, runs
 * dispatchMessage on each entry with a shared seq list, and sends one ack carrying the seqs it
 * gathered; parseSingleMessage decodes one message and dispatches it with no list. dispatchMessage
 * picks a parser by type number through parseMessage and ParserProvider, resolves the user id from
 * the regId, and drops the message if its app is not allowed, its regId fails checkRegId, or its
 * id is already cached in MessageManager. A seq joins the list once parsing succeeds and leaves
 * only when a handler reports failure, so dropped messages are still acknowledged.
 */
package com.heytap.onepush.message.parser;

import android.text.TextUtils;

import app.context.AppContextHolder;
import app.push.dispatch.MessageManager;
import app.push.handler.MessageHandlers;
import app.log3.Logger2;
import app.register.AppRegisterUtils;
import report.OpushMessageReporter;
import com.heytap.onepush.appregister.model.AppRegisterBean;
import com.heytap.onepush.message.bean.BaseMessage;
import com.heytap.onepush.message.bean.CallkitMessage;
import com.heytap.onepush.message.bean.NotificationMessage;
import com.heytap.onepush.message.bean.TaldalorMessage;
import com.heytap.onepush.message.bean.SptMessage;
import com.heytap.onepush.message.bean.VoipMessage;
import com.heytap.onepush.proto.OnePushProto;

import java.util.ArrayList;

import welsaria.PushServiceFacade;

/**
 * pb消息解析
 *
 */
public class WelsariaMessageParser {
    public static final String TAG = "WelsariaMessageParser";

    public WelsariaMessageParser() {
    }

    public WelsariaMessageParser(int i) {
    }

    /**
     * appId is a one-byte id passed through to reporting and acks, and versionCode is logged as
     * the packet id. Any Throwable, including a protobuf decode failure or one raised partway
     * through the loop, is caught and logged, and in that case no ack is sent.
     */
    public void parseBatchMessage(byte messageType, byte appId,
                                  long versionCode, byte[] bytes) {
        // Shared by every dispatchMessage call for this packet; each call may add its seq and
        // later remove it.
        ArrayList<Long> msgSeqList = new ArrayList<>();
        byte[] data = bytes;
        try {
            OnePushProto.PushMessageList msgList = OnePushProto.PushMessageList.parseFrom(data);

            // An empty list is treated the same as a null one: it is reported once as
            // msg_list_is_null with blank ids, and no ack is sent.
            if (msgList == null || msgList.getPushMessageCount() <= 0) {
                Logger2.warnWithTag(TAG, "parseBatchMessage msgList of pb is null, packetId: " + versionCode);
                OpushMessageReporter
                        .reportRawMessageDropped("", "", "", "", "", "msg_list_is_null", appId);
                return;
            }
            Logger2.infoWithTag(TAG, "parseBatchMessage count: " + msgList.getPushMessageCount()
                    + ", packetId: " + versionCode);
            for (int i = 0; i < msgList.getPushMessageCount(); i++) {
                dispatchMessage(
                        msgList.getPushMessage(i),
                        msgSeqList,
                        versionCode,
                        appId);
            }
            // Acks only the seqs that are left. For example, with three messages where one handler
            // fails, the ack carries two seqs; if every message fails to parse or every handler
            // fails, no ack is sent.
            if (msgSeqList.isEmpty()) {
                Logger2.warnWithTag(TAG, "msgSeqList is empty");
            } else {
                MessageManager.getInstance()
                        .sendAckForPushMsg(messageType, appId, versionCode, msgSeqList);
            }
        } catch (Throwable e) {
            Logger2.errorWithTagAndCause(TAG, "parseBatchMessage", e);
        }

    }

    /**
     * Parses one protobuf message, filters it, and routes it to a handler. msgSeqList may be null,
     * in which case no seq is tracked. Each drop path reports a reason and returns early, in this
     * order: unparsed, app not allowed (except for Taldalor), regId mismatch, duplicate.
     */
    public final void dispatchMessage(OnePushProto.WelsaRiaMessage welsaRiaMsg,
                                      ArrayList<Long> msgSeqList, long versionCode, byte appId) {
        BaseMessage baseMsg = parseMessage(welsaRiaMsg);
        // Null means either a type number that parseMessage does not map or a parser that returned
        // null. The seq of such a message is never added, so it is left out of the ack.
        if (baseMsg == null) {
            Logger2.warnWithTag(TAG, "baseMessage is null");
            // reported
            boolean isTaldalorMessage = welsaRiaMsg.getMessageType()
                    .getNumber() == 2;
            // Type 2 is the number parseMessage routes to the Taldalor parser.
            String originType = isTaldalorMessage
                    ? "taldalor_new"
                    : "welsaria";
            // The message itself is unavailable, so the raw protobuf fields are reported instead,
            // with an empty fifth argument.
            OpushMessageReporter.reportRawMessageDropped(
                    welsaRiaMsg.getAppId(),
                    welsaRiaMsg.getAppPackageName(),
                    welsaRiaMsg.getMsgId(),
                    originType,
                    "",
                    "message_is_null",
                    appId);
            return;
        }

        // Added before the filters run, so a message dropped below still has its seq acknowledged.
        if (msgSeqList != null) {
            msgSeqList.add(baseMsg.getSeq());
        }
        final String msgId = baseMsg.getMessageId();
        final String appPackage = baseMsg.getAppPackage();
        // Resolved before the app check and checkRegId because both use the user id. Storing it on
        // the message lets checkRegId and the handlers read it from there.
        final int userId = resolveUserId(baseMsg.getRegId());
        baseMsg.setUserId(userId);

        // Taldalor messages skip the installed-app check.
        if (!(baseMsg instanceof TaldalorMessage)) {
            boolean isAppExist = MessageManager.getInstance().isMessageAllowed(appPackage, userId);
            if (!isAppExist) {
                Logger2.infoWithTag(
                        TAG,
                        "app not exist, msgId: " + msgId
                                + ", packetId: " + versionCode);
                OpushMessageReporter
                        .reportMessageDropped(baseMsg, "app_not_exist", appId);
                return;
            }
        }

        // checkRegId runs for every message type, Taldalor included.
        boolean isRegIdValid = checkRegId(baseMsg);
        if (!isRegIdValid) {
            Logger2.infoWithTag(
                    TAG,
                    "regId check fail, msgId: " + msgId
                            + ", packetId: " + versionCode);
            OpushMessageReporter.reportMessageDropped(baseMsg, "regId_check_fail", appId);
            return;
        }
        boolean isDuplicate = isDuplicate(baseMsg);
        if (isDuplicate) {
            Logger2.infoWithTag(
                    TAG,
                    "repeated message, msgId: " + msgId
                            + ", packetId: " + versionCode);
            // A duplicate's cache entry is removed before returning, just as the handled path does
            // below.
            MessageManager.getInstance().deleteCachedMessage(msgId);
            OpushMessageReporter
                    .reportMessageDropped(baseMsg, "content_duplicate", appId);
            return;
        }

        // The cache entry for this id is cleared before the handler runs, whether or not one
        // existed.
        MessageManager.getInstance().deleteCachedMessage(msgId);

        // Routes by runtime class. Each branch casts the message, logs it at debug level, calls
        // the matching MessageHandlers method with the numeric argument given here, and on failure
        // takes its seq back out of the ack list.
        if (baseMsg instanceof NotificationMessage) {
            NotificationMessage notificationMessage = (NotificationMessage) baseMsg;
            Logger2.debugWithTag(TAG, "doParse: " + notificationMessage.toString());
            boolean isHandleSuccess = MessageHandlers.handleNotification(
                    notificationMessage,
                    notificationMessage.getMessageId(),
                    4104);
            if (!isHandleSuccess) {
                Logger2.warnWithTag(
                        TAG,
                        "handle notif fail, msgId: " + msgId
                                + ", packetId: " + versionCode);
                if (msgSeqList != null) {
                    // The list holds Long, and seq is a long, so it boxes to Long and
                    // remove(Object) is chosen over remove(int). This removes the first equal
                    // value, not the element at that index.
                    msgSeqList.remove(baseMsg.getSeq());
                }
            }
            OpushMessageReporter
                    .reportHandleResult(baseMsg, appId, isHandleSuccess);
        } else if (baseMsg instanceof SptMessage) {
            SptMessage sptMessage = (SptMessage) baseMsg;
            Logger2.debugWithTag(TAG, "doParse: " + sptMessage.toString());
            boolean isHandleSuccess = MessageHandlers.handleSpt(
                    sptMessage,
                    sptMessage.getMessageId(),
                    4103);
            if (!isHandleSuccess) {
                Logger2.warnWithTag(
                        TAG,
                        "handle spt fail, msgId: " + msgId
                                + ", packetId: " + versionCode);
                if (msgSeqList != null) {
                    msgSeqList.remove(baseMsg.getSeq());
                }
            }
            OpushMessageReporter
                    .reportHandleResult(baseMsg, appId, isHandleSuccess);
        } else if (baseMsg instanceof TaldalorMessage) {
            TaldalorMessage taldalorMessage = (TaldalorMessage) baseMsg;
            Logger2.debugWithTag(TAG, "doParse: " + taldalorMessage.toString());
            boolean isHandleSuccess = MessageHandlers
                    .handleTaldalor(taldalorMessage, taldalorMessage.getMessageId());
            if (!isHandleSuccess) {
                Logger2.warnWithTag(
                        TAG,
                        "handle taldalor fail, msgId: " + msgId
                                + ", packetId: " + versionCode);
                if (msgSeqList != null) {
                    msgSeqList.remove(baseMsg.getSeq());
                }
            }
            // taldalor 消息的处理结果不在此处上报
        } else if (baseMsg instanceof VoipMessage) {
            VoipMessage voipMessage = (VoipMessage) baseMsg;
            Logger2.debugWithTag(TAG, "doParse: " + voipMessage.toString());
            boolean isHandleSuccess = MessageHandlers.handleVoip(
                    voipMessage,
                    voipMessage.getMessageId(),
                    4104);
            if (!isHandleSuccess) {
                Logger2.warnWithTag(
                        TAG,
                        "handle voip fail, msgId: " + msgId
                                + ", packetId: " + versionCode);
                if (msgSeqList != null) {
                    msgSeqList.remove(baseMsg.getSeq());
                }
            }
            OpushMessageReporter
                    .reportHandleResult(baseMsg, appId, isHandleSuccess);
        } else if (baseMsg instanceof CallkitMessage) {
            CallkitMessage callkitMessage = (CallkitMessage) baseMsg;
            Logger2.debugWithTag(TAG, "doParse: " + callkitMessage.toString());
            boolean isHandleSuccess = MessageHandlers.handleCallkit(
                    callkitMessage,
                    callkitMessage.getMessageId(),
                    4120);
            if (!isHandleSuccess) {
                Logger2.warnWithTag(
                        TAG,
                        "handle callkit fail, msgId: " + msgId
                                + ", packetId: " + versionCode);
                if (msgSeqList != null) {
                    msgSeqList.remove(baseMsg.getSeq());
                }
            }
            OpushMessageReporter
                    .reportHandleResult(baseMsg, appId, isHandleSuccess);
        } else {
            Logger2.warnWithTag(
                    TAG,
                    "handle unknown fail, msgId: " + msgId
                            + ", packetId: " + versionCode);
            OpushMessageReporter
                    .reportMessageDropped(
                            baseMsg,
                            "message_type_unknown",
                            appId);
        }
    }

    /**
     * Passes at once when verifyRegId is NOT_NEED_VERIFY (0). Otherwise the message regId must be
     * non-empty and equal the local token, which is looked up first through AppRegisterUtils and,
     * if that gives null, through the connector's value for the same package and user. For
     * example, verifyRegId 1 with message regId "a" and local "a" gives true; an empty message
     * regId gives false even if the local value is also empty.
     */
    public final boolean checkRegId(BaseMessage baseMsg) {
        if (baseMsg.getVerifyRegId() == BaseMessage.NOT_NEED_VERIFY) {
            return true;
        }
        String localAppRegId = AppRegisterUtils.getTokenFromLocal(baseMsg.getAppPackage(), baseMsg.getUserId());
        if (localAppRegId == null) {
            localAppRegId = PushServiceFacade.InstanceHolder.getInstance().getConnector()
                    .getStringValue(baseMsg.getAppPackage(), baseMsg.getUserId());
        }
        Logger2.infoWithTag(TAG, "Local appRegId = " + localAppRegId + ", message regId: " + baseMsg.getRegId());
        return !TextUtils.isEmpty(baseMsg.getRegId()) && TextUtils.equals(baseMsg.getRegId(), localAppRegId);
    }

    /**
     * Maps type numbers 0 to notification, 1 to SPT, 2 to Taldalor, 3 to VOIP and 6 to Callkit.
     * Any other number, such as 4 or 5, returns null. The checks are separate ifs, but the numbers
     * are distinct, so at most one parser runs.
     */
    public final BaseMessage parseMessage(OnePushProto.WelsaRiaMessage welsaRiaMessage) {
        int msgType = welsaRiaMessage.getMessageType().getNumber();
        Logger2.infoWithTag(TAG, "Parse msgType: " + msgType);
        BaseMessage baseMessage = null;
        if (msgType == 0) {
            baseMessage = ParserProvider.NOTIFICATION.getParser()
                    .parse(welsaRiaMessage);
        }
        if (msgType == 1) {
            baseMessage = ParserProvider.SPT.getParser()
                    .parse(welsaRiaMessage);
        }
        if (msgType == 2) {
            baseMessage = ParserProvider.TALDALOR.getParser()
                    .parse(welsaRiaMessage);
        }
        if (msgType == 3) {
            baseMessage = ParserProvider.VOIP.getParser()
                    .parse(welsaRiaMessage);
        }
        if (msgType == 6) {
            baseMessage = ParserProvider.CALLKIT.getParser()
                    .parse(welsaRiaMessage);
        }
        return baseMessage;
    }

    /**
     * Compares by messageId only, so two messages with the same id count as duplicates even if
     * their content differs.
     */
    public final boolean isDuplicate(BaseMessage baseMessage) {
        return MessageManager.getInstance()
                .hasCachedMessage(baseMessage.getMessageId());
    }

    /**
     * With an empty or null regId, the connector's getChannel result for the app context is used.
     * Otherwise the connector's cached value for the regId is tried first, then the user id of the
     * registration found by token, and finally 0. For example, an uncached regId with no
     * registration resolves to 0.
     */
    public final int resolveUserId(String regId) {
        int userId;
        if (TextUtils.isEmpty(regId)) {
            userId = PushServiceFacade.InstanceHolder.getInstance().getConnector()
                    .getChannel(AppContextHolder.getContext());
        } else {
            // 优先从本地缓存中获取userId
            Integer cachedUserId = PushServiceFacade.InstanceHolder.getInstance().getConnector().getIntValue(regId);
            Logger2.infoWithTag(TAG, "getUserIdByRegisterId userId: " + cachedUserId);
            if (cachedUserId == null) {
                // 缓存中没有时, 根据regId查找注册信息
                AppRegisterBean appRegisterBean = AppRegisterUtils.getRegisterBeanByToken(regId);
                if (appRegisterBean != null) {
                    userId = appRegisterBean.getUserId();
                } else {
                    userId = 0;
                }
            } else {
                userId = cachedUserId;
            }
        }
        return userId;
    }

    /**
     * Dispatches with a null list, so no seq is tracked. Afterwards it sends an ack with a new
     * empty list, whatever the dispatch outcome; only a Throwable skips that ack.
     */
    public void parseSingleMessage(byte messageType, byte appId,
                                   long versionCode, byte[] bytes) {
        try {
            OnePushProto.WelsaRiaMessage welsaRiaMsg = OnePushProto.WelsaRiaMessage
                    .parseFrom(bytes);
            dispatchMessage(welsaRiaMsg, null, versionCode, appId);
            ArrayList<Long> msgSeqList = new ArrayList<>();
            MessageManager.getInstance()
                    .sendAckForPushMsg(messageType, appId, versionCode, msgSeqList);
        } catch (Throwable e) {
            Logger2.errorWithTagAndCause(TAG, "parseSingleMessage", e);
        }

    }

    /**
     * 按消息类型提供对应的解析器
     */
    public enum ParserProvider {
        NOTIFICATION(ParserType.NOTIFICATION),
        SPT(ParserType.SPT),
        TALDALOR(ParserType.TALDALOR),
        VOIP(ParserType.VOIP),
        CALLKIT(ParserType.CALLKIT);

        /**
         * Created once per enum constant and reused for every message of that type.
         */
        private final MessageParser parser;

        /**
         * Chooses the parser class by ParserType. Each of the five ParserType values has its own
         * branch, so the final notification fallback is taken only for a value not listed here.
         */
        ParserProvider(ParserType type) {
            if (type == ParserType.NOTIFICATION) {
                parser = new NotificationMessageParser(0);
            } else if (type == ParserType.SPT) {
                parser = new SptMessageParser(0);
            } else if (type == ParserType.VOIP) {
                parser = new VoipMessageParser(0);
            } else if (type == ParserType.TALDALOR) {
                parser = new TaldalorMessageParser(0);
            } else if (type == ParserType.CALLKIT) {
                parser = new CallkitMessageParser(0);
            } else {
                parser = new NotificationMessageParser(0);
            }
        }

        public MessageParser getParser() {
            return parser;
        }

        /**
         * Matched by identity in the ParserProvider constructor, so its declaration order does not
         * have to follow ParserProvider's.
         */
        public enum ParserType {
            NOTIFICATION,
            SPT,
            VOIP,
            TALDALOR,
            CALLKIT
        }
    }

}
