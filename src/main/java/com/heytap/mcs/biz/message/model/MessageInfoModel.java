/*
 * Reduces a BaseMessage2 to a few routing values, which the constructor derives from the message's
 * concrete class, and carries them through a Parcel. The seven fields are written and read in one
 * shared order. There is no no-argument constructor, so an instance comes either from a message or
 * from a parcel.
 */
package com.heytap.mcs.biz.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.CallKitMessage;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.SmsDataMessage;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.taldalor.model.message.VoipCancelMessage;

import app.push.dispatch2.MessageTypeMapper;

/**
 * What the message process needs to reload a stored message and route it: its ids, its type
 * (the level), its group, the processor key, the priority and the pool.
 */
public class MessageInfoModel implements Parcelable {
    public String messageUniqueId;
    public String messageId;
    public int level;
    public String messageGroup;
    public String processKey;
    public int runState;
    /**
     * Keeps -1 when the message matches none of the classes the constructor tests.
     */
    public int dispatchType = -1;

    /**
     * type is stored unchanged in level; messageUniqueId comes from the global id, and processKey
     * from MessageTypeMapper.
     */
    public MessageInfoModel(BaseMessage2 message, int type) {
        level = type;
        messageUniqueId = message.getGlobalId();
        messageId = message.getMessageId();
        messageGroup = message.getNotificationGroup();
        processKey = MessageTypeMapper.getProcessorKey(message);
        // Branches are tested in order and the first match wins. A NotificationMessage2 gets
        // dispatchType 0 when its control state is on and 1 when it is off, and only this branch
        // sets runState, from MessageTypeMapper's priority. For example, an SmsDataMessage ends
        // with dispatchType 2 and runState 0.
        if (message instanceof NotificationMessage2) {
            dispatchType = message.isControlStateOn() ? 0 : 1;
            runState = MessageTypeMapper.getMessagePriority(message);
        } else if (message instanceof AppMessage || message instanceof VoipCancelMessage) {
            dispatchType = 1;
        } else if (message instanceof SptDataMessage || message instanceof SmsDataMessage
                || message instanceof CallKitMessage) {
            dispatchType = 2;
        }
    }

    /**
     * Reads in the exact order writeToParcel writes; a change to one must be mirrored in the
     * other.
     */
    protected MessageInfoModel(Parcel in) {
        messageUniqueId = in.readString();
        messageId = in.readString();
        level = in.readInt();
        messageGroup = in.readString();
        processKey = in.readString();
        runState = in.readInt();
        dispatchType = in.readInt();
    }

    public static final Creator<MessageInfoModel> CREATOR = new Creator<MessageInfoModel>() {
        @Override
        public MessageInfoModel createFromParcel(Parcel in) {
            return new MessageInfoModel(in);
        }

        @Override
        public MessageInfoModel[] newArray(int size) {
            return new MessageInfoModel[size];
        }
    };

    public String getMessageUniqueId() {
        return messageUniqueId;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getLevel() {
        return level;
    }

    public String getMessageGroup() {
        return messageGroup;
    }

    public String getProcessKey() {
        return processKey;
    }

    public int getRunState() {
        return runState;
    }

    public int getDispatchType() {
        return dispatchType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageUniqueId);
        dest.writeString(messageId);
        dest.writeInt(level);
        dest.writeString(messageGroup);
        dest.writeString(processKey);
        dest.writeInt(runState);
        dest.writeInt(dispatchType);
    }

    @Override
    public String toString() {
        return "MessageInfoModel{messageUniqueId=" + messageUniqueId + ", messageId=" + messageId + ", level=" + level
                + ", messageGroup=" + messageGroup + ", processKey=" + processKey + ", runState=" + runState
                + ", dispatchType=" + dispatchType + "}";
    }
}
