/*
 * Connection state callbacks with no-op defaults, so implementers override only the events they
 * need.
 */
package com.heytap.onepush.connect;

public interface ConnectListener {


    default void onStateChanged(String state, boolean needConnect){}

    /**
     * 连接管道建立时的回调接口
     */
    default void onConnected() {
    }

    default void onDisconnected(){}
}
