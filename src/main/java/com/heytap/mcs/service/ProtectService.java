/*
 * Ends its own process on every start command: onStartCommand posts a KillTask through
 * ThreadUtils.executeFixed and returns START_NOT_STICKY, and the task stops the service and exits
 * the process for the current pid. Creation and destruction only log.
 */
package com.heytap.mcs.service;

import app.util.SystemUtil;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.heytap.mcs.utils.ThreadUtils;

import app.log.McsLog;

public class ProtectService extends Service {
    public static final String INIT_PROCESS_MONITOR_KEY = "init_process_monitor";

    public static final String TAG = ProtectService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "protect service create start!!!");
        }

        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "protect service create end!!!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "protect service destroy!!!");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The kill is posted rather than run inline, so onStartCommand returns before the process
        // exits.
        ThreadUtils.executeFixed(new KillTask(getApplicationContext()));
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY, so the system does not recreate the service after the process is
        // gone. The result of super is ignored.
        return START_NOT_STICKY;
    }

    public static String getTag() {
        return TAG;
    }

    public class KillTask implements Runnable {
        public final Context context;

        public KillTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(getTag(), "do CTALaunchTask kill " + Process.myPid());
            }
            // Stopping the service comes before the process exit, so the stop request is made
            // while the process is still alive.
            ProtectService.this.stopSelf();
            SystemUtil.exitProcess(this.context, Process.myPid());
        }
    }
}
