/*
 * Parcelable reply carried through ICallback, written and read field by field in the same order:
 * code, message, then data.
 */
package com.heytap.welsaria;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reply the push service sends back through ICallback: a code, a message and a data bundle.
 */
public class Response implements Parcelable {
    public int code;
    public String message;
    public Bundle data;

    /**
     * Fields start as 0 and null until the sender fills them.
     */
    public Response() {
    }

    public Response(Parcel in) {
        code = in.readInt();
        message = in.readString();
        // Reading the Bundle with this class's loader lets it resolve Parcelable values from this
        // app's classes; the read order must mirror writeToParcel.
        data = in.readBundle(Response.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ICallback.Stub uses this to rebuild the Response from the incoming parcel.
     */
    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + ", data=" + data + '}';
    }
}
