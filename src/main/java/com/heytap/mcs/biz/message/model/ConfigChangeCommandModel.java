/*
 * Carries a single int, type, across a Parcel: the sender sets it with setConfigType and the
 * receiver reads it with getType.
 */
package com.heytap.mcs.biz.message.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A configuration change (type 1: ui mode) handed to the message process.
 */
public class ConfigChangeCommandModel implements Parcelable {
    public int type;

    /**
     * type stays 0 until setConfigType is called.
     */
    public ConfigChangeCommandModel() {
    }

    protected ConfigChangeCommandModel(Parcel in) {
        type = in.readInt();
    }

    public static final Creator<ConfigChangeCommandModel> CREATOR = new Creator<ConfigChangeCommandModel>() {
        @Override
        public ConfigChangeCommandModel createFromParcel(Parcel in) {
            return new ConfigChangeCommandModel(in);
        }

        @Override
        public ConfigChangeCommandModel[] newArray(int size) {
            return new ConfigChangeCommandModel[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setConfigType(int type) {
        this.type = type;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value in the parcel; it pairs with the single readInt in the Parcel
        // constructor.
        dest.writeInt(type);
    }

    @Override
    public String toString() {
        return "ConfigChangeCommandModel{type=" + type + "}";
    }
}
