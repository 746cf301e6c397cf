package com.heytap.mcs.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.heytap.mcs.core.McsCore;
import com.heytap.mcs.core.check.PushChecker;
import com.heytap.mcs.utils.TaskExecutor;

/**
 * Watches the settings that hold push back (device set-up, the update service's consent); when
 * one changes and push may now start, it starts.
 */
public class SettingsObserver extends ContentObserver {
    private final Context context;

    public SettingsObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (PushChecker.canStart(context)) {
                    McsCore.getInstance().startPush();
                }
            }
        });
    }
}
