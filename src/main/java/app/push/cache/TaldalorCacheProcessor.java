/*
 * Reposts cached messages from the "taldalor_msg" table and deletes finished rows, following the
 * base class flow. loadMessages decodes each row's app id and package in place and queues rows
 * that fail in pendingMessages. process reposts every unexpired message, then processMessages
 * deletes the expired and failed rows. Only the asynchronous success callback removes a reposted
 * row, so a failed repost keeps the row for a later pass.
 */
package app.push.cache;

import android.content.Context;

import com.heytap.onepush.message.bean.BaseMessage;
import com.heytap.onepush.message.bean.TaldalorMessage;

import java.util.ArrayList;
import java.util.List;

import app.context.AppContextHolder;
import app.db.WelsaRiaDbUtil;
import app.log3.Logger2;
import app.push.server.PushServerMsgManager;
import welsaria.PushServiceFacade;

/**
 * Opush消息缓存处理器
 */
public class TaldalorCacheProcessor extends BaseCacheProcessor {
    
    /**
     * Same load, repost, delete order as the notification processor, on the "taldalor_msg" table.
     */
    @Override
    public void process(Context context, long currentTime) {
        try {
            // 获取消息
            TaldalorMessage[] messages = loadMessages(context, getLimit());
            // Rows that failed to decode are enough on their own to continue to deletion.
            if (messages.length == 0 && pendingMessages.isEmpty()) {
                return;
            }
            StringBuilder b = new StringBuilder();
            Logger2.fatalWithTag(TAG, "getTaldalorMessages size: " + b.append(messages.length));
            // 重发未过期消息
            List<BaseMessage> unexpiredMessages = getUnexpiredMessages(currentTime, messages);
            repostTaldalorMessages(unexpiredMessages);
            // 删除过期及解密失败的消息
            processMessages(context, currentTime, "taldalor_msg", messages);
        } catch (Exception e) {
            Logger2.errorWithTagAndCausePlain(TAG, "getTaldalorMessages error", e);
        }
    }
    
    /**
     * 重新上报消息
     */
    private void repostTaldalorMessages(List<BaseMessage> messages) {
        Logger2.debugWithTag(TAG, "repostMessages size :" + (messages == null ? "null" : messages.size()));
        if (messages != null && !messages.isEmpty()) {
            for (BaseMessage m : messages) {
                String msgId = m.getMessageId();
                Logger2.debugWithTag(TAG, "repostMessages add " + msgId + " to repostList");
                // Unlike the other processors, there is no MessageManager allow check and no user
                // check, so every unexpired row of this type is posted.
                if (m instanceof TaldalorMessage) {
                    TaldalorMessage taldalorMessage = (TaldalorMessage) m;
                    // The callback captures the stored msgId, so deletion uses the row's original
                    // id.
                    PushServerMsgManager.SingletonHolder.getInstance().postTaldalorMessage(taldalorMessage, msgId,
                            (eventId, repostResult) -> onTaldalorReposted(msgId, eventId, repostResult));
                }
            }
        }
    }
    
    /**
     * 上报opush消息结果回调
     */
    private static void onTaldalorReposted(String originMsgId, String eventId, boolean result) {
        StringBuilder b = new StringBuilder();
        Logger2.debugWithTag(TAG, b.append("repostTaldalorMessages ").append(eventId).append(" result: ").append(result).toString());
        // On failure the row stays and is tried again on a later pass while it is still unexpired.
        if (result) {
            WelsaRiaDbUtil.deleteTaldalorMessageById(AppContextHolder.getContext(), originMsgId);
        }
    }
    
    /**
     * 加载待处理消息
     */
    public TaldalorMessage[] loadMessages(Context context, int limit) {
        ArrayList<TaldalorMessage> validMessages = new ArrayList<>();
        // Null rows from the query are skipped without being queued for deletion.
        for (TaldalorMessage message : WelsaRiaDbUtil.getTaldalorMessages(context, limit)) {
            if (message != null) {
                // A null result means parseEncoded threw; the original row then goes to
                // pendingMessages for deletion.
                TaldalorMessage decrypted = decryptTaldalorMessage(message);
                if (decrypted != null) {
                    validMessages.add(decrypted);
                } else {
                    // 解密失败的消息加入待删除列表
                    pendingMessages.add(message);
                }
            }
        }
        // The array holds only decoded rows, in query order.
        return validMessages.toArray(new TaldalorMessage[validMessages.size()]);
    }
    
    /**
     * 解密opush消息
     */
    public static TaldalorMessage decryptTaldalorMessage(TaldalorMessage entity) {
        // Only app id and package are decoded, in place, and a null input is returned as null.
        if (entity != null) {
            try {
                entity.setAppId(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getAppId()));
                entity.setAppPackage(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getAppPackage()));
            } catch (Exception e) {
                Logger2.errorWithTagAndCausePlain(TAG, "decryptMessages", e);
                return null;
            }
        }
        return entity;
    }
}
