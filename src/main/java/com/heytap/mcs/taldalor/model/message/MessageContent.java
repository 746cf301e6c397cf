/*
 * Holds one message's content decoded from a JSON object string, kept in public fields that also
 * have plain getters and setters. parse is the only code shown that fills an instance from JSON:
 * it reads twelve keys through the setters and returns either a fully populated object or null.
 * toString renders every field except content as comma-separated name:value pairs.
 */
package com.heytap.mcs.taldalor.model.message;

import android.text.TextUtils;

import app.log.McsLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageContent {
    /**
     * These name the two values meant for notiFlag; the field itself starts at 0, which equals
     * FLAG_OFF.
     */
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
    public int notiFlag = 0;
    /**
     * An instance keeps -1 only when it is built directly rather than through parse, because parse
     * requires the notiDefault key.
     */
    public int notiDefault = -1;

    /**
     * Null or empty input returns null before any JSON is read, and so does any JSONException from
     * malformed text, a missing key or a value getInt can't turn into an int.
     */
    public static MessageContent parse(String str) {
        MessageContent messageContent = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        MessageContent messageContent2 = new MessageContent();
        try {
            JSONObject jSONObject = new JSONObject(str);
            messageContent2.setActionActivity(jSONObject.getString("actionActivity"));
            messageContent2.setActionParams(jSONObject.getString("actionParams"));
            messageContent2.setActionType(jSONObject.getInt("actionType"));
            messageContent2.setActionUrl(jSONObject.getString("actionUrl"));
            // The JSON key is spelled appID, which differs from the field name appId, so both
            // spellings must stay as they are.
            messageContent2.setAppId(jSONObject.getString("appID"));
            messageContent2.setAppPackage(jSONObject.getString("appPackage"));
            messageContent2.setLogoUrl(jSONObject.getString("logoUrl"));
            messageContent2.setTitle(jSONObject.getString("title"));
            messageContent2.setContent(jSONObject.getString("content"));
            messageContent2.setVersion(jSONObject.getString("version"));
            messageContent2.setNotiFlag(jSONObject.getInt("notiFlag"));
            messageContent2.setNotiDefault(jSONObject.getInt("notiDefault"));
            // The object is returned only after all twelve reads succeed, so a partly filled
            // instance never reaches the caller. For example, JSON that lacks only notiDefault has
            // its first eleven fields set, yet parse still returns null.
            return messageContent2;
        } catch (JSONException e) {
            // messageContent was never assigned and is still null here, so both branches return
            // null; enabling logging only adds the debug line.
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

    public void setActionActivity(String str) {
        this.actionActivity = str;
    }

    public void setActionParams(String str) {
        this.actionParams = str;
    }

    public void setActionType(int i) {
        this.actionType = i;
    }

    public void setActionUrl(String str) {
        this.actionUrl = str;
    }

    public void setAppId(String str) {
        this.appId = str;
    }

    public void setAppPackage(String str) {
        this.appPackage = str;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public void setLogoUrl(String str) {
        this.logoUrl = str;
    }

    public void setNotiDefault(int i) {
        this.notiDefault = i;
    }

    public void setNotiFlag(int i) {
        this.notiFlag = i;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setVersion(String str) {
        this.version = str;
    }

    @Override
    public String toString() {
        // The content field is left out of this string, so the message body never appears in this
        // output.
        return "appID:" + this.appId + ",appPackage:" + this.appPackage + ",actionType:" + this.actionType + ",actionUrl:" + this.actionUrl + ",actionParams:" + this.actionParams + ",actionActivity:" + this.actionActivity + ",logoUrl:" + this.logoUrl + ",title:" + this.title + ",version:" + this.version + ",notiFlag:" + this.notiFlag + ",notiDefault:" + this.notiDefault;
    }
}
