package com.heytap.mcs.receiver;

import android.database.ContentObserver;
import android.os.Handler;

import com.heytap.mcs.core.McsCore;
import com.heytap.mcs.utils.TaskExecutor;

/**
 * Watches mobile data and the primary SIM slot: a change may drop the network under the long
 * connection, so the connection is checked.
 */
public class MobileDataObserver extends ContentObserver {

    public MobileDataObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                McsCore.getInstance().syncStatus();
            }
        });
    }
}
