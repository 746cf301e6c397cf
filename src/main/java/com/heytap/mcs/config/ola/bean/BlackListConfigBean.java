/*
 * Gson target whose data array lists app entries, each holding only an appName string read from
 * the camel-case appName key, unlike the snake-case keys in the other beans.
 */
package com.heytap.mcs.config.ola.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class BlackListConfigBean extends BaseConfigBean {
    /**
     * Null when data is absent from the JSON.
     */
    @SerializedName("data")
    private List<BlackListAppItem> data;

    public BlackListConfigBean() {
    }

    public List<BlackListAppItem> getData() {
        return data;
    }

    public static class BlackListAppItem {
        @SerializedName("appName")
        private String appName;

        public String getAppName() {
            return appName;
        }

        @Override
        public String toString() {
            return "AppItem{" +
                    "appName='" + appName + '\'' +
                    '}';
        }
    }

    /**
     * Base-class text follows the list with no separator.
     */
    @Override
    public String toString() {
        return "BlackListConfigBean{" +
                "data=" + data +
                super.toString() +
                '}';
    }
}
