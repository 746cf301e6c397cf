/*
 * Bootstraps the push client when the application process starts. onCreate stores the application
 * context and only continues when the process name matches the package name. In that case it
 * creates the foreground notification channel and hands a startup gate to TaskExecutor, which
 * either calls initMcs or asks StartupCheck for a pass. initMcs sets up logging, error handlers
 * and core singletons, then calls startPushService when CrashGuard allows it. startPushService
 * starts the core, registers broadcast receivers and schedules alarms that send McsService.ACTION
 * intents; the static started and pushStarted flags make each of the two methods do its work once.
 */
package com.heytap.mcs;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;

import androidx.multidex.MultiDex;

import com.heytap.mcs.config.ConfigManager;
import com.heytap.mcs.core.McsCore;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.receiver.ApkAddReceiver;
import com.heytap.mcs.receiver.McsReceiver;
import com.heytap.mcs.receiver.SimStateReceive;
import com.heytap.mcs.statistics.NearMeStatistics;
import com.heytap.mcs.statistics.storage.PreferenceHandler;
import com.heytap.mcs.utils.AbConfig;
import com.heytap.mcs.utils.AlarmScheduler;
import com.heytap.mcs.utils.AppEnv;
import com.heytap.mcs.utils.AppPackageUtil;
import com.heytap.mcs.utils.DebugLog;
import com.heytap.mcs.utils.ExceptionHandler;
import com.heytap.mcs.utils.MessageCanceller;
import com.heytap.mcs.utils.NetworkUtil;
import com.heytap.mcs.utils.PackageUtil;
import com.heytap.mcs.utils.ServiceController;
import com.heytap.mcs.utils.StartupCheck;
import com.heytap.mcs.utils.SyncManager;
import com.heytap.mcs.utils.TaskExecutor;
import com.heytap.mcs.utils.TimeUtil;

import java.util.List;

public class McsApplication extends Application {
    private static final int unusedInt = 24;
    /**
     * Assigned in onCreate in every process, before the main-process check, so getAppContext
     * returns null only until onCreate has run.
     */
    private static Context appContext = null;

    /**
     * Volatile so a flag set on one thread is seen on others; each flag is set only on the last
     * line of its method, so a run that throws earlier leaves it false and a later call repeats
     * the work.
     */
    private static volatile boolean started = false;
    private static volatile boolean pushStarted = false;

    /**
     * One receiver instance, registered twice in registerMcsReceiver under two different filters.
     */
    private final BroadcastReceiver mcsReceiver = new McsReceiver();

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex must be installed here, before onCreate, so classes from secondary dex files
        // can be loaded by the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        // Only the main process initializes MCS.
        if (getPackageName().equals(getCurrentProcessName(getApplicationContext()))) {
            Logger.info("McsApplication", ("MCS- start main process..." + Process.myPid()));
            createForegroundChannel();

            // The gate runs inside the task given to executeOnStartup, and any exception is logged
            // there rather than thrown back into onCreate.
            TaskExecutor.executeOnStartup(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When neither check holds, only requestPass is called and initMcs is not
                        // reached from this task; initMcs is public, so another caller can run it
                        // later.
                        if (StartupCheck.isPassed(getApplicationContext()) || AppPackageUtil.isExempt()) {
                            initMcs();
                        } else {
                            StartupCheck.requestPass(getApplicationContext());
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        } else {
            Logger.info("McsApplication", "MCS- start other process..." + Process.myPid());
        }
    }

    /**
     * Guarded by started, so repeat calls return at once; the debug state and error handlers are
     * set up synchronously before the background task and core init, and push starts only when
     * CrashGuard reports enabled.
     */
    public void initMcs() {
        if (started)
            return;

        initAppState();
        setupErrorHandler(getApplicationContext());

        // Environment, sync, network, config, debug log and state setup run in this task; nothing
        // below waits for it, so core init may run before these finish.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppEnv.init(getApplicationContext());
                SyncManager.getInstance().init(getApplicationContext());
                NetworkUtil.init();
                ConfigManager.init();

                DebugLog.init();
                com.heytap.mcs.state.StateManager.getInstance().init();
                // Read-modify-write of the launch counter: a stored 3 becomes 4 on this run.
                PreferenceHandler.setInt(appContext, "startup_count",
                        PreferenceHandler.getInt(appContext, "startup_count") + 1);
            }
        });

        // Core and canceller init run on the calling thread right after the task above is handed
        // off.
        McsCore.getInstance().init(getApplicationContext());
        MessageCanceller.getInstance().init(getApplicationContext());
        setResetTimeIfNeeded();

        // The crash strategy may keep the push service disabled.
        if (CrashGuard.isEnabled(this)) {
            startPushService();
        } else {
            Logger.error("McsApplication", "MCS is DISABLED by Crash Strategy !");
        }

        started = true;
    }

    private void initAppState() {
        DebugLog.attach(getApplicationContext());
        DebugLog.setFlag(0);
    }

    public static boolean isStarted() {
        return started;
    }

    /**
     * A stored reset time of 0 means none has been saved yet, so the current time is written; any
     * nonzero value is kept as is. The logged time comes from a second clock read and can differ
     * slightly from the saved one.
     */
    private void setResetTimeIfNeeded() {
        long resetTime = PreferenceHandler.getResetTime(this);
        if (resetTime == 0) {
            PreferenceHandler.setResetTime(this, System.currentTimeMillis());
            Logger.info("com.heytap.mcs---", "setResetTime:" + System.currentTimeMillis());
        } else {
            Logger.info("com.heytap.mcs---", "skip setResetTime:" + resetTime);
        }
    }

    /**
     * Guarded by pushStarted; the debug listener is installed first so requests arriving once the
     * core starts can be answered.
     */
    public void startPushService() {
        if (pushStarted)
            return;

        // Debug log requests are forwarded only while debug is enabled; otherwise the request is
        // dropped.
        DebugLog.setListener(new DebugLog.Listener() {
            @Override
            public void onRequest(int txtType) {
                if (DebugLog.isDebugEnabled())
                    sendDebugLog(txtType);
            }
        });

        McsCore.getInstance().start(getApplicationContext());
        registerReceivers();
        // Schedules the delayed alarm that later starts McsService with the default message type.
        startPushAlarm(getApplicationContext());

        NearMeStatistics.onDebug(DebugLog.isDebugEnabled());
        setStatisticAlarm();
        AbConfig.update(getApplicationContext());

        initMonitor();
        pushStarted = true;
    }

    private void initMonitor() {
        ServiceController.getInstance().start(appContext);
    }

    /**
     * Notification channels exist only from API 26, so older devices skip this; IMPORTANCE_NONE
     * keeps the channel silent.
     */
    private void createForegroundChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("FOREGROUND_SERVICE",
                    getString(R.string.foreground_service_channel_name), NotificationManager.IMPORTANCE_NONE);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }
    }

    private void setStatisticAlarm() {
        // Repeats once a day: 24 × 60 × 60 × 1000 = 86,400,000 ms, delivering MSG_STATISTICS to
        // McsService.
        AlarmScheduler.scheduleRepeating(this, McsService.ACTION, McsService.MSG_STATISTICS, getPackageName(), 265, 24L * 60 * 60 * 1000);
        DebugLog.record("client", "push service set statistic alarm");
    }

    /**
     * Type 1 sends the short log, type 2 the detailed log, and any other type sends a null "log"
     * extra; the intent is made explicit by setting the target package.
     */
    private void sendDebugLog(int txtType) {
        final String pkg = "com.coloros.mcs.tool";
        PackageUtil.prepare(getPackageName(), pkg);

        Intent intent = new Intent();
        intent.setAction(pkg + ".action.debug");
        intent.setPackage(pkg);
        intent.putExtra("type", txtType);

        String log = null;
        if (1 == txtType) {
            log = DebugLog.getLog();
        } else if (2 == txtType) {
            log = DebugLog.getDetailLog();
        }

        intent.putExtra("log", log);

        try {
            startService(intent);
        } catch (Exception e) {
        }
    }

    private void setupErrorHandler(Context context) {
        try {
            Logger.debug("set onErrorHandle");
            // Both handlers are installed inside one try, so if CrashGuard's install throws,
            // ExceptionHandler.install is skipped and only the error is logged.
            new CrashGuard(context).install();
            ExceptionHandler.install(this);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * AbConfig is initialized between the MCS and SIM receiver registrations, and the SIM
     * registration is the only one here without its own try.
     */
    private void registerReceivers() {
        registerApkAddReceiver();
        registerMcsReceiver();
        initAbConfig();
        registerSimStateReceiver();
    }

    private void registerSimStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        registerReceiver(new SimStateReceive(), filter);
    }

    private void registerApkAddReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            // Package broadcasts carry a package: data URI, so the filter needs this scheme to
            // match them.
            filter.addDataScheme("package");
            registerReceiver(new ApkAddReceiver(), filter);
        } catch (Exception e) {
        }
    }

    /**
     * Two filters are needed: the first matches actions that carry no data, while the second
     * declares the package scheme, which a data-less intent would not match.
     */
    private void registerMcsReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.oplus.engineermode.EngineerModeMain");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.ACTION_SHUTDOWN");
            registerReceiver(mcsReceiver, filter);

            filter = new IntentFilter();
            filter.addAction("android.intent.action.MY_PACKAGE_REPLACED");
            filter.addAction("android.intent.action.PACKAGE_REPLACED");
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            filter.addDataScheme("package");
            registerReceiver(mcsReceiver, filter);
        } catch (Exception e) {
        }
    }

    private void initAbConfig() {
        AbConfig.init(this);
    }

    private void startPushAlarm(Context context) {
        // Base delay is a randomized value built from 5 minutes (300,000 ms); a nonzero debug mode
        // or enter type 2 switches to one built from 5 seconds. The log shows whole seconds, so
        // 287,500 ms prints as 287s.
        long after = (long) TimeUtil.randomize(5.0F * 60L * 1000L);

        // Start sooner when debugging.
        if (DebugLog.getDebugMode() != 0 || 2 == DebugLog.getEnterType()) {
            after = (long) TimeUtil.randomize(5.0F * 1000L);
        }

        AlarmScheduler.schedule(context, McsService.ACTION, McsService.DEFAULT_MESSAGE_TYPE, context.getPackageName(), 256, after);
        DebugLog.record("client", "The app will start push service after (" + after / 1000 + "s)...");
    }

    /**
     * Returns the name of the running process whose pid matches this one, or null when the
     * activity service, its process list or a match is missing; onCreate then compares the package
     * name with null, which is false, and takes the non-main branch.
     */
    private String getCurrentProcessName(Context context) {
        int pid = Process.myPid();
        String processName = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                Logger.debug("processName:" + processName);
                break;
            }
        }
        return processName;
    }
}
