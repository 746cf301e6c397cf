/*
 * Pairs an app's package name with its status code as an immutable Parcelable, written as a string
 * and then an int. BatchDownloadRequest parcels a list of these through CREATOR.
 */
package com.heytap.market.external.download.api.batchDownload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app of a batch download: its package name and the status code the app store reports for it.
 */
public class AppInfo implements Parcelable {
    private final String pkgName;
    private final int code;

    public AppInfo(String pkgName, int code) {
        this.pkgName = pkgName;
        this.code = code;
    }

    /**
     * Must read string then int, mirroring writeToParcel; a null package name survives the trip,
     * since writeString and readString both carry null.
     */
    protected AppInfo(Parcel in) {
        this.pkgName = in.readString();
        this.code = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeInt(code);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public String toString() {
        return "AppInfo{pkgName=" + pkgName + ", code=" + code + "}";
    }
}
