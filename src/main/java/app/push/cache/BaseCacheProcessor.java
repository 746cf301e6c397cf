/*
 * Shared base for processors that read cached push messages from a database table, split them by
 * display deadline and delete the rows that are finished. A subclass's process loads rows, puts
 * rows it cannot use into pendingMessages, then calls processMessages with the loaded array.
 * processMessages adds the expired rows to that list, deletes them all by message id in one call
 * and clears the list. pendingMessages is mutable per-instance state with no locking, shared
 * between the load step and processMessages. A deadline is createTime plus showTtl seconds,
 * counted in milliseconds.
 */
package app.push.cache;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.onepush.message.bean.BaseMessage;

import java.util.ArrayList;
import java.util.List;

import app.context.AppContextHolder;
import app.db.WelsaRiaDbUtil;
import app.log3.Logger2;
import app.push.dispatch.MessageManager;
import welsaria.PushServiceFacade;

public abstract class BaseCacheProcessor {
    
    public static final String TAG = "BaseCacheProcessor";
    
    /**
     * 最大处理数量
     */
    public static final int MAX_COUNT = 100;
    
    /**
     * 待删除消息列表
     */
    public List<BaseMessage> pendingMessages = new ArrayList<>();
    
    /**
     * 处理缓存消息
     * @param context 上下文
     * @param currentTime 当前时间
     */
    public abstract void process(Context context, long currentTime);
    
    /**
     * 处理消息过期或删除
     */
    public void processMessages(Context context, long currentTime, String tableName, BaseMessage[] messages) {
        // With nothing pending and no loaded rows, the whole table is cleared instead of deleting
        // rows by id.
        if (pendingMessages.isEmpty() && (messages == null || messages.length == 0)) {
            // 无需处理，直接删除所有
            WelsaRiaDbUtil.deleteAllMessages(context, tableName);
            return;
        }
        
        try {
            // 获取过期消息
            if (messages != null) {
                List<BaseMessage> needDeleteMessages = getExpiredMessages(currentTime, messages);
                // Rows already pending, such as ones that failed to decode, stay in the list, so
                // one delete call covers both kinds.
                pendingMessages.addAll(needDeleteMessages);
            }
            // 删除列表中的消息
            deleteMessages(context, tableName, pendingMessages);
        } finally {
            // Clearing here keeps this pass's entries out of the next pass.
            pendingMessages.clear();
        }
    }
    
    /**
     * 删除消息
     */
    public void deleteMessages(Context context, String tableName, List<BaseMessage> messageList) {
        // Ids are collected in list order, and duplicates are kept.
        List<String> deleteList = new ArrayList<>();
        if (messageList != null && !messageList.isEmpty()) {
            Logger2.fatalWithTag(TAG, "deleteMessages size" + " :" + messageList.size());
            for (BaseMessage message : messageList) {
                String msgId = message.getMessageId();
                Logger2.debugWithTag(TAG, "deleteMessages add " + msgId + " to deleteList");
                deleteList.add(msgId);
            }
            if (!deleteList.isEmpty()) {
                WelsaRiaDbUtil.deleteMessagesByIds(context, tableName, deleteList);
            }
        } else {
            Logger2.debugWithTag(TAG, "deleteMessages no messageList");
        }
    }
    
    /**
     * 获取查询数量限制
     */
    public int getLimit() {
        // Subclasses pass this as the row limit to their load step, so each pass reads at most 100
        // rows. Override it to change that.
        return MAX_COUNT;
    }
    
    /**
     * 获取过期消息
     * @param currentTime 当前时间
     * @param messages 消息列表
     * @return 过期消息
     */
    public List<BaseMessage> getExpiredMessages(long currentTime, BaseMessage[] messages) {
        List<BaseMessage> expiredMessages = new ArrayList<>();
        for (BaseMessage message : messages) {
            long createTime = message.getCreateTime();
            // showTtl is in seconds and the deadline is in ms. E.g. createTime 1,000,000 with
            // showTtl 60 gives 1,060,000; at currentTime 1,070,000 timeDiff is -10,000, so the
            // message counts as expired.
            long ttlMs = 1000L * message.getShowTtl() + createTime;
            long timeDiff = ttlMs - currentTime;
            
            // The test is strictly negative, so a deadline equal to currentTime is not expired
            // here.
            if (timeDiff < 0) {
                expiredMessages.add(message);
            }
        }
        return expiredMessages;
    }
    
    /**
     * 获取未过期消息
     * @param currentTime 当前时间
     * @param messages 消息列表
     * @return 未过期消息
     */
    public List<BaseMessage> getUnexpiredMessages(long currentTime, BaseMessage[] messages) {
        List<BaseMessage> unexpiredMessages = new ArrayList<>();
        for (BaseMessage message : messages) {
            long createTime = message.getCreateTime();
            long ttlMs = 1000L * message.getShowTtl() + createTime;
            long timeDiff = ttlMs - currentTime;
            // The test is strictly positive, so a message with timeDiff exactly 0 is in neither
            // list and is neither reposted nor deleted in this pass.
            if (timeDiff > 0) {
                unexpiredMessages.add(message);
            }
        }
        return unexpiredMessages;
    }
    
    /**
     * 校验消息有效性
     */
    public boolean isValidMessage(BaseMessage message) {
        // Valid only if the message's userId equals what the connector's getChannel returns for
        // the app context. When verification is required, the regId must also be non-empty and
        // equal the key built from the package and user id.
        boolean needRepost = false;
        // 是否当前登录用户
        int userId = PushServiceFacade.InstanceHolder.getInstance().getConnector().getChannel(AppContextHolder.getContext());
        if (message.getUserId() == userId) {
            String regId = MessageManager.getInstance().buildMessageKey(message.getAppPackage(), message.getUserId());
            if (message.getVerifyRegId() == BaseMessage.NEED_VERIFY) {
                needRepost = !TextUtils.isEmpty(message.getRegId()) && message.getRegId().equals(regId);
            } else {
                needRepost = true;
            }
        }
        return needRepost;
    }
}
