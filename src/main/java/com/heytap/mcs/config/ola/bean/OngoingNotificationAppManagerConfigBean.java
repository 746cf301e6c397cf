/*
 * Parses a payload whose "data" array lists package names, each with an integer type. It also
 * carries the bid and expHitId fields from BaseConfigBean.
 */
package com.heytap.mcs.config.ola.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OngoingNotificationAppManagerConfigBean extends BaseConfigBean {

    @SerializedName("data")
    private List<OngoingNotificationAppItem> items;

    /**
     * Returns null when the JSON has no "data" key.
     */
    public List<OngoingNotificationAppItem> getData() {
        return items;
    }

    @Override
    public String toString() {
        // Appends the base string, which gives e.g.
        // OngoingNotificationAppManagerConfigBean{data=[AppItem{appName='p', type='1'}],bid=b1}.
        return "OngoingNotificationAppManagerConfigBean{" + "data=" + items + super.toString() + '}';
    }

    public static class OngoingNotificationAppItem {
        @SerializedName("pkg")
        private String packageName;
        @SerializedName("type")
        private int type;

        public String getPackageName() {
            return packageName;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            // Labels the package name as appName and quotes the integer type.
            return "AppItem{" + "appName='" + packageName + '\'' + ", type='" +
                    type + '\'' + '}';
        }
    }


}
