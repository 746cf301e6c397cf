/*
 * Reposts cached SPT data messages from the "welsaria_spt_msg" table and deletes finished rows,
 * following the base class flow. loadMessages decodes app id, package, description and data in
 * place and queues rows that fail in pendingMessages. process reposts the unexpired messages, then
 * processMessages deletes the expired and failed rows. Only the asynchronous success callback
 * deletes a reposted row, so an unexpired row whose repost fails stays for a later pass.
 */
package app.push.cache;

import android.content.Context;

import com.heytap.onepush.message.bean.BaseMessage;
import com.heytap.onepush.message.bean.SptMessage;

import java.util.ArrayList;
import java.util.List;

import app.context.AppContextHolder;
import app.db.WelsaRiaDbUtil;
import app.log3.Logger2;
import app.push.dispatch.MessageManager;
import app.push.server.PushServerMsgManager;
import welsaria.PushServiceFacade;

/**
 * SPT消息缓存处理器
 */
public class SptCacheProcessor extends BaseCacheProcessor {
    
    /**
     * Same load, repost, delete order as the other processors, on the "welsaria_spt_msg" table.
     */
    @Override
    public void process(Context context, long currentTime) {
        try {
            // 获取消息
            SptMessage[] messages = loadMessages(context, getLimit());
            // Rows that failed to decode are enough on their own to continue to deletion.
            if (messages.length == 0 && pendingMessages.isEmpty()) {
                return;
            }
            StringBuilder b = new StringBuilder();
            Logger2.fatalWithTag(TAG, "getSptDataMessages size: " + b.append(messages.length));
            // 重发未过期消息
            List<BaseMessage> unexpiredMessages = getUnexpiredMessages(currentTime, messages);
            repostSptMessages(unexpiredMessages);
            // 删除过期及解密失败的消息
            processMessages(context, currentTime, "welsaria_spt_msg", messages);
        } catch (Exception e) {
            Logger2.errorWithTagAndCausePlain(TAG, "getSptDataMessages error", e);
        }
    }
    
    /**
     * 重新上报SPT消息
     */
    private void repostSptMessages(List<BaseMessage> messages) {
        Logger2.debugWithTag(TAG, "repostMessages size :" + (messages == null ? "null" : messages.size()));
        if (messages != null && !messages.isEmpty()) {
            for (BaseMessage m : messages) {
                String msgId = m.getMessageId();
                if (m instanceof SptMessage) {
                    // Posted only when MessageManager allows the package and user. There is no
                    // user or regId check here, and 4103 is passed as it is.
                    if (MessageManager.getInstance().isMessageAllowed(m.getAppPackage(), m.getUserId())) {
                        SptMessage sptMessage = (SptMessage) m;
                        PushServerMsgManager.SingletonHolder.getInstance().postSptDataMessage(sptMessage, msgId, 4103,
                                (eventId, repostResult) -> onSptReposted(msgId, eventId, repostResult));
                    }
                }
            }
        }
    }
    
    /**
     * 上报SPT消息结果回调
     */
    private static void onSptReposted(String originMsgId, String eventId, boolean result) {
        StringBuilder b = new StringBuilder();
        Logger2.debugWithTag(TAG, b.append("postSptMessage ").append(eventId).append(" result: ").append(result).toString());
        // A failed repost deletes nothing, so the row is retried on a later pass while it is still
        // unexpired.
        if (result) {
            WelsaRiaDbUtil.deleteSptMessageById(AppContextHolder.getContext(), originMsgId);
        }
    }
    
    /**
     * 加载待处理消息
     */
    public SptMessage[] loadMessages(Context context, int limit) {
        ArrayList<SptMessage> validMessages = new ArrayList<>();
        // Null rows from the query are skipped without being queued for deletion.
        for (SptMessage message : WelsaRiaDbUtil.getSptMessages(context, limit)) {
            if (message != null) {
                // decryptSptMessage returns null only when parseEncoded throws, and the original
                // row then goes to pendingMessages.
                SptMessage decrypted = decryptSptMessage(message);
                if (decrypted != null) {
                    validMessages.add(decrypted);
                } else {
                    // 解密失败的消息加入待删除列表
                    pendingMessages.add(message);
                }
            }
        }
        // The array holds only decoded rows, in query order.
        return validMessages.toArray(new SptMessage[validMessages.size()]);
    }
    
    /**
     * 解密SPT消息
     */
    public static SptMessage decryptSptMessage(SptMessage entity) {
        // Fields are replaced in place, so a failure partway leaves some fields decoded. A null
        // input is returned as null.
        if (entity != null) {
            try {
                entity.setAppId(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getAppId()));
                entity.setAppPackage(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getAppPackage()));
                entity.setDescription(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getDescription()));
                entity.setData(PushServiceFacade.InstanceHolder.getInstance().parseEncoded(entity.getData()));
            } catch (Exception e) {
                Logger2.errorWithTagAndCausePlain(TAG, "decryptMessages", e);
                return null;
            }
        }
        return entity;
    }
}
