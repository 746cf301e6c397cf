/*
 * Holds a device-registration reply: a result code, a message and a nested model carrying the
 * device id. DeviceIdManager reads the id through getDeviceIDModel, and also builds instances
 * itself to wrap cached ids so they take the same success path as server replies.
 */
package com.heytap.mcs.biz.identify.deviceid;

import com.heytap.mcs.taldalor.model.httpresult.IHttpResult;

public class HttpDeviceRegisterResult implements IHttpResult {


    public static class DeviceIdModel {

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String deviceId;
    }


    public DeviceIdModel getDeviceIDModel() {
        return mDeviceIDModel;
    }

    public void setDeviceIDModel(DeviceIdModel deviceIDModel) {
        mDeviceIDModel = deviceIDModel;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public String getResultMsg() {
        return mResultMsg;
    }

    public void setResultMsg(String resultMsg) {
        mResultMsg = resultMsg;
    }

    private int mResultCode;

    private String mResultMsg;


    private DeviceIdModel mDeviceIDModel;


}
