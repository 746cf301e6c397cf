package com.heytap.mcs.taldalor.model.message;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A command an app sends through the SDK (register, switch status, ...), of kind 4105. Like the
 * other messages it keeps the app package in appId. The result the processors give is kept in
 * resultCode and resultMessage and broadcast back to the app.
 */
public class CommandMessage extends BaseMessage3 {
    public int command;
    public String appKey;
    public String appSecret;
    public String registerId;
    public int userId;
    public String sdkVersion;
    public String params;
    public boolean isFromMcs;
    public JSONObject extra = new JSONObject();
    public int resultCode;
    public String resultMessage;

    @Override
    public int getMessageKind() {
        return MessageConstants.MessageTypes.messageType4105;
    }

    @Override
    public String getMessageSource() {
        return null;
    }

    public int getCommand() {
        return command;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * The app key and secret are filled from the stored registration when the app sent none.
     */
    public boolean shouldFillAppKey() {
        return TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret);
    }

    public String getRegisterId() {
        return registerId;
    }

    public int getUserId() {
        return userId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getParam() {
        return params;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.extra = jsonObject;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getMessageContent() {
        return resultMessage;
    }

    @Override
    public String toString() {
        return "CommandMessage{command=" + command + ", appPackage=" + appId + ", packageName=" + packageName
                + ", userId=" + userId + ", sdkVersion=" + sdkVersion + ", params=" + params + ", extra=" + extra + '}';
    }
}
