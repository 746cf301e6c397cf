package com.heytap.mcs.opush.model.appconfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app's push settings: one row of the app_config table (appPackage, userId, appConfig,
 * appNotificationSwitch), joined with the registration state that AppServiceDbUtil merges in from
 * the app's AppRegister. It crosses processes as JSON, whose keys are the column names.
 */
public class AppConfigBean {
    public String appPackage;
    public int userId;
    public String appConfig;
    public int appNotificationSwitch;
    public int switchState;
    public int registerStatus;
    public int pushStatus;
    public int notificationType;
    public String pushTime;
    public String registerId;
    // Notifications shown on lastNotifiedDate (yyyyMMdd), for the daily display limit.
    public int displayCount;
    public String lastNotifiedDate;

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(String appConfig) {
        this.appConfig = appConfig;
    }

    public int getAppNotificationSwitch() {
        return appNotificationSwitch;
    }

    public int getNotificationSwitch() {
        return appNotificationSwitch;
    }

    public void setNotificationSwitch(int notificationSwitch) {
        this.appNotificationSwitch = notificationSwitch;
    }

    public int getSwitchState() {
        return switchState;
    }

    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }

    public void setRegisterStatus(int registerStatus) {
        this.registerStatus = registerStatus;
    }

    public int getPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(int pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public String getLastNotifiedDate() {
        return lastNotifiedDate;
    }

    public void setLastNotifiedDate(String lastNotifiedDate) {
        this.lastNotifiedDate = lastNotifiedDate;
    }

    public static AppConfigBean fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            AppConfigBean bean = new AppConfigBean();
            bean.appPackage = object.optString("appPackage", null);
            bean.userId = object.optInt("userId");
            bean.appConfig = object.optString("appConfig", null);
            bean.appNotificationSwitch = object.optInt("appNotificationSwitch");
            bean.switchState = object.optInt("switchState");
            bean.registerStatus = object.optInt("registerStatus");
            bean.pushStatus = object.optInt("pushStatus");
            bean.notificationType = object.optInt("notificationType");
            bean.pushTime = object.optString("pushTime", null);
            bean.registerId = object.optString("registerID", null);
            return bean;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static String toJson(AppConfigBean bean) {
        try {
            return new JSONObject().putOpt("appPackage", bean.appPackage).put("userId", bean.userId)
                    .putOpt("appConfig", bean.appConfig).put("appNotificationSwitch", bean.appNotificationSwitch)
                    .put("switchState", bean.switchState)
                    .put("registerStatus", bean.registerStatus).put("pushStatus", bean.pushStatus)
                    .put("notificationType", bean.notificationType).putOpt("pushTime", bean.pushTime)
                    .putOpt("registerID", bean.registerId).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "AppConfigBean{appPackage=" + appPackage + ", userId=" + userId + ", appConfig=" + appConfig
                + ", pushStatus=" + pushStatus + ", notificationType=" + notificationType + "}";
    }
}
