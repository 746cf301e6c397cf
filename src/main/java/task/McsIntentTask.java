/*
 * Turns a service Intent into a CommandMessage, hands it to the message dispatcher, then may start
 * McsService to initialize the main process. The command comes from the command extra, then the
 * type extra, then 12288, and an optional extra string is parsed as JSON. Main-process init waits
 * until setup is complete and the network is connected, rescheduling an alarm in each case. It is
 * also throttled to one start per five minutes through the static lastInitTime shared by all
 * instances.
 */
package task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.McsLog;
import app.push.dispatch3.MessageDispatcher;
import com.heytap.mcs.init.reveal.InitRevealStrategyManager;
import com.heytap.mcs.taldalor.model.message.CommandMessage;
import com.heytap.mcs.service.McsService;
import app.network2.NetworkUtil;
import push.command.RegisterIdProcessor;
import push.task2.PushRunnable;
import setup.observer.SetupStateObserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理服务串行化处理任务逻辑
 */
public class McsIntentTask implements PushRunnable {

    public static final String TAG = "d";
    public static final String EXTRA_TYPE = "type";
    public final Intent intent;
    public static final long INTERCEPT_INTERVAL_MS = 5 * 60 * 1000;
    /**
     * Shared by all tasks; -1 lets the first check pass, because the elapsed time is then far
     * above five minutes.
     */
    public volatile static long lastInitTime = -1L;
    public final Context context;

    public McsIntentTask(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
    }

    public static void startMainProcessInit(Context context, CommandMessage commandMessage) {
        // A null context ends the call without rescheduling and without touching the throttle
        // window.
        if (context == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "startMcsInitialMainProcess: context is null");
            }
            return;
        }

        // Check if device is provisioned
        if (!SetupStateObserver.isSetupComplete(context)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "startMcsInitialMainProcess: device not provisioned, schedule next alarm");
            }
            // Incomplete setup and a missing network reschedule with different arguments, 2 and 1,
            // and neither touches the throttle window.
            InitRevealStrategyManager.getInstance()
                .scheduleNextAlarm(2);
            return;
        }

        // Check if network is connected
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "startMcsInitialMainProcess: network not connected, skip");
            }
            InitRevealStrategyManager.getInstance()
                .scheduleNextAlarm(1);
            return;
        }

        // Check if it's within the interceptor time window
        long timeSinceLastInit = System.currentTimeMillis() - lastInitTime;
        if (timeSinceLastInit < INTERCEPT_INTERVAL_MS) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "startMcsInitialMainProcess: time since last init=" + (timeSinceLastInit / 1000) + "s, less than interceptor time, skip");
            }
            return;
        }

        // Update last init time
        lastInitTime = System.currentTimeMillis();

        // Determine init message type
        Intent intent = new Intent();
        intent.setClass(context,McsService.class);
        int command = commandMessage.getCommand();
        String appPackageName = commandMessage.getPackageName();
        // resetIfInstalled is called only for command 12289; message 4120 is used only when it
        // also returns true, and every other case sends 4115.
        if (12289 == command
            && RegisterIdProcessor.resetIfInstalled(context, appPackageName)) {
            // COMMAND_REGISTER and preferSetReset, use
            // MCS_TYPE_INIT_MAIN_PROCESS
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "startMcsInitialMainProcess: COMMAND_REGISTER and preferSetReset, use MCS_TYPE_INIT_MAIN_PROCESS");
            }
            intent.putExtra("message", 4120);

        }else {
            // Otherwise use MCS_TYPE_INIT_MAIN_PROCESSOR_WHEN_APP_REGISTER_FIND_MAIN_PROCESSOR_NOT_PREPARED
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "startMcsInitialMainProcess: use MCS_TYPE_INIT_MAIN_PROCESSOR_WHEN_APP_REGISTER_FIND_MAIN_PROCESSOR_NOT_PREPARED");
            }
            intent.putExtra("message",  4115);
        }
        // Start McsService
        context.startService(intent);
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "startMcsInitialMainProcess: started McsService with message type=" + intent.getIntExtra("message", -1));
        }
    }

    public final void dealTask(Intent intent) {
        if (intent == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "dealTask: intent is null");
            }
            return;
        }
        // A missing command extra falls back to the type extra, and if both are missing the
        // command is 12288.
        int command = intent.getIntExtra("command",
            intent.getIntExtra(EXTRA_TYPE, 12288));
        String appPackageName = intent.getStringExtra("appPackage");

        CommandMessage commandMessage = new CommandMessage();
        commandMessage.packageName = appPackageName;
        commandMessage.command = command;
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "dealTask: commandMessage=" + commandMessage.toString());
        }

        // A malformed extra string is logged and leaves extra unset; dispatch still goes ahead.
        try {
            if (intent.hasExtra("extra")) {
                String temp = intent.getStringExtra("extra");
                if (!TextUtils.isEmpty(temp)) {
                    JSONObject jsonObject = new JSONObject(temp);
                    commandMessage.extra = jsonObject;
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "dealTask: parsed extra JSON successfully");
                    }
                } else {
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "dealTask: extra string is empty");
                    }
                }
            } else {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "dealTask: intent has no extra");
                }
            }
        } catch (JSONException e) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "dealTask: JSONException=" + e.getMessage());
            }
            McsLog.errorWithLineTag("McsSdkService-onHandleIntent :" + e.getMessage());
        }
        // The dispatcher check and reply run first, then the throttled init attempt, both on the
        // calling thread.
        MessageDispatcher.getInstance(context.getApplicationContext()).checkPreparedAndReply(commandMessage);
        startMainProcessInit(context, commandMessage);
    }


    @Override
    public void run() {
        dealTask(intent);
    }
}
