/*
 * Holds one data push message: its payload strings, optional nested notification, revoke and voice
 * parts, and delivery settings such as priority, offline storage and time to live. An instance
 * starts with the field defaults below and is filled either through setters or from the current
 * row of a database cursor by fromCursor and fillFromCursor. Several columns land in inherited
 * fields with other names, so base-class getters such as getChannelType, getUserId and
 * getMiniProgramPkg read them back through those fields. decryptMessage then passes four string
 * fields through AESUtil.decrypt in place, and messageType decides which kind getMessageKind
 * reports.
 */
package com.heytap.mcs.taldalor.model.message;

import android.database.Cursor;
import android.text.TextUtils;

import com.heytap.mcs.cipher.AESUtil;

import app.log.McsLog;

import java.util.Objects;

public class SptDataMessage extends BaseMessage3 {

    public static final String PRIORITY_LOW = "low";

    public static final String PRIORITY_NORMAL = "normal";

    public static final String PRIORITY_HIGH = "high";

    public static final String KEY_OFFLINE = "offline";

    public static final String KEY_OFFLINE_TTL = "offlineTtl";

    public static final String KEY_CREATE_TIME = "createTime";

    public static final String KEY_MINI_PROGRAM_PKG = "miniProgramPkg";

    public static final String KEY_KEEP_ALIVE_TTL = "keepAliveTtl";

    /**
     * 静默消息类型
     */
    public static final int SILENT_MESSAGE_TYPE = 21;

    /**
     * Reported as the message source and written only by setAppId5; it is separate from the
     * inherited appId that decryptMessage and fillFromCursor handle.
     */
    public String appId4;
    public String content;
    public String description;

    /**
     * These three parts are only set through setters; fillFromCursor leaves them null, and
     * toString appends each one only when it is non-null.
     */
    public NotificationMessage2 notification;
    public RevokeMessage revoke;
    public VoiceMessage tts;

    /**
     * Copied as a plain int from the column of the same name when read from a cursor.
     */
    public int forcedDelivery = 0;

    public int distinctByContent = 0;

    /**
     * 消息优先级，默认为high
     */
    public String priority = PRIORITY_HIGH;

    /**
     * 默认离线存储
     */
    public boolean offline = true;

    /**
     * Like the other defaults here, this holds only for instances built by hand, because
     * fillFromCursor overwrites it from the offlineTtl column.
     */
    public long offlineTtl = 3600;

    /**
     * Set to the wall-clock milliseconds at construction, so each new instance carries its own
     * timestamp until setCreateTime or a cursor replaces it.
     */
    public long createTime = System.currentTimeMillis();

    /**
     * 消息保活时间，默认为0
     */
    public int keepAliveTtl = 0;

    /**
     * Backs getTitle and setTitle, so the base getMiniProgramPkg, which returns getTitle(),
     * resolves to this field.
     */
    public String miniProgramPkg = "";

    /**
     * Written only by setExtraParams and read by getMessageGroup; getExtraParams does not return
     * it.
     */
    public String channel;


    /**
     * A value of SILENT_MESSAGE_TYPE marks the message silent; the default 0 does not.
     */
    public int messageType = 0;

    public String notificationCondition = "";

    /**
     * Source of getCardId, which reads its content, and getChannelId, which reads its title.
     */
    public MessageContent channelInfo;

    public void setTts(VoiceMessage tts) {
        this.tts = tts;
    }

    @Override
    public String getMessageSource() {
        return appId4;
    }

    @Override
    public String getMessageGroup() {
        return channel;
    }

    @Override
    public String getExtraParams(){
        return null;
    }

    @Override
    public void setExtraParams(String extraParams){
        this.channel = extraParams;
    }

    @Override
    public String getTitle() {
        return miniProgramPkg;
    }

    @Override
    public void setTitle(String title) {
        this.miniProgramPkg = title;
    }

    @Override
    public String getCardId() {
        // Gives an empty string rather than null while channelInfo is unset; getChannelId below
        // does the same.
        return channelInfo != null?channelInfo.getContent():"";
    }

    @Override
    public String getChannelId() {

        return channelInfo != null?channelInfo.getTitle():"";
    }

    @Override
    public int getPushType() {
        return 0;
    }

    @Override
    public int getMessageKind() {

        // For example, messageType 21 makes isSilent true and the kind 4117; messageType 0 or any
        // other value gives 4103.
        if(isSilent()){
            return 4117;
        }
            return 4103;
    }

    /**
     * Overrides BaseMessage3.getMessageType, which would return getMessageKind(); callers here get
     * the stored type, such as 21, rather than the kind.
     */
    public int getMessageType() {
        return messageType;
    }

    public String getNotificationCondition() {
        return notificationCondition;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setNotificationCondition(String notificationCondition) {
        this.notificationCondition = notificationCondition;
    }

    /**
     * Writes appId4, not the inherited appId.
     */
    public void setAppId5(String appID) {
        appId4 = appID;
    }

    public void setChannelInfo(MessageContent channelInfo) {
        this.channelInfo = channelInfo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentValue() {
        return this.content;
    }

    public void setForcedDelivery(int forcedDelivery) {
        this.forcedDelivery = forcedDelivery;
    }

    public void setKeepAliveTtl(int keepAliveTtl) {
        this.keepAliveTtl = keepAliveTtl;
    }

    public void setDistinctByContent(int distinctByContent) {
        this.distinctByContent = distinctByContent;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setOfflineTtl(long offlineTtl) {
        this.offlineTtl = offlineTtl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getForcedDelivery() {
        return forcedDelivery;
    }

    public int getKeepAliveTtl() {
        return keepAliveTtl;
    }

    public int getDistinctByContent() {
        return distinctByContent;
    }

    public String getPriority() {
        return priority;
    }

    public boolean isOffline() {
        return offline;
    }

    public long getOfflineTtl() {
        return offlineTtl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isSilent() {
        return this.messageType == SILENT_MESSAGE_TYPE;
    }

    public void setNotification(NotificationMessage2 notification) {
        this.notification = notification;
    }

    public void setRevoke(RevokeMessage revoke) {
        this.revoke = revoke;
    }

    public NotificationMessage2 getNotification() {
        return notification;
    }

    public RevokeMessage getRevoke() {
        return revoke;
    }

    public VoiceMessage getTts() {
        return tts;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean hasTitle(){
        // Examples: "x" gives true, while null, "" and the literal text "null" all give false.
        return !TextUtils.isEmpty(miniProgramPkg) && !Objects.equals(miniProgramPkg, "null");
    }


    /**
     * Decrypts the instance in place and returns the same object. If one field fails to decrypt,
     * the error is logged and null is returned, as it is for a null argument.
     */
    public static SptDataMessage decryptMessage(SptDataMessage dataMessage) {
        // Fields are replaced one by one, so if the third call throws, appId and content already
        // hold decrypted values although null is returned; a null argument throws at the first
        // getter and lands in the same catch.
        try {
            dataMessage.setAppId(AESUtil.decrypt(dataMessage.getAppId()));
            dataMessage.setContent(AESUtil.decrypt(dataMessage.getContentValue()));
            dataMessage.setDescription(AESUtil.decrypt(dataMessage.getDescription()));
            dataMessage.setPackageName(AESUtil.decrypt(dataMessage.getPackageName()));
        } catch (Exception e) {
            McsLog.e("decryptMessage--SptDataMessage--Exception：" + e);
            return null;
        }
        return dataMessage;
    }

    public static SptDataMessage fromCursor(Cursor cursor) {
        // Reads only the row the cursor is already on; moving the cursor is left to the caller.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        SptDataMessage message = new SptDataMessage();
        fillFromCursor(message, cursor);
        return message;
    }

    public static void fillFromCursor(SptDataMessage dataMessage, Cursor cursor) {
        // Columns are looked up by name; the messageID column goes into notifyId, while notifyID
        // goes into retryCount further down.
        dataMessage.setNotifyId(cursor.getInt(cursor.getColumnIndex("messageID")));
        // Assigned directly; a null column leaves getTaskId falling back to the base-class value.
        dataMessage.taskId = cursor.getString(cursor.getColumnIndex("taskID"));
        dataMessage.setPackageName(cursor.getString(cursor.getColumnIndex("appPackage")));
        dataMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
        dataMessage.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        dataMessage.setForcedDelivery(cursor.getInt(cursor.getColumnIndex("forcedDelivery")));
        dataMessage.setDistinctByContent(cursor.getInt(cursor.getColumnIndex("distinctBycontent")));
        dataMessage.setAppId(cursor.getString(cursor.getColumnIndex("appID")));
        dataMessage.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
        dataMessage.setGlobalId(cursor.getString(cursor.getColumnIndex("globalID")));
        dataMessage.setOfflineTtl(cursor.getLong(cursor.getColumnIndex("offlineTtl")));
        // Only a stored 1 counts as true; 0 or any other number gives false.
        dataMessage.setOffline(cursor.getInt(cursor.getColumnIndex("offline")) == 1);
        dataMessage.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        // The miniProgramPkg column reaches its field through setTitle.
        dataMessage.setTitle(cursor.getString(cursor.getColumnIndex("miniProgramPkg")));
        dataMessage.setTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
        dataMessage.setRegionCode(cursor.getString(cursor.getColumnIndex("regionCode")));
        dataMessage.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
        dataMessage.setRetryCount(cursor.getInt(cursor.getColumnIndex("notifyID")));
        // Stored in sendType, which BaseMessage3.getChannelType returns.
        dataMessage.setSendType(cursor.getInt(cursor.getColumnIndex("channelType")));
        dataMessage.setMessageType(cursor.getInt(cursor.getColumnIndex("messageType")));
        dataMessage.setNotificationCondition(cursor.getString(cursor.getColumnIndex("notificationCondition")));
        // Stored in notifyChannel, which BaseMessage3.getUserId returns.
        dataMessage.setNotifyChannel(cursor.getInt(cursor.getColumnIndex("userId")));
        // The message_source column is kept in clientVersion.
        dataMessage.setClientVersion(cursor.getString(cursor.getColumnIndex("message_source")));
        dataMessage.setKeepAliveTtl(cursor.getInt(cursor.getColumnIndex("keepAliveTtl")));
    }

    @Override
    public String toString() {
        StringBuffer mStringBuf = new StringBuffer();
        // Labels differ from field names: mAppPackage shows appId, mAppID shows appId4,
        // channelType shows sendType, messageSource shows clientVersion and notifyId shows
        // retryCount.
        mStringBuf.append("SptDataMessage{"
                + "mAppPackage='" + appId + '\''
                + ", mGlobalID='" + globalId + '\''
                + ", mTimeZone='" + timeZone + '\''
                + ", mRegionCode='" + regionCode + '\''
                + ", mLanguage='" + language + '\''
                + ", mContent='" +content + '\''
                + ", mDescription='" + description + '\''
                + ", mAppID='" +appId4+ '\''
                + ", mForcedDelivery=" +forcedDelivery
                + ", mDistinctByContent=" +distinctByContent
                + ", mPriority='" +priority+ '\''
                + ", mOffline=" +offline
                + ", mOfflineTtl=" + offlineTtl
                + ", mCreateTime=" + createTime
                + ", mKeepAliveTTL=" + keepAliveTtl
                + ", mMiniProgramPkg='" + miniProgramPkg + '\''
                + ", channelType='" + sendType + '\''
                + ", channel='" + channel + '\''
                + ", messageType='" + messageType + '\''
                + ", messageSource='" + clientVersion + '\''
                + ", notificationCondition='"+ notificationCondition + '\''
                + ", notifyId="+ retryCount
                +"}'");
        if (notification != null) {
            // Appended straight after the closing quote, with no separating comma, unlike revoke
            // and tts.
            mStringBuf.append("notification='" +notification.toString()+ "'");
        }
        if (revoke != null) {
            mStringBuf.append(", revoke='" +revoke.toString()+ "'");
        }
        if (tts != null) {
            mStringBuf.append(", tts='" +tts.toString()+ "'");
        }
        // When clientVersion is non-null it appears twice, once in the block above and once here.
        if (clientVersion != null) {
            mStringBuf.append(", messageSource='" +clientVersion+ "'");
        }
        return mStringBuf.toString();
    }
}
