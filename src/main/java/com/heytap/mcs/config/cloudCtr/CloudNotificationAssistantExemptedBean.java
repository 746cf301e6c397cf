/*
 * Holds a long version and an apps string as indexed fields 1 and 2, for the config code
 * "notification_assistant_exempted" that NotificationAssistantExemptedProvider also uses. The
 * getters and setters only copy values.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

/**
 * 解析通知助手豁免的app包名的bean
 */
public class CloudNotificationAssistantExemptedBean {

    public static final String CLOUD_CONFIG_CODE = "notification_assistant_exempted";

    @FieldIndex(index = 1)
    public long version;

    @FieldIndex(index = 2)
    public String apps;

    public CloudNotificationAssistantExemptedBean() {}

    /**
     * Ignores its int argument, so version stays 0 and apps stays null.
     */
    public CloudNotificationAssistantExemptedBean(int i) {}

    public String getApps() {
        return apps;
    }

    public long getVersion() {
        return version;
    }

    public void setApps(String apps) {
        this.apps = apps;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("CloudNotificationAssistantExemptedBean{");
        // version prints wrapped in quotes even though it is a long.
        buffer.append("version='").append(this.version).append('\'');
        buffer.append(", apps='").append(this.apps).append('\'');
        buffer.append('}');
        return buffer.toString();
    }
}
