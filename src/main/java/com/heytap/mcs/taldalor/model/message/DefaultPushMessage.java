/*
 * Holds a minimal push message whose identifiers are all passed to the constructor; it reports
 * kind messageType4100 and a flag of -1, and returns null for global id, source, group and every
 * extra field.
 */
package com.heytap.mcs.taldalor.model.message;

public class DefaultPushMessage extends BaseMessage2 {

    /**
     * Backs getMessageId and setMessageId; it starts as the constructor's uniqueId argument.
     */
    public String uniqueId2;

    /**
     * The caller-given type, fixed at construction and distinct from getMessageKind, which is
     * always messageType4100.
     */
    public final int messageType;

    public DefaultPushMessage(int notifyId, String taskId, String uniqueId, String appPackage, int messageType) {
        super();
        this.notifyId = notifyId;
        // The taskId argument is stored in the inherited packageName field and appPackage in
        // appId; toString prints them under the mTaskID and mAppPackage labels.
        packageName = taskId;
        appId = appPackage;
        this.messageType = messageType;
        uniqueId2 = uniqueId;
    }

    @Override
    public int getMessageKind() {
        return MessageConstants.MessageTypes.messageType4100;
    }

    @Override
    public void setMessageId(String messageId) {
        uniqueId2 = messageId;
    }

    @Override
    public String getGlobalId() {
        return null;
    }

    @Override
    public String getMessageId() {
        return uniqueId2;
    }

    @Override
    public void setExtraParams(String extraParams) {
        // nothing to do
    }

    @Override
    public String getMessageSource() {
        return null;
    }

    @Override
    public String getMessageGroup() {
        return null;
    }

    public int getMessageType() {
        return messageType;
    }

    @Override
    public String getExtraParams() {
        return null;
    }

    @Override
    public String toString() {
        return "type:4100,mInboxID:" + notifyId + "mUniqueID:" + uniqueId2 + ",mTaskID:"
                + packageName + ",mAppPackage:" + appId + ",mMessageType:" + messageType;
    }

    @Override
    public int getMessageFlag() {
        return -1;
    }

    @Override
    public String getExtraContent() {
        return null;
    }

    @Override
    public String getExtraData() {
        return null;
    }
}
