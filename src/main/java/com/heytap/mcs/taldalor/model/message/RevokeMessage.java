/*
 * Holds a revoke request for an earlier push message, of message kind 4108, with the revoke type,
 * the target message and task ids, a level that starts at 1 and a time. Plain setters fill it and
 * getters read it back. The BaseMessage3 hooks for group, extra params, card and channel give
 * null, and push type gives 0. Its own messageId field, not globalId, backs both getMessageSource
 * and getMessageIdentifier.
 */
package com.heytap.mcs.taldalor.model.message;

public class RevokeMessage extends BaseMessage3 {

    public static final String VALUE_1 = "1";
    public static final String VALUE_3 = "3";
    public static final String VALUE_4 = "4";
    public static final String VALUE_19 = "19";

    public static final String KEY_REVOKE_TYPE = "revokeType";
    public static final String KEY_REVOKE_MESSAGE_ID = "revokeMessageId";
    public static final String KEY_REVOKE_TASK_ID = "revokeTaskId";
    public static final String KEY_REVOKE_LEVEL = "revokeLevel";

    public String messageType;

    public String messageId;

    public int revokeType;

    public String revokeMessageId;

    public String revokeTaskId;

    /**
     * Starts at 1 rather than 0, so a revoke built without setRevokeLevel still reports level 1.
     */
    public int revokeLevel = 1;

    public long revokeTime;

    @Override
    public String getMessageSource() {
        return messageId;
    }

    @Override
    public String getMessageGroup() {
        return null;
    }

    @Override
    public String getExtraParams(){
        return null;
    }

    /**
     * Ignores its argument, so getExtraParams stays null whatever is passed.
     */
    @Override
    public void setExtraParams(String extraParams){

    }

    @Override
    public String getCardId() {
        return null;
    }

    @Override
    public int getPushType() {
        return 0;
    }


    /**
     * Fixed kind; BaseMessage3.getMessageType returns this value, so every RevokeMessage reports
     * 4108 there.
     */
    @Override
    public int getMessageKind() {
        return 4108;
    }

    public String getRevokeTaskId() {
        return revokeTaskId;
    }

    public void setRevokeTaskId(String mRevokeTaskId) {
        revokeTaskId = mRevokeTaskId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * Same signature as BaseMessage3.setMessageId, so this overrides it: on a RevokeMessage the
     * value lands in messageId. globalId, which getMessageId and getGlobalId return, is left as it
     * was.
     */
    public void setMessageId(String messageId){
        this.messageId = messageId;
    }

    public String getMessageIdentifier(){
        return messageId;
    }

    public void setRevokeTime(long revokeTime) {
        this.revokeTime = revokeTime;
    }

    public long getRevokeTimeValue() {
        return revokeTime;
    }
    public String getMessageTypeValue() {
        return messageType;
    }


    @Override
    public String toString() {
        return "RevokeMessage{" +
                "mRevokeType=" + revokeType +
                ", mRevokeMessageId='" + revokeMessageId + '\'' +
                ", mRevokeTaskId='" + revokeTaskId + '\'' +
                ", mRevokeLevel=" + revokeLevel +
                ", mMessageType=" + messageType +
                ", mnotifyId=" + retryCount +
                '}';
    }

    public int getRevokeType() {
        return revokeType;
    }

    public void setRevokeType(int mRevokeType) {
        revokeType = mRevokeType;
    }

    public String getRevokeMessageId() {
        return revokeMessageId;
    }

    public void setRevokeMessageId(String mRevokeMessageId) {
        revokeMessageId = mRevokeMessageId;
    }

    public int getRevokeLevel() {
        return revokeLevel;
    }

    public void setRevokeLevel(int mRevokeLevel) {
        revokeLevel = mRevokeLevel;
    }

    @Override
    public String getChannelId() {

        return null;
    }


}
