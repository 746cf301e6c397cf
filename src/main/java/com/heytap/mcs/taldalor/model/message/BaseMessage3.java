package com.heytap.mcs.taldalor.model.message;

public abstract class BaseMessage3 extends BaseMessage2 {
    public final static int noValue = -1;

    public static final String KEY_TIME_ZONE = "timeZone";
    public static final String KEY_REGION_CODE = "regionCode";
    public static final String KEY_LANGUAGE = "language";

    /**
     * 消息唯一标志
     */
    public String globalId = "";

    /**
     * The push message's task id, as the parsers receive it.
     */
    public String taskId;

    /**
     * The locale fields start empty, not null. Only a setter given null makes them null.
     */
    public String timeZone = "";

    public String regionCode = "";

    public String language = "";


    /**
     * Final, so every subclass reports globalId as its message id. It returns the same value as
     * getGlobalIdentifier.
     */
    @Override
    public final String getMessageId() {
        return globalId;
    }

    public final void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public final void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    @Override
    public int getMessageType() {
        return getMessageKind();
    }

    @Override
    public void setMessageId(String messageId) {
        globalId = messageId;
    }

    @Override
    public String getGlobalId() {
        return globalId;
    }

    /**
     * The task id the parsers keep; a message read back from the store holds it in packageName.
     */
    @Override
    public String getTaskId() {
        return taskId != null ? taskId : super.getTaskId();
    }

    public final String getGlobalIdentifier() {
        return globalId;
    }

    public final String getLanguage() {
        return language;
    }

    public final String getRegionCode() {
        return regionCode;
    }

    public final String getTimeZone() {
        return timeZone;
    }

    public int getUserId() {
        return getNotifyChannel();
    }

    /**
     * The kinds without a channel type of their own keep it in sendType, as their rows do.
     */
    public int getChannelType() {
        return getSendType();
    }

    /**
     * The kinds without a mini program field of their own keep it in the title, as their rows do.
     */
    public String getMiniProgramPkg() {
        return getTitle();
    }

    public int getPost() {
        return isReported() ? 1 : 0;
    }
}
