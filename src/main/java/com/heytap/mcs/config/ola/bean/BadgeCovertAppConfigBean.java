/*
 * Gson target whose data array lists apps by name and package; BadgeAppPackageFunction turns each
 * item into its package name.
 */
package com.heytap.mcs.config.ola.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Badge 转应用通知配置
 */
@Keep
public class BadgeCovertAppConfigBean extends BaseConfigBean{

    /**
     * Null if the JSON lacks data.
     */
    @SerializedName("data")
    private List<BadgeCovertAppItem> data;

    public BadgeCovertAppConfigBean() {
    }

    public List<BadgeCovertAppItem> getData() {
        return data;
    }

    /**
     * Both fields stay null when their app_name or app_package_name key is absent.
     */
    public static class BadgeCovertAppItem{
        @SerializedName("app_name")
        private String appName;
        @SerializedName("app_package_name")
        private String appPackageName;

        public String getAppName() {
            return appName;
        }

        public String getAppPackageName() {
            return appPackageName;
        }

        @Override
        public String toString() {
            return "AppItem{" +
                    "appName='" + appName + '\'' +
                    ", appPackageName='" + appPackageName + '\'' +
                    '}';
        }
    }

    /**
     * super.toString() follows the list without a separator.
     */
    @Override
    public String toString() {
        return "BadgeCovertAppConfigBean{" +
                "data=" + data +
                super.toString()+
                '}';
    }
}
