/*
 * Reposts cached notification and VoIP messages from the "welsaria_notifi_msg" table and deletes
 * the ones that are done. loadMessages reads up to getLimit() rows, decodes their text fields in
 * place and queues rows that fail to decode in pendingMessages. process then reposts the unexpired
 * messages and passes the array to processMessages, which deletes expired and failed rows. Reposts
 * are asynchronous: a result callback removes a row only when the server manager reports success,
 * so a failed repost leaves the row for a later pass. Messages of any other type are loaded and
 * expire normally but are never reposted.
 */
package app.push.cache;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.onepush.message.bean.BaseMessage;
import com.heytap.onepush.message.bean.NotificationMessage;
import com.heytap.onepush.message.bean.VoipMessage;

import java.util.ArrayList;
import java.util.List;

import app.context.AppContextHolder;
import app.db.WelsaRiaDbUtil;
import app.log3.Logger2;
import app.push.dispatch.MessageManager;
import app.push.server.PushServerMsgManager;
import welsaria.PushServiceFacade;

/**
 * 通知消息缓存处理器
 */
public class NotificationCacheProcessor extends BaseCacheProcessor {
    
    /**
     * The order matters. loadMessages fills pendingMessages with decoding failures, unexpired
     * messages are reposted, then expired and failed rows are deleted. The early return applies
     * only when nothing was loaded and nothing failed to decode.
     * Exceptions are logged and not rethrown.
     */
    @Override
    public void process(Context context, long currentTime) {
        try {
            // 获取消息
            BaseMessage[] messages = loadMessages(context, getLimit());
            // Rows that failed to decode still need deleting, so an empty array alone does not end
            // the pass.
            if (messages.length == 0 && pendingMessages.isEmpty()) {
                return;
            }
            StringBuilder b = new StringBuilder();
            // The count covers decoded rows only; failed rows are not counted.
            Logger2.fatalWithTag(TAG, "dealNotificationMessages size: " + b.append(messages.length));
            // 重发未过期消息
            List<BaseMessage> unexpiredMessages = getUnexpiredMessages(currentTime, messages);
            // processMessages only deletes expired rows, so unexpired rows stay in the table until
            // their repost callback reports success.
            repostMessages(unexpiredMessages);
            // 删除过期及解密失败的消息
            processMessages(context, currentTime, "welsaria_notifi_msg", messages);
        } catch (Exception e) {
            // An exception thrown before processMessages runs leaves pendingMessages filled for
            // the next call.
            Logger2.errorWithTagAndCausePlain(TAG, "dealNotificationMessages error", e);
        }
    }
    
    /**
     * 过滤非当前登录用户或许要校验id的数据将其过滤
     *
     * @param notificationMessage 通知消息
     * @return 是否有效, true有效, false无效
     */
    public boolean isValidNotification(NotificationMessage notificationMessage) {
        //判断消息的userId是否与当前登录的userId一致
        int userId = PushServiceFacade.InstanceHolder.getInstance().getConnector().getChannel(AppContextHolder.getContext());
        boolean needRePostNotificationMsg = false;
        if (notificationMessage.getUserId() == userId) {    //多用户情况下过滤掉非登录用户
            String regId = MessageManager.getInstance().buildMessageKey(notificationMessage.getAppPackage(), notificationMessage.getUserId());
            // With NEED_VERIFY, the stored regId must be non-empty and equal the key built from
            // the package and user id. Any other flag skips that check.
            if (notificationMessage.getVerifyRegId() == BaseMessage.NEED_VERIFY) {
                needRePostNotificationMsg = !TextUtils.isEmpty(notificationMessage.getRegId()) && notificationMessage.getRegId().equals(regId);
            } else {
                needRePostNotificationMsg = true;
            }
        }
        return needRePostNotificationMsg;
    }
    
    /**
     * 重新上报消息
     */
    public final void repostMessages(List<BaseMessage> messages) {
        // A null or empty list is only logged; a null list logs its size as "null".
        Logger2.debugWithTag(TAG, "repostMessages size :" + (messages == null ? "null" : messages.size()));
        if (messages != null && !messages.isEmpty()) {
            for (BaseMessage m : messages) {
                String msgId = m.getMessageId();
                Logger2.debugWithTag(TAG, "repostMessages add " + msgId + " to repostList");
                // A notification is posted only when MessageManager allows its package and user
                // and isValidNotification passes.
                if (m instanceof NotificationMessage) {
                    if (MessageManager.getInstance().isMessageAllowed(m.getAppPackage(), m.getUserId())) {
                        NotificationMessage notificationMessage = (NotificationMessage) m;
                        if (isValidNotification(notificationMessage)) {
                            // The callback captures the stored msgId, so the row is deleted by its
                            // original id whatever event id comes back. The value 4104 is passed
                            // as it is, and the VoIP post below passes the same value.
                            PushServerMsgManager.SingletonHolder.getInstance().postNotificationMessage(notificationMessage, msgId, 4104,
                                    (id, repostResult) -> onNotificationResult(msgId, id, repostResult));
                        }
                    }
                }
                // This is a separate if, not an else, so each message is tested against both types
                // independently.
                if (m instanceof VoipMessage) {
                    VoipMessage voipMessage = (VoipMessage) m;
                    // VOIP消息
                    boolean needRePostNotificationMsg = isValidMessage(voipMessage);
                    Logger2.debugWithTag(TAG, "repostMessages needRepost :" + needRePostNotificationMsg + ";isCancel:" + voipMessage.isCallerCancel());
                    if (MessageManager.getInstance().isMessageAllowed(m.getAppPackage(), m.getUserId())
                            && needRePostNotificationMsg && voipMessage.isCallerCancel()) {
                        PushServerMsgManager.SingletonHolder.getInstance().postVoipNotificationMessage(voipMessage, msgId, 4104, true,
                                (id, repostResult) -> onVoipResult(voipMessage, msgId, id, repostResult));
                    }
                }
            }
        }
    }
    
    /**
     * 通知类消息重发结果回调
     */
    public static void onNotificationResult(String originMsgId, String eventId, boolean repostResult) {
        Logger2.debugWithTag(TAG, "postNotificationMessage " + eventId + " result: " + repostResult);
        // On failure nothing is deleted, so the row is tried again on a later pass while it is
        // still unexpired.
        if (repostResult) {
            WelsaRiaDbUtil.deleteNotificationMessageById(AppContextHolder.getContext(), originMsgId);
        }
    }
    
    /**
     * VoIP消息重发结果回调
     */
    public static void onVoipResult(VoipMessage voipMessage, String originMsgId, String eventId, boolean result) {
        StringBuilder b = new StringBuilder();
        Logger2.debugWithTag(TAG, b.append("handleVoipMessage id: ").append(eventId).append(", notifyId: ").append(voipMessage.getNotifyId()).append(", success: ").append(result).toString());
        // VoIP rows are removed through removeNotificationMessageById, while plain notifications
        // use deleteNotificationMessageById.
        if (result) {
            WelsaRiaDbUtil.removeNotificationMessageById(AppContextHolder.getContext(), originMsgId);
        }
    }
    
    /**
     * 加载待处理消息
     */
    public BaseMessage[] loadMessages(Context context, int limit) {
        ArrayList<BaseMessage> validMessages = new ArrayList<>();
        // Null rows from the query are skipped: they are neither returned nor queued for deletion.
        for (BaseMessage message : WelsaRiaDbUtil.getNotificationMessages(context, limit)) {
            if (message != null) {
                BaseMessage decrypted = message;
                // Types other than NotificationMessage and VoipMessage pass through without
                // decoding.
                if (message instanceof NotificationMessage) {
                    decrypted = decryptNotificationMessage((NotificationMessage) message);
                }
                if (message instanceof VoipMessage) {
                    decrypted = decryptVoipMessage((VoipMessage) message);
                }
                // A null result means decoding threw. The original row goes to pendingMessages so
                // that processMessages deletes it.
                if (decrypted != null) {
                    validMessages.add(decrypted);
                } else {
                    // 解密失败的消息加入待删除列表
                    pendingMessages.add(message);
                }
            }
        }
        // The array holds only successfully decoded rows, in query order.
        return validMessages.toArray(new BaseMessage[validMessages.size()]);
    }
    
    /**
     * 解密NotificationMessage
     */
    public NotificationMessage decryptNotificationMessage(NotificationMessage entity) {
        // Fields are replaced in place on the same object, so a failure partway leaves the earlier
        // fields already decoded. A null input is returned as null.
        if (entity != null) {
            try {
                entity.setTitle(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getTitle()));
                entity.setImage(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getImage()));
                entity.setBody(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getBody()));
                entity.setAppPackage(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getAppPackage()));
                entity.setClickActionUri(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getClickActionUri()));
                entity.setClickActionActivity(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getClickActionActivity()));
                entity.setClickActionUrl(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getClickActionUrl()));
                entity.setActionParameters(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getActionParameters()));
                entity.setBigPictureUrl(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getBigPictureUrl()));
            } catch (Exception e) {
                // Any exception from parseEncoded marks the whole message as undecodable.
                Logger2.errorWithTagAndCausePlain(TAG, "decryptMessages", e);
                return null;
            }
        }
        return entity;
    }
    
    /**
     * 解密VoipMessage
     */
    public VoipMessage decryptVoipMessage(VoipMessage entity) {
        // Title, image, body, package and app id are decoded in place, and a null input is
        // returned as null.
        if (entity != null) {
            try {
                entity.setTitle(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getTitle()));
                entity.setImage(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getImage()));
                entity.setBody(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getBody()));
                entity.setAppPackage(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getAppPackage()));
                entity.setAppId(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getAppId()));
            } catch (Exception e) {
                Logger2.errorWithTagAndCausePlain(TAG, "decryptMessages", e);
                return null;
            }
        }
        return entity;
    }
}
