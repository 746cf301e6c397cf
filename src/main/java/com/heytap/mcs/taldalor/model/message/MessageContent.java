/*
 * Decodes a push message payload from a JSON object string into public fields, with getters and
 * setters around them and a toString for logging. parse is the only builder shown: it fills a
 * fresh object through the setters and returns it only when every key it expects is present, so
 * callers get either a fully populated object or null.
 */
package com.heytap.mcs.taldalor.model.message;

import android.text.TextUtils;

import app.log.McsLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageContent {
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public String actionActivity;
    public String actionParams;
    public int actionType;
    public String actionUrl;
    public String appId;
    public String appPackage;
    public String content;
    public String logoUrl;
    public String title;
    public String version;
    /**
     * Starts at 0, the same value as FLAG_OFF; a successful parse always replaces it, so this
     * default and the -1 below only hold for objects built with the constructor.
     */
    public int notiFlag = 0;
    public int notiDefault = -1;

    /**
     * Returns null for null or empty input, for text that is not a JSON object, and when any of
     * the twelve keys is missing or has the wrong type, because the strict getString and getInt
     * throw JSONException rather than fall back to a default. For example, {"title":"Hi"} yields
     * null, not a half-filled object.
     */
    public static MessageContent parse(String str) {
        MessageContent messageContent = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Filled step by step but returned only from inside the try, so a failure partway through
        // leaves no partial object reachable.
        MessageContent parsed = new MessageContent();
        try {
            JSONObject jSONObject = new JSONObject(str);
            parsed.setActionActivity(jSONObject.getString("actionActivity"));
            parsed.setActionParams(jSONObject.getString("actionParams"));
            parsed.setActionType(jSONObject.getInt("actionType"));
            parsed.setActionUrl(jSONObject.getString("actionUrl"));
            // The JSON key is "appID", spelled with a different case than the appId field.
            parsed.setAppId(jSONObject.getString("appID"));
            parsed.setAppPackage(jSONObject.getString("appPackage"));
            parsed.setLogoUrl(jSONObject.getString("logoUrl"));
            parsed.setTitle(jSONObject.getString("title"));
            parsed.setContent(jSONObject.getString("content"));
            parsed.setVersion(jSONObject.getString("version"));
            parsed.setNotiFlag(jSONObject.getInt("notiFlag"));
            parsed.setNotiDefault(jSONObject.getInt("notiDefault"));
            return parsed;
        } catch (JSONException e) {
            // Logging depends on the log switch, but the result is null either way, so callers
            // cannot tell a bad payload from empty input.
            if (McsLog.isLogEnabled()) {
                McsLog.debug("MessageContent--parse--" + e.toString());
                return messageContent;
            }
            return messageContent;
        }
    }

    public String getActionActivity() {
        return this.actionActivity;
    }

    public String getActionParams() {
        return this.actionParams;
    }

    public int getActionType() {
        return this.actionType;
    }

    public String getActionUrl() {
        return this.actionUrl;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppPackage() {
        return this.appPackage;
    }

    public String getContent() {
        return this.content;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public int getNotiDefault() {
        return this.notiDefault;
    }

    public int getNotiFlag() {
        return this.notiFlag;
    }

    public String getTitle() {
        return this.title;
    }

    public String getVersion() {
        return this.version;
    }

    public void setActionActivity(String actionActivity) {
        this.actionActivity = actionActivity;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setNotiDefault(int notiDefault) {
        this.notiDefault = notiDefault;
    }

    public void setNotiFlag(int notiFlag) {
        this.notiFlag = notiFlag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Lists every field except content, so the message body text never appears in this string.
     */
    @Override
    public String toString() {
        return "appID:" + this.appId + ",appPackage:" + this.appPackage + ",actionType:" + this.actionType + ",actionUrl:" + this.actionUrl + ",actionParams:" + this.actionParams + ",actionActivity:" + this.actionActivity + ",logoUrl:" + this.logoUrl + ",title:" + this.title + ",version:" + this.version + ",notiFlag:" + this.notiFlag + ",notiDefault:" + this.notiDefault;
    }
}
