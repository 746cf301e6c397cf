/*
 * Service that does the push client's background work in response to alarm intents. onCreate hands
 * initServices to TaskExecutor, which registers four settings observers, starts push when
 * PushChecker allows it, reports the outcome and initializes TaldalorManager. onStartCommand runs
 * its work in an executor task: it checks CrashGuard, holds a wake lock, dispatches on the integer
 * "message" extra to McsCore or other singletons, then releases the lock. onDestroy unregisters
 * the observers that initServices stored, and dump lets a "flag <n>" argument pair set the core
 * flag.
 */
package com.heytap.mcs;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.heytap.mcs.config.ConfigManager;
import com.heytap.mcs.core.McsCore;
import com.heytap.mcs.core.check.PushChecker;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.longconnector.core.LongConnection;
import com.heytap.mcs.receiver.MobileDataObserver;
import com.heytap.mcs.receiver.SettingsObserver;
import com.heytap.mcs.statistics.storage.PreferenceHandler;
import com.heytap.mcs.utils.DebugLog;
import com.heytap.mcs.utils.StatReporter;
import com.heytap.mcs.utils.SyncManager;
import com.heytap.mcs.utils.TaskExecutor;
import com.heytap.mcs.utils.WakeLockHelper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

public class McsService extends Service {
    /**
     * Action used by the alarms that McsApplication schedules to reach this service.
     */
    public static final String ACTION = "com.heytap.mcs.action";
    /**
     * Also the fallback when an intent has no "message" extra; it has no case in onStartCommand's
     * switch and falls to default.
     */
    public static final int DEFAULT_MESSAGE_TYPE = 4096;
    public static final int MSG_CONNECTION_CHECK = 4097;
    public static final int MSG_SYNC_STATUS = 4099;
    public static final int MSG_SET_CONNECTION_ENABLED = 4100;
    public static final int MSG_HEARTBEAT = 4101;
    public static final int MSG_RECONNECT = 4102;
    public static final int MSG_SET_FLAG = 4103;
    public static final int MSG_SEND_CONTENT = 4104;
    public static final int MSG_STATISTICS = 4107;
    public static final int MSG_UNUSED_4108 = 4108;
    public static final int MSG_FEEDBACK = 4111;
    public static final int MSG_RESET = 4112;

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;

    private static final String FLAG_KEY = "flag";
    private static final String TAG = "Debug_" + McsService.class.getSimpleName();

    /**
     * Volatile because initServices writes these inside an executor task while onDestroy reads and
     * clears them; any observer still null at destroy time is skipped.
     */
    private volatile SettingsObserver mCtaObserver;
    private volatile SettingsObserver mProvisionedObserver;
    private volatile MobileDataObserver mMobileDataObserver;
    private volatile MobileDataObserver mPrimarySlotObserver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients can only start the service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        TaskExecutor.executeOnCreate(new Runnable() {
            @Override
            public void run() {
                initServices();
            }
        });
    }

    private void initServices() {
        ConfigManager.init();

        ContentResolver resolver = getContentResolver();
        if (resolver != null) {
            // Each observer gets a main-looper Handler, so its change callbacks arrive on the main
            // thread; passing false watches only the exact settings URI, not its descendants.
            mCtaObserver = new SettingsObserver(new Handler(Looper.getMainLooper()), getApplicationContext());
            resolver.registerContentObserver(Settings.System.getUriFor("oppo_cta_update_service"),
                    false, mCtaObserver);

            mProvisionedObserver = new SettingsObserver(new Handler(Looper.getMainLooper()), getApplicationContext());
            resolver.registerContentObserver(Settings.System.getUriFor("device_provisioned"),
                    false, mProvisionedObserver);

            mMobileDataObserver = new MobileDataObserver(new Handler(Looper.getMainLooper()));
            resolver.registerContentObserver(Settings.Global.getUriFor("mobile_data"),
                    false, mMobileDataObserver);

            mPrimarySlotObserver = new MobileDataObserver(new Handler(Looper.getMainLooper()));
            resolver.registerContentObserver(Settings.Global.getUriFor("oppo_multi_sim_network_primary_slot"),
                    false, mPrimarySlotObserver);
        }

        DebugLog.record("client", "The app will init...");
        // The result is reported as "success" or "fail". TaldalorManager is initialized in both
        // cases.
        if (PushChecker.canStart(getApplicationContext())) {
            // PushChecker decides whether push starts at all; this stat report is the only other
            // effect that differs between the two branches.
            DebugLog.record("client", "The app will start push service...");
            McsCore.getInstance().startPush();

            StatReporter.report(getApplicationContext(), "success");
        } else {
            StatReporter.report(getApplicationContext(), "fail");
        }

        com.heytap.mcs.taldalor.TaldalorManager.init(getApplicationContext());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // All work runs in the executor task, so this method returns the superclass's default
        // restart mode at once, before the message is handled.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug("onStartCommand-intent:" + intent);

                // This returns before the wake lock is acquired, so no release is needed on this
                // path.
                if (!CrashGuard.isEnabled(getApplicationContext())) {
                    return;
                }

                WakeLockHelper.acquire(getApplicationContext());

                // A null intent, as on a restart with no pending intent, still needs the lock
                // released before returning.
                if (intent == null) {
                    WakeLockHelper.release();
                    return;
                }
                // For example, an alarm intent carrying message 4102 takes the reconnect branch.
                int type = intent.getIntExtra("message", DEFAULT_MESSAGE_TYPE);

                Logger.debug("onStartCommand-type:" + type);

                switch (type) {
                    case MSG_CONNECTION_CHECK:
                        LongConnection connection = McsCore.getInstance().getConnection();
                        if (connection != null) {
                            connection.check();
                        }
                        break;

                    case MSG_SET_CONNECTION_ENABLED:
                        com.heytap.mcs.state.StateManager.getInstance().update(false);
                        break;

                    case MSG_HEARTBEAT:
                        Logger.info(TAG, "onStartCommand() will call heartBeat request");
                        McsCore.getInstance().heartbeat();
                        // Adds one to the stored connect_failed_count each time a heartbeat intent
                        // is handled.
                        PreferenceHandler.setInt(McsService.this, "connect_failed_count",
                                PreferenceHandler.getInt(McsService.this, "connect_failed_count") + 1);
                        break;

                    case MSG_RECONNECT:
                        McsCore.getInstance().reconnect();
                        break;

                    case MSG_SET_FLAG:
                        // A missing flag extra gives 0.
                        int flag = intent.getIntExtra(FLAG_KEY, 0);
                        McsCore.getInstance().setFlag(flag);
                        break;

                    case MSG_SEND_CONTENT:
                        // The send type defaults to DEFAULT_MESSAGE_TYPE, and content is null when
                        // the intent has no "content" extra.
                        int msgType = intent.getIntExtra("type", DEFAULT_MESSAGE_TYPE);
                        String content = intent.getStringExtra("content");
                        McsCore.getInstance().send(msgType, content);
                        break;

                    case MSG_SYNC_STATUS:
                        McsCore.getInstance().syncStatus();
                        break;

                    case MSG_STATISTICS:
                        McsCore.getInstance().reportStatistics();
                        break;

                    case MSG_FEEDBACK:
                        com.heytap.mcs.feedback.FeedbackManager.getInstance().handle(getApplicationContext());
                        break;

                    case MSG_RESET:
                        SyncManager.getInstance().sync();
                        break;

                    // Any other value, including DEFAULT_MESSAGE_TYPE and MSG_UNUSED_4108, does
                    // nothing before the lock is released.
                    default:
                        break;
                }

                WakeLockHelper.release();
            }
        });

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each stored observer is unregistered and then cleared, so a second pass would skip it.
        ContentResolver resolver = getContentResolver();
        if (resolver != null) {
            if (mCtaObserver != null) {
                resolver.unregisterContentObserver(mCtaObserver);
                mCtaObserver = null;
            }
            if (mProvisionedObserver != null) {
                resolver.unregisterContentObserver(mProvisionedObserver);
                mProvisionedObserver = null;
            }
            if (mMobileDataObserver != null) {
                resolver.unregisterContentObserver(mMobileDataObserver);
                mMobileDataObserver = null;
            }
            if (mPrimarySlotObserver != null) {
                resolver.unregisterContentObserver(mPrimarySlotObserver);
                mPrimarySlotObserver = null;
            }
        }

        Logger.info("--android mcs service destroy!!!");
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        Logger.debug("dump McsService info------" + Arrays.asList(args));

        // At least two arguments are needed, the key and the value; "flag 3" sets flag 3, and a
        // lone "flag" is ignored.
        if (args.length > 1) {
            String type = args[0];
            int flag = -1;

            // The hash case is followed by an equals check, so only the exact FLAG_KEY string
            // selects case 0; any other key leaves flag at -1.
            switch (type.hashCode()) {
                case 3145580:
                    if (type.equals(FLAG_KEY)) {
                        flag = 0;
                    }
                    break;
                default:
                    break;
            }

            switch (flag) {
                case 0:
                    try {
                        // A value that is not an integer throws NumberFormatException, which is
                        // caught, so the flag stays unchanged.
                        McsCore.getInstance().setFlag(Integer.parseInt(args[1]));
                    } catch (NumberFormatException e) {
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
