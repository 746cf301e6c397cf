/*
 * Models a message of kind 4106 with text content, an app id, expiry and creation times, a forced
 * delivery flag defaulting to 1, a distinct by content flag defaulting to 0 and a priority
 * defaulting to high. fromCursor rebuilds one from the current row of a stored table. Several
 * columns go into inherited fields that BaseMessage3 reads back under other names: channelType
 * into sendType for getChannelType, miniProgramPkg into title for getMiniProgramPkg, userId into
 * notifyChannel for getUserId, and isInstant into reported for getPost. getMessageSource returns
 * appId5, which setAppId6 writes.
 */
package com.heytap.mcs.taldalor.model.message;

import android.database.Cursor;

public class SmsDataMessage extends BaseMessage3 {

    public static final String PRIORITY_NORMAL = "normal";
    public static final String PRIORITY_HIGH = "high";
    public static final String KEY_CREATE_TIME = "createTime";
    public static final String KEY_EXPIRE_TIME = "expireTime";
    public static final String KEY_APP_MSG_ID = "appMsgId";
    public static final String KEY_IS_INSTANT = "isInstant";

    public String appId5;

    public String content;

    public long expireTime;

    public int forcedDelivery = 1;

    public int distinctByContent = 0;

    public String priority = PRIORITY_HIGH;

    public long createTime;

    /**
     * Starts as an empty string, not null, so getAppMsgId returns empty until setAppMsgId runs.
     */
    public String appMsgId = "";

    public String getContent() {
        return content;
    }

    @Override
    public String getMessageSource() {
        return appId5;
    }

    @Override
    public String getMessageGroup() {
        return null;
    }

    @Override
    public String getExtraParams(){
        return null;
    }

    @Override
    public void setExtraParams(String extraParams){

    }

    public String getAppMsgId() {
        return appMsgId;
    }

    @Override
    public String getCardId() {
        return null;
    }

    @Override
    public String getChannelId() {

        return null;
    }

    public void setAppMsgId(String appMsgId) {
        this.appMsgId = appMsgId;
    }

    @Override
    public int getPushType() {
        return 0;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Writes appId5, which getMessageSource returns.
     */
    public void setAppId6(String appId) {
        this.appId5 = appId;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setForcedDelivery(int forcedDelivery) {
        this.forcedDelivery = forcedDelivery;
    }

    public void setDistinctByContent(int distinctByContent) {
        this.distinctByContent = distinctByContent;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getForcedDelivery() {
        return forcedDelivery;
    }

    public int getDistinctByContent() {
        return distinctByContent;
    }

    public String getPriority() {
        return priority;
    }

    @Override
    public int getMessageKind() {
        return 4106;
    }

    /**
     * Returns null for a null or closed cursor. Otherwise it reads only the row the cursor already
     * points at and does not move it.
     */
    public static SmsDataMessage fromCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            SmsDataMessage dataMessage = new SmsDataMessage();
            // Written straight to the field, which getTaskId prefers over the inherited fallback
            // whenever it is not null.
            dataMessage.taskId = cursor.getString(cursor.getColumnIndex("taskID"));
            dataMessage.setGlobalId(cursor.getString(cursor.getColumnIndex("globalID")));
            dataMessage.setNotifyId(cursor.getInt(cursor.getColumnIndex("messageID")));
            dataMessage.setPackageName(cursor.getString(cursor.getColumnIndex("appPackage")));
            dataMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
            dataMessage.setForcedDelivery(cursor.getInt(cursor.getColumnIndex("forcedDelivery")));
            dataMessage.setDistinctByContent(cursor.getInt(cursor.getColumnIndex("distinctBycontent")));
            dataMessage.setAppId(cursor.getString(cursor.getColumnIndex("appID")));
            dataMessage.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
            // Any nonzero value counts as set: a stored 2 gives reported true and getPost then
            // returns 1, while 0 gives false and getPost returns 0.
            dataMessage.setReported(cursor.getInt(cursor.getColumnIndex("isInstant")) != 0);
            dataMessage.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            dataMessage.setRegionCode(cursor.getString(cursor.getColumnIndex("regionCode")));
            dataMessage.setTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
            dataMessage.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
            dataMessage.setSendType(cursor.getInt(cursor.getColumnIndex("channelType")));
            dataMessage.setExpireTime(cursor.getLong(cursor.getColumnIndex("expireTime")));
            dataMessage.setTitle(cursor.getString(cursor.getColumnIndex("miniProgramPkg")));
            // The notifyID column feeds retryCount, while the messageID column above feeds
            // notifyId; SptDataMessage.fillFromCursor maps them the same way.
            dataMessage.setRetryCount(cursor.getInt(cursor.getColumnIndex("notifyID")));
            dataMessage.setNotifyChannel(cursor.getInt(cursor.getColumnIndex("userId")));
            return dataMessage;
        }
        return null;
    }

    /**
     * Fields are joined with no separator between entries, so each label follows the previous
     * value directly.
     */
    @Override
    public String toString() {
        return "SmsDataMessage{" +
                "mTimeZone=" + timeZone +
                "mRegionCode=" + regionCode +
                "mLanguage=" + language +
                "mContent=" + content +
                "mAppID=" + appId5 +
                "mExpireTime=" + expireTime +
                "mForcedDelivery=" + forcedDelivery +
                "mDistinctByContent=" + distinctByContent +
                "mPriority=" + priority +
                "mCreateTime=" + createTime +
                "mAppMsgId=" + appMsgId +
                "mTaskId=" + packageName +
                '}';
    }
}
