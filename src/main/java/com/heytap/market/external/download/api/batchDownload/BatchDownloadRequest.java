/*
 * Wraps a list of AppInfo so it can cross processes. writeTypedList writes each element with
 * AppInfo's writeToParcel, and createTypedArrayList rebuilds them through AppInfo.CREATOR.
 */
package com.heytap.market.external.download.api.batchDownload;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A request to the app store to download several apps at once.
 */
public class BatchDownloadRequest implements Parcelable {
    private final List<AppInfo> appInfos;

    public BatchDownloadRequest(List<AppInfo> appInfos) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show in
        // getAppInfos and in what is parceled.
        this.appInfos = appInfos;
    }

    protected BatchDownloadRequest(Parcel in) {
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        this.appInfos = in.createTypedArrayList(AppInfo.CREATOR);
    }

    public List<AppInfo> getAppInfos() {
        return appInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(appInfos);
    }

    public static final Creator<BatchDownloadRequest> CREATOR = new Creator<BatchDownloadRequest>() {
        @Override
        public BatchDownloadRequest createFromParcel(Parcel in) {
            return new BatchDownloadRequest(in);
        }

        @Override
        public BatchDownloadRequest[] newArray(int size) {
            return new BatchDownloadRequest[size];
        }
    };

    @Override
    public String toString() {
        return "BatchDownloadRequest{appInfos=" + appInfos + "}";
    }
}
