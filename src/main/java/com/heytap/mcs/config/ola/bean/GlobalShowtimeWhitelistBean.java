/*
 * Gson target whose data array lists package names, each wrapped in a WhitelistAppItem read from
 * the app_package_name key.
 */
package com.heytap.mcs.config.ola.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class GlobalShowtimeWhitelistBean extends BaseConfigBean {
    /**
     * Null when the JSON has no data key.
     */
    @SerializedName("data")
    private List<WhitelistAppItem> data;

    public GlobalShowtimeWhitelistBean() {
    }

    public List<WhitelistAppItem> getData() {
        return data;
    }

    public static class WhitelistAppItem {
        /**
         * Null for an item lacking app_package_name.
         */
        @SerializedName("app_package_name")
        private String appPackageName;

        public String getAppPackageName() {
            return appPackageName;
        }

        @Override
        public String toString() {
            return "AppItem{" +
                    "appPackageName='" + appPackageName + '\'' +
                    '}';
        }
    }

    /**
     * super.toString() is concatenated straight after the list.
     */
    @Override
    public String toString() {
        return "GlobalShowtimeWhitelistBean{" +
                "data=" + data +
                super.toString()+
                '}';
    }
}
