/*
 * Holds cloud business settings as six int fields, each tagged with a ConfigIndex position from 1
 * to 6. Every field starts with a built-in default, so a new instance is usable before any setter
 * runs. The class has only plain getters and setters, with no checks on the values given.
 */
package com.heytap.mcs.model.appconfig;

import androidx.annotation.Keep;

import config.ConfigIndex;

/**
 * Keep stops code shrinking from removing or renaming the class and its fields.
 */
@Keep
public class CloudBusinessConfigBean {

    @ConfigIndex(index = 1)
    int defaultKeepNumberDevice = 1;
    @ConfigIndex(index = 2)
    int iconKeepNumberDevice = 1;
    @ConfigIndex(index = 3)
    int unfoldKeepNumberDevice = 1;
    @ConfigIndex(index = 4)
    int backgroundKeepNumberDevice = 1;
    @ConfigIndex(index = 5)
    int requestCloudBusinessConfigGap = 720;
    @ConfigIndex(index = 6)
    int showTopMessageDisplayStyleGap = 180;

    public int getDefaultKeepNumberDevice() {
        return defaultKeepNumberDevice;
    }

    public void setDefaultKeepNumberDevice(int defaultKeepNumberDevice) {
        this.defaultKeepNumberDevice = defaultKeepNumberDevice;
    }

    public int getIconKeepNumberDevice() {
        return iconKeepNumberDevice;
    }

    public void setIconKeepNumberDevice(int iconKeepNumberDevice) {
        this.iconKeepNumberDevice = iconKeepNumberDevice;
    }

    public int getUnfoldKeepNumberDevice() {
        return unfoldKeepNumberDevice;
    }

    public void setUnfoldKeepNumberDevice(int unfoldKeepNumberDevice) {
        this.unfoldKeepNumberDevice = unfoldKeepNumberDevice;
    }

    public int getBackgroundKeepNumberDevice() {
        return backgroundKeepNumberDevice;
    }

    public void setBackgroundKeepNumberDevice(int backgroundKeepNumberDevice) {
        this.backgroundKeepNumberDevice = backgroundKeepNumberDevice;
    }

    public int getRequestCloudBusinessConfigGap() {
        return requestCloudBusinessConfigGap;
    }

    public void setRequestCloudBusinessConfigGap(int requestCloudBusinessConfigGap) {
        this.requestCloudBusinessConfigGap = requestCloudBusinessConfigGap;
    }

    public int getShowTopMessageDisplayStyleGap() {
        return showTopMessageDisplayStyleGap;
    }

    public void setShowTopMessageDisplayStyleGap(int showTopMessageDisplayStyleGap) {
        this.showTopMessageDisplayStyleGap = showTopMessageDisplayStyleGap;
    }

    @Override
    public String toString() {
        // Prints the six fields in index order. Only the last field uses " = " with spaces.
        return "CloudBusinessConfigBean{" +
                "defaultKeepNumberDevice=" + defaultKeepNumberDevice +
                ", iconKeepNumberDevice=" + iconKeepNumberDevice +
                ", unfoldKeepNumberDevice=" + unfoldKeepNumberDevice +
                ", backgroundKeepNumberDevice=" + backgroundKeepNumberDevice +
                ", requestCloudBusinessConfigGap=" + requestCloudBusinessConfigGap +
                ", showTopMessageDisplayStyleGap = " + showTopMessageDisplayStyleGap +
                '}';
    }
}
