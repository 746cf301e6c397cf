/*
 * Carries a card's click target between processes as a Parcelable. It holds five strings, any of
 * which may be null, and writes and reads them in one fixed order.
 */
package com.heytap.mcs.liquid.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a caller of the download service wants a card click to open its page: an intent action,
 * the package, the activity or class, or a web url.
 */
public class ActionInfo implements Parcelable {
    public String intent;
    public String pkgName;
    public String activity;
    public String className;
    public String webUrl;

    public ActionInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: intent, pkgName, activity,
     * className, webUrl. Changing the order on one side only would shift every value into the
     * wrong field.
     */
    protected ActionInfo(Parcel in) {
        intent = in.readString();
        pkgName = in.readString();
        activity = in.readString();
        className = in.readString();
        webUrl = in.readString();
    }

    /**
     * The Parcelable mechanism looks up CREATOR by name to rebuild instances, so it has to stay
     * public static final.
     */
    public static final Creator<ActionInfo> CREATOR = new Creator<ActionInfo>() {
        @Override
        public ActionInfo createFromParcel(Parcel in) {
            return new ActionInfo(in);
        }

        @Override
        public ActionInfo[] newArray(int size) {
            return new ActionInfo[size];
        }
    };

    /**
     * Zero, because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(intent);
        dest.writeString(pkgName);
        dest.writeString(activity);
        dest.writeString(className);
        dest.writeString(webUrl);
    }

    @Override
    public String toString() {
        return "ActionInfo{intent=" + intent + ", pkgName=" + pkgName + ", activity=" + activity + ", className="
                + className + ", webUrl=" + webUrl + "}";
    }
}
