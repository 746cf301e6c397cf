/*
 * Handles start commands whose commandType extra equals acceleratePing by asking ClientManager for
 * an accelerated ping. Any other command only logs, and binding is refused because onBind returns
 * null.
 */
package com.heytap.mcs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.push.whitelist.ClientManager;

import app.log.McsLog;

public class MCSExportService extends Service {

    public static final String COMMAND_TYPE_KEY = "commandType";
    public static final String ACCELERATE_PING_COMMAND = "acceleratePing";


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // A null intent skips both the log and the command, and the base class's default start
        // result is returned either way.
        if (intent != null) {
            String commandType = intent.getStringExtra(COMMAND_TYPE_KEY);

            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("com.heytap.mcs---", "export service start command");
            }

            if (ACCELERATE_PING_COMMAND.equals(commandType)) {
                // 触发加速ping任务
                ClientManager.getInstance().acceleratePingRequest();

            }
        }

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
