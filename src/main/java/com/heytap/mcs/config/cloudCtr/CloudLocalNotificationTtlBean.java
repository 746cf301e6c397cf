/*
 * Holds the local_msg_ttl payload in five package-private fields at FieldIndex positions 1 to 5,
 * read and written through getters and setters. The layout matches the quota bean, but these
 * fields are not public.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

/**
 * <p>description: 通知时效及配置</p>
 */
public class CloudLocalNotificationTtlBean {
    @FieldIndex(index = 1)
    long version;

    @FieldIndex(index = 2)
    String apps;

    /**
     * An integer flag: isDefaultEffect maps exactly 1 to true and anything else, including the
     * default 0, to false.
     */
    @FieldIndex(index = 3)
    int defaultEffect;

    @FieldIndex(index = 4)
    String defaultConfig;

    @FieldIndex(index = 5)
    String ignoreApps;

    /**
     * CloudLocalNotificationTtlProvider uses this constant as its config code.
     */
    public static final String CONFIG_CODE = "local_msg_ttl";

    public String getApps() {
        return apps;
    }

    public String getDefaultConfig() {
        return defaultConfig;
    }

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
     * Wraps the string fields in single quotes, so a null apps value prints as apps='null'.
     */
    @Override
    public String toString() {
        return "CloudLocalNotificationTtlBean{" +
                "version=" + version +
                ", apps='" + apps + '\'' +
                ", defaultEffect=" + defaultEffect +
                ", defaultConfig='" + defaultConfig + '\'' +
                ", ignoreApps='" + ignoreApps + '\'' +
                '}';
    }
}
