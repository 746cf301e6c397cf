/*
 * Carries a version and an app list string under the key first_launch_monitor_apps. No constructor
 * is declared, so Java supplies the no-arg one, and the list stays null until set.
 */
package com.heytap.mcs.config.cloudCtr;

import androidx.annotation.Keep;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

//实体bean
@Keep
public class CloudFirstLaunchAppsBean {
    public static final String CLOUD_CONFIG_CODE = "first_launch_monitor_apps";

    @FieldIndex(index = 1) long version;

    @FieldIndex(index = 2) String appListString;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getAppListString() {
        return appListString;
    }

    /**
     * Returns this so the call can be chained, unlike the void setVersion.
     */
    public CloudFirstLaunchAppsBean setAppListString(String appListString) {
        this.appListString = appListString;
        return this;
    }

    @Override
    public String toString() {
        // Prints the list before the version, the reverse of their index order, with no quotes
        // around the list.
        return "CloudFirstLaunchAppsBean{" +
                "appListString=" + appListString +
                ", version=" + version +
                '}';
    }
}
