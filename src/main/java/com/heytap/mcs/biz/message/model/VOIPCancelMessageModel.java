/*
 * Copies a VoipCancelMessage into a Parcelable record of eleven fields that a Parcel can carry and
 * CREATOR can rebuild. Two values are taken differently from the rest: timestamp comes from the
 * message's timestamp2 field, and hasSequence from its hasSequence() method.
 */
package com.heytap.mcs.biz.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.mcs.taldalor.model.message.VoipCancelMessage;

/**
 * A VoIP cancel handed to the message process.
 */
public class VOIPCancelMessageModel implements Parcelable {
    public String messageType;
    public String targetMessageId;
    public String targetTaskId;
    public String appId;
    public long timestamp;
    public int retryCount;
    public String packageName;
    public String globalId;
    public int notifyChannel;
    public boolean hasSequence;
    public int sequence;

    /**
     * Fields start at Java defaults, with hasSequence false and sequence 0.
     */
    public VOIPCancelMessageModel() {
    }

    public VOIPCancelMessageModel(VoipCancelMessage message) {
        messageType = message.messageType;
        targetMessageId = message.targetMessageId;
        targetTaskId = message.targetTaskId;
        appId = message.appId;
        // The source field is timestamp2, not timestamp.
        timestamp = message.timestamp2;
        retryCount = message.retryCount;
        packageName = message.packageName;
        globalId = message.globalId;
        notifyChannel = message.notifyChannel;
        // hasSequence and sequence are copied separately, and sequence is copied even when
        // hasSequence() is false. getSequence alone therefore does not show whether the source had
        // a sequence, so check hasSequence first.
        hasSequence = message.hasSequence();
        sequence = message.sequence;
    }

    /**
     * Reads in the exact order writeToParcel writes; both must change together.
     */
    protected VOIPCancelMessageModel(Parcel in) {
        messageType = in.readString();
        targetMessageId = in.readString();
        targetTaskId = in.readString();
        appId = in.readString();
        timestamp = in.readLong();
        retryCount = in.readInt();
        packageName = in.readString();
        globalId = in.readString();
        notifyChannel = in.readInt();
        // The flag travels as an int, 1 or 0, and any nonzero value reads back as true.
        hasSequence = in.readInt() != 0;
        sequence = in.readInt();
    }

    /**
     * Parcel uses this static field to rebuild instances.
     */
    public static final Creator<VOIPCancelMessageModel> CREATOR = new Creator<VOIPCancelMessageModel>() {
        @Override
        public VOIPCancelMessageModel createFromParcel(Parcel in) {
            return new VOIPCancelMessageModel(in);
        }

        @Override
        public VOIPCancelMessageModel[] newArray(int size) {
            return new VOIPCancelMessageModel[size];
        }
    };

    public String getMessageType() {
        return messageType;
    }

    public String getTargetMessageId() {
        return targetMessageId;
    }

    public String getTargetTaskId() {
        return targetTaskId;
    }

    public String getAppId() {
        return appId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getGlobalId() {
        return globalId;
    }

    public int getNotifyChannel() {
        return notifyChannel;
    }

    public boolean hasSequence() {
        return hasSequence;
    }

    public int getSequence() {
        return sequence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageType);
        dest.writeString(targetMessageId);
        dest.writeString(targetTaskId);
        dest.writeString(appId);
        dest.writeLong(timestamp);
        dest.writeInt(retryCount);
        dest.writeString(packageName);
        dest.writeString(globalId);
        dest.writeInt(notifyChannel);
        // sequence is written whether or not the flag is set, which keeps the parcel layout fixed.
        dest.writeInt(hasSequence ? 1 : 0);
        dest.writeInt(sequence);
    }

    @Override
    public String toString() {
        return "VOIPCancelMessageModel{messageType=" + messageType + ", targetMessageId=" + targetMessageId + ", targetTaskId=" + targetTaskId + ", appId=" + appId + ", timestamp=" + timestamp + ", retryCount=" + retryCount + ", packageName=" + packageName + ", globalId=" + globalId + ", notifyChannel=" + notifyChannel + ", hasSequence=" + hasSequence + ", sequence=" + sequence + "}";
    }
}
