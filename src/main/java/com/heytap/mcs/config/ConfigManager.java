package com.heytap.mcs.config;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The client's stored configuration: string values in the "mcs_config" preferences, such as the
 * push server entry "mcs_push_ip" that the long connection connects to.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private SharedPreferences prefs;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public static void init() {
        INSTANCE.prefs();
    }

    private synchronized SharedPreferences prefs() {
        if (prefs == null) {
            prefs = AppGlobals.getInitialApplication().getSharedPreferences("mcs_config", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
