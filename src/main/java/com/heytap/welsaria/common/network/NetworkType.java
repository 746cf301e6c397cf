/*
 * Network categories, each with a lowercase string id kept in the id field.
 */
package com.heytap.welsaria.common.network;

public enum NetworkType {
    /**
     * 未知类型的网络
     */
    UNKNOWN("unknown"),

    /**
     * WIFI
     */
    WIFI("wifi"),

    /**
     * 移动网络
     */
    MOBILE("mobile"),

    OTHER("other");

    public final String id;

    NetworkType(String id) {
        this.id = id;
    }
}
