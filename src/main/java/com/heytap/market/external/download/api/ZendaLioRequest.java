package com.heytap.market.external.download.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to the app store's download service for one app: the package, the download token,
 * the channel and calling package it is made for, and whether an incremental update may be used.
 */
public class ZendaLioRequest implements Parcelable {
    private final String pkgName;
    private String token;
    private String channel;
    private String callerPkgName;
    private boolean incremental;
    /**
     * The store's tracking and display fields that the OAPS download path passes on; unset ones
     * stay null or zero and are left out of its request.
     */
    public String name, ext, note, secret, sign, userId, extra, ref, enterMod2, preEnterId, preEnterMod,
            preEnterMod2, preChannelPkg, tkId, tkRef, tkCon, adTrackContent, subCaller;
    public boolean background, defaultFlag;
    public long sourceType;

    public ZendaLioRequest(Builder builder) {
        this.pkgName = builder.pkgName;
        this.token = builder.token;
        this.incremental = builder.incremental;
    }

    protected ZendaLioRequest(Parcel in) {
        this.pkgName = in.readString();
        this.token = in.readString();
        this.channel = in.readString();
        this.callerPkgName = in.readString();
        this.incremental = in.readInt() != 0;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPackageName() {
        return pkgName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCallerPackageName(String callerPkgName) {
        this.callerPkgName = callerPkgName;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeString(token);
        dest.writeString(channel);
        dest.writeString(callerPkgName);
        dest.writeInt(incremental ? 1 : 0);
    }

    public static final Creator<ZendaLioRequest> CREATOR = new Creator<ZendaLioRequest>() {
        @Override
        public ZendaLioRequest createFromParcel(Parcel in) {
            return new ZendaLioRequest(in);
        }

        @Override
        public ZendaLioRequest[] newArray(int size) {
            return new ZendaLioRequest[size];
        }
    };

    @Override
    public String toString() {
        return "ZendaLioRequest{pkgName=" + pkgName + ", channel=" + channel + ", callerPkgName="
                + callerPkgName + ", incremental=" + incremental + "}";
    }

    public static class Builder {
        public String pkgName;
        public String token;
        public boolean incremental;
    }
}
