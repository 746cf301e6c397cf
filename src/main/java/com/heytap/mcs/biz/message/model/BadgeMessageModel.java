/*
 * Copies the fields of a BadgeMessage into a flat Parcelable so they can be written to a Parcel
 * and rebuilt from it. writeToParcel and the Parcel constructor handle the fifteen fields in the
 * same order and with the same types, because a Parcel carries no field names. The getters only
 * return the public fields, which callers may also set directly.
 */
package com.heytap.mcs.biz.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.mcs.taldalor.model.message.BadgeMessage;

/**
 * A badge message handed to the message process.
 */
public class BadgeMessageModel implements Parcelable {
    public int badgeCounter;
    public String appId;
    public String title;
    public long createTime;
    public long endTime;
    public boolean offline;
    public long startTime;
    public long offlineTtl;
    public int badgeOptionType;
    public String globalId;
    public String timeZone;
    public String regionCode;
    public String language;
    public String packageName;
    public int notifyChannel;

    /**
     * Leaves every field at its Java default (0, false, null), for callers that fill the public
     * fields themselves.
     */
    public BadgeMessageModel() {
    }

    /**
     * Takes each value straight from the matching public field of the message, with no check or
     * conversion; a null message throws NullPointerException at the first read.
     */
    public BadgeMessageModel(BadgeMessage message) {
        badgeCounter = message.badgeCounter;
        appId = message.appId;
        title = message.title;
        createTime = message.createTime;
        endTime = message.endTime;
        offline = message.offline;
        startTime = message.startTime;
        offlineTtl = message.offlineTtl;
        badgeOptionType = message.badgeOptionType;
        globalId = message.globalId;
        timeZone = message.timeZone;
        regionCode = message.regionCode;
        language = message.language;
        packageName = message.packageName;
        notifyChannel = message.notifyChannel;
    }

    /**
     * Reached through CREATOR. It reads in exactly the order writeToParcel writes, so adding,
     * removing or reordering a field means changing both places together, or every later value is
     * read from the wrong position.
     */
    protected BadgeMessageModel(Parcel in) {
        badgeCounter = in.readInt();
        appId = in.readString();
        title = in.readString();
        createTime = in.readLong();
        endTime = in.readLong();
        // offline travels as an int: 1 for true and 0 for false, and any nonzero value reads back
        // as true.
        offline = in.readInt() != 0;
        startTime = in.readLong();
        offlineTtl = in.readLong();
        badgeOptionType = in.readInt();
        globalId = in.readString();
        timeZone = in.readString();
        regionCode = in.readString();
        language = in.readString();
        packageName = in.readString();
        notifyChannel = in.readInt();
    }

    /**
     * Parcel uses this static field to rebuild instances; newArray returns an array whose entries
     * are all null.
     */
    public static final Creator<BadgeMessageModel> CREATOR = new Creator<BadgeMessageModel>() {
        @Override
        public BadgeMessageModel createFromParcel(Parcel in) {
            return new BadgeMessageModel(in);
        }

        @Override
        public BadgeMessageModel[] newArray(int size) {
            return new BadgeMessageModel[size];
        }
    };

    public int getBadgeCounter() {
        return badgeCounter;
    }

    public String getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean getOffline() {
        return offline;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getOfflineTtl() {
        return offlineTtl;
    }

    public int getBadgeOptionType() {
        return badgeOptionType;
    }

    public String getGlobalId() {
        return globalId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getLanguage() {
        return language;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getNotifyChannel() {
        return notifyChannel;
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null: writeString records the null and readString gives null back.
        dest.writeInt(badgeCounter);
        dest.writeString(appId);
        dest.writeString(title);
        dest.writeLong(createTime);
        dest.writeLong(endTime);
        dest.writeInt(offline ? 1 : 0);
        dest.writeLong(startTime);
        dest.writeLong(offlineTtl);
        dest.writeInt(badgeOptionType);
        dest.writeString(globalId);
        dest.writeString(timeZone);
        dest.writeString(regionCode);
        dest.writeString(language);
        dest.writeString(packageName);
        dest.writeInt(notifyChannel);
    }

    @Override
    public String toString() {
        // Lists all fields in declaration order, printing null strings as null.
        return "BadgeMessageModel{badgeCounter=" + badgeCounter + ", appId=" + appId + ", title=" + title + ", createTime=" + createTime + ", endTime=" + endTime + ", offline=" + offline + ", startTime=" + startTime + ", offlineTtl=" + offlineTtl + ", badgeOptionType=" + badgeOptionType + ", globalId=" + globalId + ", timeZone=" + timeZone + ", regionCode=" + regionCode + ", language=" + language + ", packageName=" + packageName + ", notifyChannel=" + notifyChannel + "}";
    }
}
