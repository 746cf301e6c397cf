// Stand-in for the device ROM's com.oplus.app.OplusAppSwitchManager, the system service that tells
// registered observers when the watched apps enter or leave the front. The host has no such
// service: this keeps the registrations and reports nothing by itself.
package com.oplus.app;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OplusAppSwitchManager {
    private static final OplusAppSwitchManager INSTANCE = new OplusAppSwitchManager();

    private final Map<OnAppSwitchObserver, OplusAppSwitchConfig> observers = new ConcurrentHashMap<>();

    public interface OnAppSwitchObserver {
        void onAppEnter(OplusAppEnterInfo info);

        void onAppExit(OplusAppExitInfo info);

        void onActivityEnter(OplusAppEnterInfo info);

        void onActivityExit(OplusAppExitInfo info);
    }

    public static OplusAppSwitchManager getInstance() {
        return INSTANCE;
    }

    public boolean registerAppSwitchObserver(Context context, OnAppSwitchObserver observer, OplusAppSwitchConfig config) {
        if (context == null || observer == null || config == null) {
            return false;
        }
        observers.put(observer, config);
        return true;
    }

    public boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        return observer != null && observers.remove(observer) != null;
    }
}
