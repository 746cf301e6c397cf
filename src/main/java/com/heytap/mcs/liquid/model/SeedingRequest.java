/*
 * Carries one batch request across a Binder call as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same fields in the same order. Each ActionInfo goes behind a 0 or 1
 * presence flag, and the callback goes as a strong binder that the reading side turns back into an
 * ILiquidCallback. CREATOR is how the receiving process rebuilds the object.
 */
package com.heytap.mcs.liquid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.mcs.liquid.service.download.result.ILiquidCallback;

/**
 * One download task that a caller asks the service to show, in a batch.
 */
public class SeedingRequest implements Parcelable {
    public String callerPackageName;
    public int loadingType;
    public String targetName;
    public String traceId;
    public String token;
    public int status;
    public String desc;
    public ActionInfo action;
    public ActionInfo managerAction;
    public int percent;
    public String requestId;
    public ILiquidCallback callback;

    public SeedingRequest() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field on only one side
     * shifts every later read.
     */
    protected SeedingRequest(Parcel in) {
        callerPackageName = in.readString();
        loadingType = in.readInt();
        targetName = in.readString();
        traceId = in.readString();
        token = in.readString();
        status = in.readInt();
        desc = in.readString();
        // A 0 flag means the sender had no action, so no action data follows and the field stays
        // null.
        action = in.readInt() != 0 ? ActionInfo.CREATOR.createFromParcel(in) : null;
        managerAction = in.readInt() != 0 ? ActionInfo.CREATOR.createFromParcel(in) : null;
        percent = in.readInt();
        requestId = in.readString();
        // A null binder yields a null callback; otherwise the result is a proxy, or the local
        // object when sender and receiver share a process.
        callback = ILiquidCallback.Stub.asInterface(in.readStrongBinder());
    }

    public static final Creator<SeedingRequest> CREATOR = new Creator<SeedingRequest>() {
        @Override
        public SeedingRequest createFromParcel(Parcel in) {
            return new SeedingRequest(in);
        }

        @Override
        public SeedingRequest[] newArray(int size) {
            return new SeedingRequest[size];
        }
    };

    public String getCallerPackageName() {
        return callerPackageName;
    }

    public int getLoadingType() {
        return loadingType;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public ActionInfo getAction() {
        return action;
    }

    public ActionInfo getManagerAction() {
        return managerAction;
    }

    public int getPercent() {
        return percent;
    }

    public String getRequestId() {
        return requestId;
    }

    public ILiquidCallback getCallback() {
        return callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callerPackageName);
        dest.writeInt(loadingType);
        dest.writeString(targetName);
        dest.writeString(traceId);
        dest.writeString(token);
        dest.writeInt(status);
        dest.writeString(desc);
        writeAction(dest, action, flags);
        writeAction(dest, managerAction, flags);
        dest.writeInt(percent);
        dest.writeString(requestId);
        // Sends the binder itself, so the receiver can call back into the sender's callback
        // object.
        dest.writeStrongBinder(callback != null ? callback.asBinder() : null);
    }

    /**
     * Writes 0 for null, or 1 followed by the action's own parcel form, matching the flag the
     * constructor reads.
     */
    private static void writeAction(Parcel dest, ActionInfo action, int flags) {
        if (action == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            action.writeToParcel(dest, flags);
        }
    }
}
