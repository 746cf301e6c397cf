package com.heytap.mcs.taldalor.model.message;

import android.database.Cursor;

import app.log.McsLog;
import com.heytap.mcs.cipher.AESUtil;

/**
 * A timed app message, stored in the app_message table. As in the other message classes, the
 * taskID column lives in packageName, appPackage in appId, userId in notifyChannel and
 * message_source in clientVersion.
 */
public class AppMessage extends BaseMessage2 {

    public int messageId;

    public String content = "";

    public String rule = "";

    public long startDate;

    public long endDate;

    public int balanceTime;

    public String timeRanges = "";

    public int forcedDelivery;

    public int distinctByContent;

    public long showTtl;

    public int post;

    public int channelType;

    public MessageContent parsedContent;

    public String getContent() {
        return content;
    }

    public void setParsedContent(MessageContent parsedContent) {
        this.parsedContent = parsedContent;
    }

    public String getRule() {
        return rule;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getBalanceTime() {
        return balanceTime;
    }

    public String getTimeRanges() {
        return timeRanges;
    }

    public void setTimeRanges(String timeRanges) {
        this.timeRanges = timeRanges;
    }

    public int getForcedDelivery() {
        return forcedDelivery;
    }

    public int getDistinctByContent() {
        return distinctByContent;
    }

    public long getShowTtl() {
        return showTtl;
    }

    public int getPost() {
        return post;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getUserId() {
        return notifyChannel;
    }

    public String getMessageSource() {
        return clientVersion;
    }

    @Override
    public String getDescription() {
        return content;
    }

    @Override
    public int getMessageType() {
        return 4098;
    }

    @Override
    public String getMessageId() {
        return String.valueOf(messageId);
    }

    @Override
    public void setMessageId(String messageId) {
        this.messageId = Integer.parseInt(messageId);
    }

    @Override
    public String getTaskId() {
        return packageName;
    }

    @Override
    public String getAppPackage() {
        return appId;
    }

    @Override
    public int getMessageCategory() {
        return 0;
    }

    @Override
    public String getGlobalId() {
        return packageName;
    }

    @Override
    public String getNotificationGroup() {
        return extraData;
    }

    /**
     * Reads the current row without moving the cursor; null for a null or closed cursor.
     */
    public static AppMessage fromCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        AppMessage message = new AppMessage();
        message.messageId = cursor.getInt(cursor.getColumnIndex("messageID"));
        message.packageName = cursor.getString(cursor.getColumnIndex("taskID"));
        message.appId = cursor.getString(cursor.getColumnIndex("appPackage"));
        message.title = cursor.getString(cursor.getColumnIndex("title"));
        message.content = cursor.getString(cursor.getColumnIndex("content"));
        message.rule = cursor.getString(cursor.getColumnIndex("rule"));
        message.startDate = cursor.getLong(cursor.getColumnIndex("startDate"));
        message.endDate = cursor.getLong(cursor.getColumnIndex("endDate"));
        message.balanceTime = cursor.getInt(cursor.getColumnIndex("balanceTime"));
        message.timeRanges = cursor.getString(cursor.getColumnIndex("timeRanges"));
        message.forcedDelivery = cursor.getInt(cursor.getColumnIndex("forcedDelivery"));
        message.distinctByContent = cursor.getInt(cursor.getColumnIndex("distinctBycontent"));
        message.notifyId = cursor.getInt(cursor.getColumnIndex("notifyID"));
        // The id it is shown and handed under is not stored: the savers' rule, notifyId + 4096.
        message.retryCount = message.notifyId + 4096;
        message.showTtl = cursor.getLong(cursor.getColumnIndex("showTtl"));
        message.post = cursor.getInt(cursor.getColumnIndex("post"));
        message.notifyChannel = cursor.getInt(cursor.getColumnIndex("userId"));
        message.clientVersion = cursor.getString(cursor.getColumnIndex("message_source"));
        message.channelType = cursor.getInt(cursor.getColumnIndex("channelType"));
        return message;
    }

    /**
     * Decrypts the columns that PushMessageDao.addAppMessage stores encrypted.
     */
    public static AppMessage decryptMessage(AppMessage message) {
        try {
            message.appId = AESUtil.decrypt(message.appId);
            message.title = AESUtil.decrypt(message.title);
            message.content = AESUtil.decrypt(message.content);
            message.rule = AESUtil.decrypt(message.rule);
        } catch (Exception e) {
            McsLog.errorTaggedThrowable("decryptMessage--AppMessage", e);
            return null;
        }
        return message;
    }

    @Override
    public String toString() {
        return "AppMessage{mMessageID=" + messageId + ",mTaskID=" + packageName + ",mAppPackage=" + appId
                + ",mTitle=" + title + ",mContent=" + content + ",mRule=" + rule + ",mStartDate=" + startDate
                + ",mEndDate=" + endDate + ",mBalanceTime=" + balanceTime + ",mTimeRanges=" + timeRanges
                + ",mForcedDelivery=" + forcedDelivery + ",mDistinctByContent=" + distinctByContent + '}';
    }
}
