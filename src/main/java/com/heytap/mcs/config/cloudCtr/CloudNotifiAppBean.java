/*
 * Holds two package-private indexed strings, a version and an app list string, for config code
 * "app_permission_popup". Its setters return this, so calls can be chained, as in new
 * CloudNotifiAppBean().setVersion(v).setAppListString(s).
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

public class CloudNotifiAppBean {
    public static final String CLOUD_CONFIG_CODE = "app_permission_popup";

    @FieldIndex(index = 1)
    String version;

    @FieldIndex(index = 2)
    String appListString;

    public CloudNotifiAppBean() {}

    /**
     * Ignores its int argument, so both strings stay null.
     */
    public CloudNotifiAppBean(int i) {}

    public String getAppListString() {
        return appListString;
    }

    public String getVersion() {
        return version;
    }

    public CloudNotifiAppBean setAppListString(String appListString) {
        this.appListString = appListString;
        return this;
    }

    public CloudNotifiAppBean setVersion(String version) {
        this.version = version;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("CloudNotifiAppBean{");
        buffer.append("appListString=").append(this.appListString);
        buffer.append(", version=").append(this.version);
        buffer.append('}');
        return buffer.toString();
    }
}
