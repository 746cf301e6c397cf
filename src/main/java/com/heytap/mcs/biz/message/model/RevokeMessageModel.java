/*
 * Copies the thirteen public fields of a RevokeMessage into a Parcelable so they can cross a
 * Parcel and be rebuilt by CREATOR. Strings, ints and the long revokeTime are written and read in
 * one fixed order shared by writeToParcel and the Parcel constructor. The getters just return the
 * fields, which stay public and mutable.
 */
package com.heytap.mcs.biz.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.mcs.taldalor.model.message.RevokeMessage;

/**
 * A revoke command handed to the message process.
 */
public class RevokeMessageModel implements Parcelable {
    public String messageType;
    public String revokeMessageId;
    public int revokeLevel;
    public String revokeTaskId;
    public String messageId;
    public String appId;
    public long revokeTime;
    public int revokeType;
    public int retryCount;
    public String packageName;
    public String globalId;
    public int notifyChannel;
    public String clientVersion;

    /**
     * All fields keep Java defaults until set: null strings and 0 numbers.
     */
    public RevokeMessageModel() {
    }

    /**
     * A field-by-field copy with no validation; a null message throws NullPointerException.
     */
    public RevokeMessageModel(RevokeMessage message) {
        messageType = message.messageType;
        revokeMessageId = message.revokeMessageId;
        revokeLevel = message.revokeLevel;
        revokeTaskId = message.revokeTaskId;
        messageId = message.messageId;
        appId = message.appId;
        revokeTime = message.revokeTime;
        revokeType = message.revokeType;
        // retryCount is copied as it stands; this class never changes it.
        retryCount = message.retryCount;
        packageName = message.packageName;
        globalId = message.globalId;
        notifyChannel = message.notifyChannel;
        clientVersion = message.clientVersion;
    }

    /**
     * Must read in the same sequence and with the same types as writeToParcel. Reading an int
     * where a long was written would shift every later field.
     */
    protected RevokeMessageModel(Parcel in) {
        messageType = in.readString();
        revokeMessageId = in.readString();
        revokeLevel = in.readInt();
        revokeTaskId = in.readString();
        messageId = in.readString();
        appId = in.readString();
        // revokeTime is the only long in the record, so it takes readLong, while the ints use
        // readInt.
        revokeTime = in.readLong();
        revokeType = in.readInt();
        retryCount = in.readInt();
        packageName = in.readString();
        globalId = in.readString();
        notifyChannel = in.readInt();
        clientVersion = in.readString();
    }

    /**
     * Parcel uses this static field to rebuild instances; newArray fills the array with nulls.
     */
    public static final Creator<RevokeMessageModel> CREATOR = new Creator<RevokeMessageModel>() {
        @Override
        public RevokeMessageModel createFromParcel(Parcel in) {
            return new RevokeMessageModel(in);
        }

        @Override
        public RevokeMessageModel[] newArray(int size) {
            return new RevokeMessageModel[size];
        }
    };

    public String getMessageType() {
        return messageType;
    }

    public String getRevokeMessageId() {
        return revokeMessageId;
    }

    public int getRevokeLevel() {
        return revokeLevel;
    }

    public String getRevokeTaskId() {
        return revokeTaskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getAppId() {
        return appId;
    }

    public long getRevokeTime() {
        return revokeTime;
    }

    public int getRevokeType() {
        return revokeType;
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

    public String getClientVersion() {
        return clientVersion;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are recorded and come back as null.
        dest.writeString(messageType);
        dest.writeString(revokeMessageId);
        dest.writeInt(revokeLevel);
        dest.writeString(revokeTaskId);
        dest.writeString(messageId);
        dest.writeString(appId);
        dest.writeLong(revokeTime);
        dest.writeInt(revokeType);
        dest.writeInt(retryCount);
        dest.writeString(packageName);
        dest.writeString(globalId);
        dest.writeInt(notifyChannel);
        dest.writeString(clientVersion);
    }

    @Override
    public String toString() {
        // Prints every field in declaration order.
        return "RevokeMessageModel{messageType=" + messageType + ", revokeMessageId=" + revokeMessageId + ", revokeLevel=" + revokeLevel + ", revokeTaskId=" + revokeTaskId + ", messageId=" + messageId + ", appId=" + appId + ", revokeTime=" + revokeTime + ", revokeType=" + revokeType + ", retryCount=" + retryCount + ", packageName=" + packageName + ", globalId=" + globalId + ", notifyChannel=" + notifyChannel + ", clientVersion=" + clientVersion + "}";
    }
}
