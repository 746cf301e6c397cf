/*
 * Parses a payload whose "data" object holds a sale-mode notification switch and a list of AppItem
 * entries, each with an app name and a package name. Callers read data, then read the switch and
 * the list from it. Setters let code replace the data object or either of its values after
 * parsing.
 */
package com.heytap.mcs.config.ola.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class SaleModeAppManagerBean extends BaseConfigBean {

    @SerializedName("data")
    private SaleModeAppManagerDataBean data;

    /**
     * Returns null when "data" is absent, and then neither the switch nor the list can be reached.
     */
    public SaleModeAppManagerDataBean getData() {
        return data;
    }

    public void setData(SaleModeAppManagerDataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints only data, so bid and expHitId do not appear in the output.
        return "SaleModeAppManagerBean{" + "data=" + data + '}';
    }

    @Keep
    public static class SaleModeAppManagerDataBean {

        /**
         * Stays false when the key is absent.
         */
        @SerializedName("saleModeNotificationManager")
        private boolean saleModeNotificationManager = false;
        /**
         * The JSON key appSaleModeNotificationManager differs from the Java field name. The list
         * is null when that key is missing.
         */
        @SerializedName("appSaleModeNotificationManager")
        private List<AppItem> saleModeNotificationAppList;

        public List<AppItem> getSaleModeNotificationAppList() {
            return saleModeNotificationAppList;
        }

        public boolean isSaleModeNotificationManagerEnabled() {
            return saleModeNotificationManager;
        }

        public void setSaleModeNotificationAppList(List<AppItem> saleModeNotificationAppList) {
            this.saleModeNotificationAppList = saleModeNotificationAppList;
        }

        public void setSaleModeNotificationManager(boolean saleModeNotificationManager) {
            this.saleModeNotificationManager = saleModeNotificationManager;
        }

        @Override
        public String toString() {
            return "SaleModeAppManagerDataBean{"
                    + "saleModeNotificationAppList=" + saleModeNotificationAppList
                    + ", saleModeNotificationManager=" + saleModeNotificationManager + '}';
        }
    }

    @Keep
    public static class AppItem {

        /**
         * Both fields are plain strings taken from appName and appPackageName, and they are null
         * when missing.
         */
        @SerializedName("appName")
        private String appName;
        @SerializedName("appPackageName")
        private String appPackageName;

        public String getAppName() {
            return appName;
        }

        public String getAppPackageName() {
            return appPackageName;
        }


        @Override
        public String toString() {
            return "AppItem{"
                    + "appName='" + appName + '\''
                    + ", appPackageName='" + appPackageName + '\'' + '}';
        }
    }
}
