/*
 * Parcelable record of one message. It holds a request code, global ID, rule, package name, title,
 * content, three long time values, a start and end hour, a forced-delivery flag and a list of
 * DisplayPeriodEntity windows. CREATOR rebuilds it from a Parcel by reading the fields back in the
 * same order writeToParcel writes them, delegating each period to DisplayPeriodEntity.CREATOR.
 * Apart from serialisation and toString, the class only stores and returns values through its
 * getters and setters.
 */
package com.nearme.mcs.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class MessageEntity implements Parcelable, McsEntity {
    public static final Creator<MessageEntity> CREATOR = new Creator<MessageEntity>() {

        @Override
        public MessageEntity createFromParcel(Parcel parcel) {
            return readEntity(parcel);
        }

        @Override
        public MessageEntity[] newArray(int i) {
            return newEntityArray(i);
        }

        public MessageEntity[] newEntityArray(int i) {
            return new MessageEntity[i];
        }

        // Reading must follow writeToParcel exactly: an int, five strings, three longs, three ints
        // and the typed list. A mismatch shifts every later field.
        public MessageEntity readEntity(Parcel parcel) {
            if (parcel == null) {
                return null;
            }
            MessageEntity messageEntity = new MessageEntity();
            messageEntity.setRequestCode(parcel.readInt());
            messageEntity.setGlobalId(parcel.readString());
            messageEntity.setRule(parcel.readString());
            messageEntity.setPkgName(parcel.readString());
            messageEntity.setTitle(parcel.readString());
            messageEntity.setContent(parcel.readString());
            // The three longs come in the order past time, start, expire, matching the write side.
            messageEntity.setPastTime(parcel.readLong());
            messageEntity.setStart(parcel.readLong());
            messageEntity.setExpire(parcel.readLong());
            messageEntity.setStartHour(parcel.readInt());
            messageEntity.setEndHour(parcel.readInt());
            messageEntity.setForcedDelivery(parcel.readInt());
            // A fresh list is filled by readTypedList, with each element built by
            // DisplayPeriodEntity.CREATOR.
            ArrayList arrayList = new ArrayList();
            parcel.readTypedList(arrayList, DisplayPeriodEntity.CREATOR);
            messageEntity.setDisplayPeriodEntities(arrayList);
            // The returned entity always carries a non-null period list, since the list is created
            // here before being filled.
            return messageEntity;
        }
    };
    private String content;
    /**
     * The getter and setter hand this list over by reference, without copying it.
     */
    private List<DisplayPeriodEntity> displayPeriodEntities;
    private long expire;
    /**
     * Objects made with the no-argument constructor start with forced delivery 0 and an hour
     * window of 8 to 22; readEntity overwrites all three with parcel values.
     */
    private int forcedDelivery = 0;
    private String globalId;
    private int mEndHour = 22;
    private int mStartHour = 8;
    private String pkgName;
    private long pastTime;
    private int requestCode;
    private String rule;
    private long start;
    private String title;

    public int describeContents() {
        return 0;
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public void setRequestCode(int i) {
        this.requestCode = i;
    }

    public String getGlobalId() {
        return this.globalId;
    }

    public void setGlobalId(String str) {
        this.globalId = str;
    }

    public String getRule() {
        return this.rule;
    }

    public void setRule(String str) {
        this.rule = str;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public void setPkgName(String str) {
        this.pkgName = str;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public long getStart() {
        return this.start;
    }

    public void setStart(long j) {
        this.start = j;
    }

    public long getExpire() {
        return this.expire;
    }

    public void setExpire(long j) {
        this.expire = j;
    }

    public long getPastTime() {
        return this.pastTime;
    }

    public void setPastTime(long j) {
        this.pastTime = j;
    }

    public int getStartHour() {
        return this.mStartHour;
    }

    public void setStartHour(int i) {
        this.mStartHour = i;
    }

    public int getEndHour() {
        return this.mEndHour;
    }

    public void setEndHour(int i) {
        this.mEndHour = i;
    }

    public int getForcedDelivery() {
        return this.forcedDelivery;
    }

    public void setForcedDelivery(int i) {
        this.forcedDelivery = i;
    }

    public List<DisplayPeriodEntity> getDisplayPeriodEntities() {
        return this.displayPeriodEntities;
    }

    public void setDisplayPeriodEntities(List<DisplayPeriodEntity> list) {
        this.displayPeriodEntities = list;
    }

    /**
     * The output begins with a line break and prints the period list through each
     * DisplayPeriodEntity's toString.
     */
    public String toString() {
        return "\nMessageEntity [mRequestCode=" + this.requestCode + ", mGlobalId=" + this.globalId + ", mRule=" + this.rule + ", mPkgName=" + this.pkgName + ", mTitle=" + this.title + ", mContent=" + this.content + ", mPastTime=" + this.pastTime + ", mStart=" + this.start + ", mExpire=" + this.expire + ", mStartHour=" + this.mStartHour + ", mEndHour=" + this.mEndHour + ", mForcedDelivery=" + this.forcedDelivery + ", mDisplayPeriodEntities=" + this.displayPeriodEntities + "]";
    }

    public void writeToParcel(Parcel parcel, int i) {
        // With a null parcel nothing is written.
        if (parcel != null) {
            parcel.writeInt(this.requestCode);
            parcel.writeString(this.globalId);
            parcel.writeString(this.rule);
            parcel.writeString(this.pkgName);
            parcel.writeString(this.title);
            parcel.writeString(this.content);
            parcel.writeLong(this.pastTime);
            parcel.writeLong(this.start);
            parcel.writeLong(this.expire);
            // Only whole hours are written at message level; minutes travel inside each period in
            // the list.
            parcel.writeInt(this.mStartHour);
            parcel.writeInt(this.mEndHour);
            parcel.writeInt(this.forcedDelivery);
            // The list goes last, written with each element's own writeToParcel, so readEntity
            // reads it last too.
            parcel.writeTypedList(this.displayPeriodEntities);
        }
    }
}
