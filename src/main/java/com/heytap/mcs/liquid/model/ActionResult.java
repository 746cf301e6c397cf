/*
 * Parcels one int status code between a caller of the download service and this client.
 */
package com.heytap.mcs.liquid.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A caller's answer about one download task: its status code, -1 when it could not be asked.
 */
public class ActionResult implements Parcelable {
    public int code;

    public ActionResult(int code) {
        this.code = code;
    }

    /**
     * Reads back the single int that writeToParcel writes. CREATOR builds every received instance
     * through this constructor.
     */
    protected ActionResult(Parcel in) {
        code = in.readInt();
    }

    public static final Creator<ActionResult> CREATOR = new Creator<ActionResult>() {
        @Override
        public ActionResult createFromParcel(Parcel in) {
            return new ActionResult(in);
        }

        @Override
        public ActionResult[] newArray(int size) {
            return new ActionResult[size];
        }
    };

    public int getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This int is the only value written, so the parcelled form is four bytes.
        dest.writeInt(code);
    }

    @Override
    public String toString() {
        return "ActionResult{code=" + code + "}";
    }
}
