/*
 * Holds one display period for a message: a start and end time in hours and minutes, plus a global
 * ID. It is carried across processes as a Parcelable, and writing and reading use the same field
 * order: the string, then start hour, start minute, end hour and end minute. Ordering, equality
 * and hashing look only at the start time. Two periods that start at the same minute therefore
 * count as equal even if their end times or IDs differ.
 */
package com.nearme.mcs.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DisplayPeriodEntity implements Parcelable, McsEntity, Comparable {
    public static final Creator<DisplayPeriodEntity> CREATOR = new Creator<DisplayPeriodEntity>() {

        @Override
        public DisplayPeriodEntity createFromParcel(Parcel parcel) {
            return readEntity(parcel);
        }

        @Override
        public DisplayPeriodEntity[] newArray(int i) {
            return newEntityArray(i);
        }

        public DisplayPeriodEntity[] newEntityArray(int i) {
            return new DisplayPeriodEntity[i];
        }

        // Returns null for a null parcel. Otherwise the reads must mirror the order in
        // writeToParcel, or values land in the wrong fields.
        public DisplayPeriodEntity readEntity(Parcel parcel) {
            if (parcel == null) {
                return null;
            }
            DisplayPeriodEntity displayPeriodEntity = new DisplayPeriodEntity();
            displayPeriodEntity.setGlobalId(parcel.readString());
            displayPeriodEntity.setStartHour(parcel.readInt());
            displayPeriodEntity.setStartMin(parcel.readInt());
            displayPeriodEntity.setEndHour(parcel.readInt());
            displayPeriodEntity.setEndMin(parcel.readInt());
            return displayPeriodEntity;
        }
    };
    private String globalId;
    private int mEndHour;
    private int mEndMin;
    private int mStartHour;
    private int mStartMin;

    public int describeContents() {
        return 0;
    }

    /**
     * The argument is cast, so anything that is not a DisplayPeriodEntity throws
     * ClassCastException.
     */
    public int compareTo(Object obj) {
        return compareTime((DisplayPeriodEntity) obj);
    }

    public String getGlobalId() {
        return this.globalId;
    }

    public void setGlobalId(String str) {
        this.globalId = str;
    }

    public int getStartHour() {
        return this.mStartHour;
    }

    public void setStartHour(int i) {
        this.mStartHour = i;
    }

    public int getStartMin() {
        return this.mStartMin;
    }

    public void setStartMin(int i) {
        this.mStartMin = i;
    }

    public int getEndHour() {
        return this.mEndHour;
    }

    public void setEndHour(int i) {
        this.mEndHour = i;
    }

    public int getEndMin() {
        return this.mEndMin;
    }

    public void setEndMin(int i) {
        this.mEndMin = i;
    }

    public String toString() {
        return "DisplayPeriod [mGlobalId=" + this.globalId + ", mStartHour=" + this.mStartHour + ", mStartMin=" + this.mStartMin + ", mEndHour=" + this.mEndHour + ", mEndMin=" + this.mEndMin + "]";
    }

    /**
     * A null parcel is skipped and nothing is written.
     */
    public void writeToParcel(Parcel parcel, int i) {
        if (parcel != null) {
            parcel.writeString(this.globalId);
            parcel.writeInt(this.mStartHour);
            parcel.writeInt(this.mStartMin);
            parcel.writeInt(this.mEndHour);
            parcel.writeInt(this.mEndMin);
        }
    }

    /**
     * Compares the start hour first, then the start minute, and never looks at the end time. For
     * example, 8:30 against 9:00 gives -1 on the hours, and 8:30 against 8:15 gives 1 on the
     * minutes.
     */
    public int compareTime(DisplayPeriodEntity displayPeriodEntity) {
        if (equals(displayPeriodEntity)) {
            return 0;
        }
        int i = this.mStartHour;
        int i2 = displayPeriodEntity.mStartHour;
        if (i < i2) {
            return -1;
        }
        if (i > i2) {
            return 1;
        }
        int i3 = this.mStartMin;
        int i4 = displayPeriodEntity.mStartMin;
        if (i3 < i4) {
            return -1;
        }
        return i3 > i4 ? 1 : 0;
    }

    public boolean equals(Object obj) {
        if (obj instanceof DisplayPeriodEntity) {
            DisplayPeriodEntity displayPeriodEntity = (DisplayPeriodEntity) obj;
            if (displayPeriodEntity.mStartHour == this.mStartHour && displayPeriodEntity.mStartMin == this.mStartMin) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built from the same two fields that equals uses, so equal periods share a hash. For example,
     * 8:30 gives 8 * 31 + 30 = 278.
     */
    public int hashCode() {
        return (this.mStartHour * 31) + this.mStartMin;
    }
}
