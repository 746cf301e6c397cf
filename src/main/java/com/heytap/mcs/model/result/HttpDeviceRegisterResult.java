/*
 * Holds the reply to a device registration request as Gson maps it: a numeric code, a message and
 * a nested data object whose deviceId carries the result. It is Serializable through IHttpResult.
 */
package com.heytap.mcs.model.result;

import com.google.gson.annotations.SerializedName;

public class HttpDeviceRegisterResult implements IHttpResult {

    /**
     * If the JSON omits a key, Gson leaves its field at the Java default: 0 for code and null for
     * message and data.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private DeviceIdData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DeviceIdData getData() {
        return data;
    }

    public void setData(DeviceIdData data) {
        this.data = data;
    }

    public static class DeviceIdData {

        @SerializedName("deviceId")
        private String deviceId;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
