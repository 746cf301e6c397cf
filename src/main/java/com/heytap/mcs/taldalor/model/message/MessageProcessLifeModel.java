/*
 * Holds the timestamps of one message's processing stages and turns them into a total duration and
 * a comma-separated timeline relative to startTime. Stages are filled through setters, except
 * startTime, which has no setter, so callers assign that public field directly. The object crosses
 * processes as a Parcelable. Any time of zero or less counts as not yet recorded.
 */
package com.heytap.mcs.taldalor.model.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Timestamps of one message on its way from arrival to the broadcast, carried across processes.
 */
public class MessageProcessLifeModel implements Parcelable {
    public long startTime;
    public long receiveTime;
    public long dispatchTime;
    public long bizProcessTime;
    public long loadDuration;
    public long prepareStartTime;
    public long channelCreatedTime;
    public long channelCheckedTime;
    public long broadcastTime;

    public MessageProcessLifeModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with loadDuration between
     * bizProcessTime and prepareStartTime; changing one order without the other shifts every later
     * value.
     */
    protected MessageProcessLifeModel(Parcel in) {
        startTime = in.readLong();
        receiveTime = in.readLong();
        dispatchTime = in.readLong();
        bizProcessTime = in.readLong();
        loadDuration = in.readLong();
        prepareStartTime = in.readLong();
        channelCreatedTime = in.readLong();
        channelCheckedTime = in.readLong();
        broadcastTime = in.readLong();
    }

    /**
     * Lets a Parcel rebuild instances through the parcel constructor.
     */
    public static final Creator<MessageProcessLifeModel> CREATOR = new Creator<MessageProcessLifeModel>() {
        @Override
        public MessageProcessLifeModel createFromParcel(Parcel in) {
            return new MessageProcessLifeModel(in);
        }

        @Override
        public MessageProcessLifeModel[] newArray(int size) {
            return new MessageProcessLifeModel[size];
        }
    };

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setDispatchTime(long dispatchTime) {
        this.dispatchTime = dispatchTime;
    }

    public void setBizProcessTime(long bizProcessTime) {
        this.bizProcessTime = bizProcessTime;
    }

    public void setLoadDuration(long loadDuration) {
        this.loadDuration = loadDuration;
    }

    public void recordPrepareTimes(long prepareStartTime, long channelCreatedTime, long channelCheckedTime) {
        this.prepareStartTime = prepareStartTime;
        this.channelCreatedTime = channelCreatedTime;
        this.channelCheckedTime = channelCheckedTime;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    /**
     * From the message's arrival to its broadcast; 0 while either is unknown.
     */
    public long getBroadcastDuration() {
        // Example: startTime 1000 and broadcastTime 1100 give 100, and either one at 0 gives 0.
        return startTime > 0 && broadcastTime > 0 ? broadcastTime - startTime : 0;
    }

    /**
     * Each stage as its distance in ms from the arrival, in order.
     */
    public String getBroadcastTimeline() {
        // bizProcessTime comes before dispatchTime here, unlike the field and parcel order, and
        // readers of the string go by position.
        long[] stages = {receiveTime, bizProcessTime, dispatchTime, prepareStartTime, channelCreatedTime,
                channelCheckedTime, broadcastTime};
        StringBuilder builder = new StringBuilder();
        for (long stage : stages) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            // An unrecorded stage, or an unknown startTime, prints -1 so every position stays
            // filled.
            builder.append(stage > 0 && startTime > 0 ? stage - startTime : -1);
        }
        // loadDuration is appended as is, not relative to startTime. Example: startTime 1000,
        // receiveTime 1005, broadcastTime 1100, loadDuration 7 and the rest 0 give
        // "5,-1,-1,-1,-1,-1,100,7".
        return builder.append(',').append(loadDuration).toString();
    }

    @Override
    public int describeContents() {
        // Every field is a long, so no special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the read order in the parcel constructor.
        dest.writeLong(startTime);
        dest.writeLong(receiveTime);
        dest.writeLong(dispatchTime);
        dest.writeLong(bizProcessTime);
        dest.writeLong(loadDuration);
        dest.writeLong(prepareStartTime);
        dest.writeLong(channelCreatedTime);
        dest.writeLong(channelCheckedTime);
        dest.writeLong(broadcastTime);
    }

    @Override
    public String toString() {
        return "MessageProcessLifeModel{startTime=" + startTime + ", timeline=" + getBroadcastTimeline() + "}";
    }
}
