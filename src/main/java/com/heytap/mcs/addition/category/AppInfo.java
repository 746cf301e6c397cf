/*
 * Immutable per-app entry that Gson builds from the stored apps JSON. It holds a package name, the
 * ids of the category channels the app should receive, and an unlocals list.
 */
package com.heytap.mcs.addition.category;

import java.io.Serializable;
import java.util.List;

public class AppInfo implements Serializable {
    private final String packageName;
    private final List<String> channels;
    private final List<String> unlocals;

    public AppInfo(String packageName, List<String> channels,List<String> unlocals) {
        this.packageName = packageName;
        // The lists are kept as given, not copied. CategoryChannelManager matches the channel ids
        // against configured channel ids, and CategoryConfigStore reads unlocals.
        this.channels = channels;
        this.unlocals = unlocals;
    }

    public List<String> getChannels() {
        return channels;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getUnlocals() {
        return unlocals;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "packageName='" + packageName + '\'' +
                ", channels=" + channels + "\'" +
                ", unlocals=" + unlocals +
                '}';
    }
}
