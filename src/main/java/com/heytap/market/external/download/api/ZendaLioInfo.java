/*
 * The download state of one app, sent between processes as a Parcelable. The public constructor
 * copies a Builder's fields, and the Parcel constructor reads the fields in the order
 * writeToParcel writes them, so both must change together. Status and error code can change after
 * construction. known is neither written nor read, so it is always false after a round trip
 * through a Parcel.
 */
package com.heytap.market.external.download.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of one app's download in the app store, as its download service reports it.
 */
public class ZendaLioInfo implements Parcelable {
    private final String pkgName;
    private final String appName;
    /**
     * Not final, because setDownloadStatus replaces it after construction.
     */
    private ZendaLioStatus status;
    private final MarketIncrementalStatus incStatus;
    private final float percent;
    private final long totalLength;
    private final long speed;
    private int errorCode;
    private final String clientTraceId;
    private final long versionCode;
    /**
     * Not parcelled and not set by any constructor; shown only in toString.
     */
    private boolean known;

    public ZendaLioInfo(Builder builder) {
        this.pkgName = builder.pkgName;
        this.appName = builder.appName;
        // A missing status becomes UNINITIALIZED, so writeToParcel always has a status to write.
        this.status = builder.status == null ? ZendaLioStatus.UNINITIALIZED : builder.status;
        this.incStatus = builder.incStatus;
        this.percent = builder.percent;
        this.totalLength = builder.totalLength;
        this.speed = builder.speed;
        this.errorCode = builder.errorCode;
        this.clientTraceId = builder.clientTraceId;
        this.versionCode = builder.versionCode;
    }

    protected ZendaLioInfo(Parcel in) {
        this.pkgName = in.readString();
        this.appName = in.readString();
        // Read as the int that writeToParcel wrote from status.index().
        this.status = ZendaLioStatus.valueOf(in.readInt());
        String inc = in.readString();
        // Written as the enum's name, with null standing for no incremental status.
        this.incStatus = inc == null ? null : MarketIncrementalStatus.valueOf(inc);
        this.percent = in.readFloat();
        this.totalLength = in.readLong();
        this.speed = in.readLong();
        this.errorCode = in.readInt();
        this.clientTraceId = in.readString();
        this.versionCode = in.readLong();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPackageName() {
        return pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public ZendaLioStatus getDownloadStatus() {
        return status;
    }

    public void setDownloadStatus(ZendaLioStatus status) {
        this.status = status;
    }

    public float getPercent() {
        return percent;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getVersionCode() {
        return versionCode;
    }

    /**
     * Marks whether this info has already been passed on to the listeners.
     */
    public void setKnown(boolean known) {
        this.known = known;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeString(appName);
        // The status travels as its index, not its name; the reading side turns it back with
        // valueOf(int).
        dest.writeInt(status.index());
        dest.writeString(incStatus == null ? null : incStatus.name());
        dest.writeFloat(percent);
        dest.writeLong(totalLength);
        dest.writeLong(speed);
        dest.writeInt(errorCode);
        dest.writeString(clientTraceId);
        dest.writeLong(versionCode);
    }

    /**
     * The factory Android's Parcelable mechanism uses to rebuild instances from a Parcel.
     */
    public static final Creator<ZendaLioInfo> CREATOR = new Creator<ZendaLioInfo>() {
        @Override
        public ZendaLioInfo createFromParcel(Parcel in) {
            return new ZendaLioInfo(in);
        }

        @Override
        public ZendaLioInfo[] newArray(int size) {
            return new ZendaLioInfo[size];
        }
    };

    @Override
    public String toString() {
        return "ZendaLioInfo{pkgName=" + pkgName + ", status=" + status + ", percent=" + percent
                + ", errorCode=" + errorCode + ", versionCode=" + versionCode + ", known=" + known + "}";
    }

    /**
     * Its public fields are set directly, then the builder is passed to the public constructor.
     * Fields left unset stay null or 0, except status, which becomes UNINITIALIZED.
     */
    public static class Builder {
        public String pkgName;
        public String appName;
        public ZendaLioStatus status;
        public MarketIncrementalStatus incStatus;
        public float percent;
        public long totalLength;
        public long speed;
        public int errorCode;
        public String clientTraceId;
        public long versionCode;
    }
}
