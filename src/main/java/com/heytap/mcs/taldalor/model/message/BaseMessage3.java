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
    public void setMessageId(String str) {
        globalId = str;
    }

    @Override
    public String getGlobalId() {
        return globalId;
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
}
