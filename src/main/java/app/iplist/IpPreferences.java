package app.iplist;

import android.content.Context;
import android.content.SharedPreferences;

import app.context.AppContextHolder;

/**
 * The preferences file that keeps the versions of the ip list and ip strategy configs.
 */
public final class IpPreferences {
    public static final String NAME = "welsaria_ip_config";

    private IpPreferences() {
    }

    public static SharedPreferences getPreferences() {
        return AppContextHolder.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
