/*
 * Wraps a list of whitelisted apps, each a package name and a display name, under the JSON key
 * "data" on top of BaseConfigBean, for Gson to fill through @SerializedName. @Keep guards the
 * class from shrinking. toString prints the list followed directly by the base class text.
 */
package com.heytap.mcs.config.cloudCtr;

import androidx.annotation.Keep;

import com.heytap.mcs.config.ola.bean.BaseConfigBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class StickyScatterWhitelistConfiguration extends BaseConfigBean {
    /**
     * Null when "data" is absent from the JSON. An empty JSON array gives an empty list instead,
     * so callers must handle both cases.
     */
    @SerializedName("data")
    private List<ScatterWhitelistApp> data;

    public StickyScatterWhitelistConfiguration() {
    }

    public List<ScatterWhitelistApp> getData() {
        return data;
    }

    public void setData(List<ScatterWhitelistApp> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("StickyScatterWhitelistConfiguration{");
        buffer.append("data=").append(this.data);
        buffer.append(super.toString());
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Has only a two-argument constructor, so Gson builds entries without calling it. A missing
     * key leaves its field null.
     */
    public static class ScatterWhitelistApp {
        /**
         * The keys "PackageName" and "AppName" are capitalised and matched case-sensitively.
         */
        @SerializedName("PackageName")
        public String packageName;
        @SerializedName("AppName")
        public String appName;

        public ScatterWhitelistApp(String packageName, String appName) {
            this.packageName = packageName;
            this.appName = appName;
        }

        public String getAppName() {
            return appName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            // Prints the label "AppBean", the same label CallKitAppBean uses, so log lines from
            // the two classes can look alike.
            buffer.append("AppBean{");
            buffer.append("packageName='").append(this.packageName).append('\'');
            buffer.append(", appName='").append(this.appName).append('\'');
            buffer.append('}');
            return buffer.toString();
        }
    }
}
