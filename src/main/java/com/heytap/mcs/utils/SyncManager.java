package com.heytap.mcs.utils;

import android.content.Context;

import com.heytap.mcs.statistics.storage.PreferenceHandler;

/**
 * Resets the client's counters on the reset command: the failed-connect count starts again from
 * zero and the reset time becomes now.
 */
public class SyncManager {
    private static final SyncManager INSTANCE = new SyncManager();
    private Context context;

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void sync() {
        if (context == null) {
            return;
        }
        PreferenceHandler.setInt(context, "connect_failed_count", 0);
        PreferenceHandler.setResetTime(context, System.currentTimeMillis());
        DebugLog.record("client", "counters reset");
    }
}
