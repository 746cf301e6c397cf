/*
 * Carries one button's name, type, url, action and label and moves them across Android Parcels.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * that same order. CREATOR is what the platform uses to rebuild single instances and arrays.
 */
package com.heytap.mcs.model.message;

import android.os.Parcel;
import android.os.Parcelable;

public class ButtonMessage implements Parcelable {

    private String name;
    private int type;
    private String url;
    private String action;
    private String label;

    public ButtonMessage() {
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order name, type, url, action, label must match the reads in the Parcel constructor
        // exactly. If the two orders differ, values land in the wrong fields or the types
        // mismatch.
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(action);
        dest.writeString(label);
    }

    protected ButtonMessage(Parcel in) {
        // Reads in the same sequence writeToParcel wrote.
        name = in.readString();
        type = in.readInt();
        url = in.readString();
        action = in.readString();
        label = in.readString();
    }

    /**
     * Android finds this public static field by name to rebuild ButtonMessage objects from a
     * Parcel.
     */
    public static final Creator<ButtonMessage> CREATOR = new Creator<ButtonMessage>() {
        @Override
        public ButtonMessage createFromParcel(Parcel in) {
            return new ButtonMessage(in);
        }

        @Override
        public ButtonMessage[] newArray(int size) {
            return new ButtonMessage[size];
        }
    };
}
