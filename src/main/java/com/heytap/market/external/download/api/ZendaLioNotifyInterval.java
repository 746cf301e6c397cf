/*
 * Carries the app store's three progress-report steps across processes as a Parcelable whose
 * fields are fixed once built. A caller fills the public fields of a Builder and passes it to the
 * constructor. Parcel writing and reading go through writeToParcel and the Parcel constructor.
 */
package com.heytap.market.external.download.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How often the app store reports download progress: after each step of percent, of size bytes,
 * or of time milliseconds.
 */
public class ZendaLioNotifyInterval implements Parcelable {
    private final float percent;
    private final long size;
    private final long time;

    /**
     * Copies the builder's primitive fields by value, so later changes to the builder do not reach
     * this object; a null builder throws NullPointerException.
     */
    public ZendaLioNotifyInterval(Builder builder) {
        this.percent = builder.percent;
        this.size = builder.size;
        this.time = builder.time;
    }

    /**
     * Reads float, long, long in the order writeToParcel writes them; changing the order on one
     * side alone shifts every value read.
     */
    protected ZendaLioNotifyInterval(Parcel in) {
        this.percent = in.readFloat();
        this.size = in.readLong();
        this.time = in.readLong();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(percent);
        dest.writeLong(size);
        dest.writeLong(time);
    }

    public static final Creator<ZendaLioNotifyInterval> CREATOR = new Creator<ZendaLioNotifyInterval>() {
        @Override
        public ZendaLioNotifyInterval createFromParcel(Parcel in) {
            return new ZendaLioNotifyInterval(in);
        }

        @Override
        public ZendaLioNotifyInterval[] newArray(int size) {
            return new ZendaLioNotifyInterval[size];
        }
    };

    @Override
    public String toString() {
        return "ZendaLioNotifyInterval{percent=" + percent + ", size=" + size + ", time=" + time + "}";
    }

    /**
     * Fields left unset stay at 0, and that 0 is what gets parceled.
     */
    public static class Builder {
        public float percent;
        public long size;
        public long time;
    }
}
