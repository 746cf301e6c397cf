/*
 * Carries the local_msg_quota payload as five public fields at FieldIndex positions 1 to 5, with
 * plain getters and setters over them. isDefaultEffect turns the integer flag into a boolean.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

/**
 * <p>description: 通知配额及配置</p>
 */
public class CloudLocalNotificationQuotaBean {
    @FieldIndex(index = 1)
    public long version;
    @FieldIndex(index = 2)
    public String apps;
    /**
     * Stored as an int, and only the value 1 reads as enabled through isDefaultEffect.
     */
    @FieldIndex(index = 3)
    public int defaultEffect;
    @FieldIndex(index = 4)
    public String defaultConfig;
    @FieldIndex(index = 5)
    public String ignoreApps;

    /**
     * CloudLocalNotificationQuotaProvider's Config annotation uses this constant as its config
     * code.
     */
    public static final String CONFIG_CODE = "local_msg_quota";

    public CloudLocalNotificationQuotaBean() {
    }

    public String getApps() {
        return apps;
    }

    public String getDefaultConfig() {
        return defaultConfig;
    }

    /**
     * Only an exact 1 counts as true, so 0, 2 and -1 all return false.
     */
    public boolean isDefaultEffect() {
        return defaultEffect == 1;
    }

    public String getIgnoreApps() {
        return ignoreApps;
    }

    public long getVersion() {
        return version;
    }

    public void setApps(String apps) {
        this.apps = apps;
    }

    public void setDefaultConfig(String defaultConfig) {
        this.defaultConfig = defaultConfig;
    }

    public void setDefaultEffect(int defaultEffect) {
        this.defaultEffect = defaultEffect;
    }

    public void setIgnoreApps(String ignoreApps) {
        this.ignoreApps = ignoreApps;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Wraps the three string fields in single quotes, so a null apps value prints as apps='null'.
     */
    @Override
    public String toString() {
        return "CloudLocalNotificationQuotaBean{" +
                "version=" + version +
                ", apps='" + apps + '\'' +
                ", defaultEffect=" + defaultEffect +
                ", defaultConfig='" + defaultConfig + '\'' +
                ", ignoreApps='" + ignoreApps + '\'' +
                '}';
    }

    public CloudLocalNotificationQuotaBean(int i) {
    }
}
