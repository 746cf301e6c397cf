/*
 * Bean for one configured category channel, filled by Gson from the channels JSON. Each int
 * setting is read as an on/off flag through its lowest bit.
 */
package com.heytap.mcs.addition.category;

import java.io.Serializable;

public class CategoryChannelInfo implements Serializable {
    private static final int ON = 1;
    private static final int OFF = 1;

    /**
     * Matched against AppInfo channel ids and against the channel id of an incoming message.
     */
    private String id;
    private String name;

    /**
     * These are raw values from JSON: the getters return them unchanged, and the is* methods
     * interpret them.
     */
    private int notify;
    private int screen;
    private int banner;
    private int ringtone;
    private int vibration;

    /**
     * Tests only the lowest bit, so 1 and 3 read as enabled while 0 and 2 read as disabled.
     */
    private boolean isFlagEnabled(int value) {
        return ON == (value & OFF);
    }

    public int getBanner() {
        return banner;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNotify() {
        return notify;
    }

    public int getRingtone() {
        return ringtone;
    }

    public int getScreen() {
        return screen;
    }

    public int getVibration() {
        return vibration;
    }

    public boolean isBanner() {
        return isFlagEnabled(banner);
    }

    public boolean isLockScreen() {
        return isFlagEnabled(screen);
    }

    public boolean isNotify() {
        return isFlagEnabled(notify);
    }

    public boolean isRingtone() {
        return isFlagEnabled(ringtone);
    }

    public boolean isVibration() {
        return isFlagEnabled(vibration);
    }

    public void setBanner(int banner) {
        this.banner = banner;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public void setRingtone(int ringtone) {
        this.ringtone = ringtone;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void setVibration(int vibration) {
        this.vibration = vibration;
    }

    @Override
    public String toString() {
        return "CategoryChannelInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", notify=" + notify +
                ", screen=" + screen +
                ", banner=" + banner +
                ", ringtone=" + ringtone +
                ", vibration=" + vibration +
                '}';
    }
}
