/*
 * Holds channel settings as five indexed fields: a long version, minimum and maximum OS version
 * strings, and channels and apps strings. Each has a plain getter and setter. The @FieldIndex
 * numbers run 1 to 5 in declaration order. ChannelConfigProvider types its observe method to this
 * bean under the same code as CLOUD_CONFIG_CODE.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

public class ChannelConfigBean {
    /**
     * Same string as the configCode on ChannelConfigProvider.
     */
    public static final String CLOUD_CONFIG_CODE = "channel_config";

    @FieldIndex(index = 1)
    public long version;

    @FieldIndex(index = 2)
    public String minOsVersion;

    @FieldIndex(index = 3)
    public String maxOsVersion;

    @FieldIndex(index = 4)
    public String channels;

    @FieldIndex(index = 5)
    public String apps;

    public ChannelConfigBean() {}

    /**
     * Takes an int it never reads, so it leaves every field at its Java default, exactly like the
     * no-arg constructor: version 0 and the four strings null.
     */
    public ChannelConfigBean(int i) {}

    public String getApps() {
        return apps;
    }

    public String getChannels() {
        return channels;
    }

    public String getMaxOsVersion() {
        return maxOsVersion;
    }

    public String getMinOsVersion() {
        return minOsVersion;
    }

    public long getVersion() {
        return version;
    }

    public void setApps(String apps) {
        this.apps = apps;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public void setMaxOsVersion(String maxOsVersion) {
        this.maxOsVersion = maxOsVersion;
    }

    public void setMinOsVersion(String minOsVersion) {
        this.minOsVersion = minOsVersion;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // The printed label is "CloudCat2ChannelConfigBean", so log searches must match that text.
        // version is a long but still prints inside quotes.
        buffer.append("CloudCat2ChannelConfigBean{");
        buffer.append("version='").append(this.version).append('\'');
        buffer.append(", minOsVersion='").append(this.minOsVersion).append('\'');
        buffer.append(", maxOsVersion='").append(this.maxOsVersion).append('\'');
        buffer.append(", channels='").append(this.channels).append('\'');
        buffer.append(", apps='").append(this.apps).append('\'');
        buffer.append('}');
        return buffer.toString();
    }
}
