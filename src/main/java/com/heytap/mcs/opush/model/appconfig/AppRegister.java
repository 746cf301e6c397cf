package com.heytap.mcs.opush.model.appconfig;

import android.database.Cursor;

import com.heytap.mcs.cipher.AESUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app's push registration: one row of the app_register table, whose column names are also its
 * JSON keys. The app key, app secret and register id are stored encrypted.
 */
public class AppRegister {
    public String appKey;
    public String appSecret;
    public String packageName;
    public String registerId;
    public int userId;
    public String miniProgramPkg;
    public int status;
    public JSONObject extra = new JSONObject();
    public String alias;
    public String pushTime;
    public int notificationType;
    public int userStartAppStatus;
    public String notificationStatus;

    public String getAppKey() {
        return appKey;
    }

    public String getAppId() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppPackage() {
        return packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppPackage(String appPackage) {
        this.packageName = appPackage;
    }

    public String getRegisterId() {
        return registerId;
    }

    public String getRegistrationId() {
        return registerId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMiniProgramPkg() {
        return miniProgramPkg;
    }

    public String getMiniProgramPackage() {
        return miniProgramPkg;
    }

    public void setMiniProgramPkg(String miniProgramPkg) {
        this.miniProgramPkg = miniProgramPkg;
    }

    /**
     * The registration's status column, read and set under the names its callers use for it.
     */
    public int getStatus() {
        return status;
    }

    public int getPushStatus() {
        return status;
    }

    public int getPushState() {
        return status;
    }

    public int getPushSwitch() {
        return status;
    }

    public int getRegisterStatus() {
        return status;
    }

    public void setPushStatus(int status) {
        this.status = status;
    }

    public void setRegisterStatus(int status) {
        this.status = status;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public JSONObject getExtraJson() {
        return extra;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra == null ? new JSONObject() : extra;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public int getUserStartAppStatus() {
        return userStartAppStatus;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public static AppRegister fromCursor(Cursor cursor) {
        AppRegister register = new AppRegister();
        register.appKey = string(cursor, "appKey");
        register.appSecret = string(cursor, "appSecret");
        register.packageName = string(cursor, "appPackage");
        register.registerId = string(cursor, "registerID");
        register.userId = integer(cursor, "userId");
        register.status = integer(cursor, "status");
        register.notificationType = integer(cursor, "notificationType");
        register.pushTime = string(cursor, "pushTime");
        register.miniProgramPkg = string(cursor, "miniProgramPackage");
        register.userStartAppStatus = integer(cursor, "userStartAppStatus");
        register.notificationStatus = string(cursor, "notificationStatus");
        register.setExtra(parse(string(cursor, "extra")));
        return register;
    }

    /**
     * Decrypts the fields that are stored encrypted, in place.
     */
    public static AppRegister decrypt(AppRegister register) throws Exception {
        if (register != null) {
            register.appKey = AESUtil.decrypt(register.appKey);
            register.appSecret = AESUtil.decrypt(register.appSecret);
            register.registerId = AESUtil.decrypt(register.registerId);
        }
        return register;
    }

    public static AppRegister fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            AppRegister register = new AppRegister();
            register.appKey = object.optString("appKey", null);
            register.appSecret = object.optString("appSecret", null);
            register.packageName = object.optString("appPackage", null);
            register.registerId = object.optString("registerID", null);
            register.userId = object.optInt("userId");
            register.status = object.optInt("status");
            register.notificationType = object.optInt("notificationType");
            register.pushTime = object.optString("pushTime", null);
            register.miniProgramPkg = object.optString("miniProgramPackage", "");
            register.userStartAppStatus = object.optInt("userStartAppStatus");
            register.notificationStatus = object.optString("notificationStatus", null);
            register.setExtra(object.optJSONObject("extra"));
            return register;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static String toJson(AppRegister register) {
        try {
            return new JSONObject().putOpt("appKey", register.appKey).putOpt("appSecret", register.appSecret)
                    .putOpt("appPackage", register.packageName).putOpt("registerID", register.registerId)
                    .put("userId", register.userId).put("status", register.status)
                    .put("notificationType", register.notificationType).putOpt("pushTime", register.pushTime)
                    .putOpt("miniProgramPackage", register.miniProgramPkg)
                    .put("userStartAppStatus", register.userStartAppStatus)
                    .putOpt("notificationStatus", register.notificationStatus).put("extra", register.extra).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "AppRegister{appPackage=" + packageName + ", userId=" + userId + ", status=" + status
                + ", notificationType=" + notificationType + ", miniProgramPackage=" + miniProgramPkg + "}";
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static int integer(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    private static JSONObject parse(String json) {
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
