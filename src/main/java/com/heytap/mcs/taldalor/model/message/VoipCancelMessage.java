/*
 * Holds a VOIP cancel message on top of BaseMessage3: a target message id and task id, a type
 * string, a timestamp and an optional sequence number. Its kind is always messageType4150 and its
 * source is the target task id. sequence uses unsetValue (-102) to mean absent: it starts there,
 * setSequence keeps the current value on a null argument, and hasSequence compares against it.
 */
package com.heytap.mcs.taldalor.model.message;

public class VoipCancelMessage extends BaseMessage3 {

    /**
     * Reading unsetValue here is fine even though it is declared below, because static fields are
     * initialised before any instance field is set.
     */
    public int sequence = unsetValue;
    public String targetTaskId;
    public long timestamp2;
    public String messageType;
    public String targetMessageId;
    public static final int unsetValue = -102;

    @Override
    public int getMessageKind() {
        return MessageConstants.MessageTypes.messageType4150;
    }

    public int getSequence() {
        return sequence;
    }

    public String getTargetMessageId() {
        return targetMessageId;
    }

    /**
     * Only -102 counts as unset, so setSequence(-102) also makes this false, just like never
     * setting a sequence.
     */
    public boolean hasSequence() {
        return sequence != unsetValue;
    }

    /**
     * Takes an Integer so a missing value can arrive as null; null changes nothing, e.g.
     * setSequence(5) followed by setSequence(null) leaves 5.
     */
    public void setSequence(Integer sequence) {
        if (sequence != null) {
            this.sequence = sequence;
        }
    }

    public void setTargetMessageId(String targetMessageId) {
        this.targetMessageId = targetMessageId;
    }

    @Override
    public void setExtraParams(String extraParams) {
    }

    @Override
    public String getMessageSource() {
        return targetTaskId;
    }

    @Override
    public String getMessageGroup() {
        return null;
    }

    @Override
    public String getExtraParams() {
        return null;
    }

    public void setTargetTaskId(String targetTaskId) {
        this.targetTaskId = targetTaskId;
    }

    public void setTimestamp2(long timestamp2) {
        this.timestamp2 = timestamp2;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }


    /**
     * mTaskId is taken from getPackageName, not from targetTaskId.
     */
    public String toString() {
        return "VOIPCancelMessage{" +
                "mTargetMessageId='" + targetMessageId + '\'' +
                ", mTaskId='" + getPackageName() + '\'' +
                ", mMessageType=" + messageType +
                ", mnotifyId=" + notifyId +
                ", mSequence=" + sequence +
                '}';
    }

    @Override
    public int getMessageFlag() {
        return 0;
    }

    @Override
    public String getExtraContent() {
        return null;
    }

    public String getTargetTaskId() {
        return targetTaskId;
    }

    @Override
    public String getExtraData() {
        return null;
    }

    public long getTimestamp2() {
        return timestamp2;
    }

    /**
     * Returns the type string given to setMessageType, which is separate from the int code that
     * getMessageKind returns.
     */
    public String getMessageTypeValue() {
        return messageType;
    }
}
