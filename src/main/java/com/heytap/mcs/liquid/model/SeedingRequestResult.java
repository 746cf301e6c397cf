/*
 * Carries the outcome of one batch request as a Parcelable. Its five fields are written and read
 * in the same order, and the success flag travels as an int.
 */
package com.heytap.mcs.liquid.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of one request of a batch, handed back to the batch's caller.
 */
public class SeedingRequestResult implements Parcelable {
    public boolean success;
    public String requestId;
    public String traceId;
    public int status;
    public int errorCode;

    public SeedingRequestResult(boolean success, String requestId, String traceId, int status, int errorCode) {
        this.success = success;
        this.requestId = requestId;
        this.traceId = traceId;
        this.status = status;
        this.errorCode = errorCode;
    }

    /**
     * The field order must stay in step with writeToParcel.
     */
    protected SeedingRequestResult(Parcel in) {
        // Any nonzero int reads as true; writeToParcel sends only 1 or 0.
        success = in.readInt() != 0;
        requestId = in.readString();
        traceId = in.readString();
        status = in.readInt();
        errorCode = in.readInt();
    }

    public static final Creator<SeedingRequestResult> CREATOR = new Creator<SeedingRequestResult>() {
        @Override
        public SeedingRequestResult createFromParcel(Parcel in) {
            return new SeedingRequestResult(in);
        }

        @Override
        public SeedingRequestResult[] newArray(int size) {
            return new SeedingRequestResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(success ? 1 : 0);
        dest.writeString(requestId);
        dest.writeString(traceId);
        dest.writeInt(status);
        dest.writeInt(errorCode);
    }

    @Override
    public String toString() {
        // Plain text for logs listing all five fields.
        return "SeedingRequestResult{success=" + success + ", requestId=" + requestId + ", traceId=" + traceId
                + ", status=" + status + ", errorCode=" + errorCode + "}";
    }
}
