/*
 * Runs a background service that takes requests from client apps, either as start intents or as
 * Bundles sent over a bound interface, and hands each one to one shared queued executor. Binder
 * calls are accepted only when the named package's uid equals the caller's uid, and they are
 * marked as SDK calls. Start intents are not marked that way. Each request is gated on startup,
 * crash state, rate limit and whether the caller's process is running. Type 12291 is reported as
 * statistics, type 12312 updates a message's state, and other types become a CommandMessage for
 * the task dispatcher. Rate-limit and credential failures are broadcast back to the app.
 */
package com.heytap.mcs.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.platform.compat.notification.NotificationChannelHelper;
import com.platform.compat.notification.NotificationManagerHelper;
import com.heytap.mcs.CrashGuard;
import com.heytap.mcs.McsApplication;
import com.heytap.mcs.R;
import com.heytap.mcs.core.McsCore;
import com.heytap.mcs.cipher.CryptoUtil;
import com.heytap.mcs.ratelimit.RateLimiter;
import com.heytap.mcs.provider.AppInfoProvider;
import com.heytap.mcs.model.AppInfoModel;
import com.heytap.mcs.model.CommandMessage;
import com.heytap.mcs.model.DataMessage;
import com.heytap.mcs.model.StatMessage;
import com.heytap.mcs.task.TaskDispatcher;
import com.heytap.mcs.utils.AppPackageUtil;
import com.heytap.mcs.utils.DebugLog;
import com.heytap.mcs.utils.Logger;
import com.heytap.mcs.utils.PackageUtil;
import com.heytap.mcs.utils.StatReporter;
import com.heytap.mcs.utils.TaskExecutor;
import com.dratefen.aidl.IMcsSdkService;
import com.nearme.push.model.AppMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sdk service to receive all the intents from the sdk
 */
public class McsSdkService extends IntentService {

    private static final String TAG = McsSdkService.class.getSimpleName();
    /**
     * Commands listed here are dropped when the request came in as a start intent rather than
     * through the binder; the check is a linear scan, so adding codes only means adding entries.
     */
    private static final int[] SKIPPABLE_COMMANDS = {
            12313
    };
    /**
     * Action of the error broadcast built in sendErrorToClient, addressed to the calling app's
     * package.
     */
    public static final String ACTION_RECEIVE_MCS_MESSAGE = "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE";
    public static final String ACTION_RECEIVE_SDK_MESSAGE = "com.dratefen.action.RECEIVE_SDK_MESSAGE";
    private static final String KEY_TYPE = "type";
    private static final String KEY_EVENT_ID = "eventID";
    private static final String KEY_COUNT = "count";
    private static final String KEY_LIST = "list";

    private final Object lock = new Object();

    public McsSdkService() {
        super(TAG);
    }

    public McsSdkService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started from onCreate so the foreground notification is shown as soon as the service
        // exists, before any intent is handled.
        startForegroundNotification();
    }

    private void startForegroundNotification(){
        // Notification channels and the two-argument Notification.Builder exist only from API 26,
        // so older devices skip foreground setup entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "FOREGROUND_SERVICE";
        if (notificationManager != null) {
            NotificationChannel foregroundNC = notificationManager.getNotificationChannel(channelId);
            // The channel is created only once; later starts reuse the stored channel, whose
            // settings may have been changed since.
            if (foregroundNC == null) {
                foregroundNC = new NotificationChannel(channelId,
                        getString(R.string.foreground_service_channel_name), NotificationManager.IMPORTANCE_NONE);
                notificationManager.createNotificationChannel(foregroundNC);
            }
            // Bit 4 of the channel visibility is read through the compat helper; the channel is
            // rewritten when that bit is clear or when the channel is disabled.
            boolean isDenyForegroundChannelEffect = (NotificationChannelHelper.getVisibility(foregroundNC) & 4) != 0;
            boolean isDenyForegroundChannel = !NotificationChannelHelper.isEnabled(foregroundNC);
            if (!isDenyForegroundChannelEffect || isDenyForegroundChannel) {
                NotificationChannelHelper.setLight(foregroundNC, -1);
                NotificationChannelHelper.setVisibility(foregroundNC, 4);
                NotificationChannelHelper.setEnabled(foregroundNC, true);
                // The importance update needs this service's own package and uid, because the
                // helper applies the edited channel to that package.
                int uid = AppPackageUtil.getUid(this.getApplicationContext(), this.getPackageName());
                NotificationManagerHelper.setImportance(this.getPackageName(), uid, foregroundNC);
            }
        }
        // If the notification manager was null, no channel is made, but the notification is still
        // built against the channel id and startForeground is still called with id 100.
        Notification notification = new Notification.Builder(this, channelId).build();
        startForeground(100, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but all binders call into the same service instance and its
        // queued executor.
        return new SdkBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The intent is queued on TaskExecutor instead of being handled on the IntentService
            // worker thread, so onHandleIntent returns at once; sdkcall is false because start
            // intents carry no uid check.
            dispatchIntentAsync(intent, false);
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * 添加外部传递进来的intent并处理
     */
    private void dispatchIntentAsync(final Intent intent, final boolean sdkcall) {
        // Both entry points pass through here, so requests from intents and from the binder share
        // one queue and are handled in the order they were queued.
        TaskExecutor.executeQueued(new Runnable() {
            @Override
            public void run() {
                handleIntent(intent, sdkcall);
            }
        });
    }

    /**
     * 处理外部传递进来的intent
     */
    private void handleIntent(Intent intent, boolean sdkcall) {
        // Requests that arrive before the application reports started are dropped silently, with
        // no error broadcast.
        if (!McsApplication.isStarted()) {
            return;
        }
        if (!CrashGuard.isAvailable(this)) {
            Logger.error("McsSdkService-MCS is not in use due to crash many times !");
            return;
        }
        // A missing type defaults to 12288; checkCommandParams uses the same default and rejects
        // anything lower.
        int type = intent.getIntExtra(KEY_TYPE, 12288);
        String appPackage = intent.getStringExtra("appPackage");
        List<String> payloadList = intent.getStringArrayListExtra(KEY_LIST);
        // Rate limiting runs before the package checks, so a flood is answered with an error even
        // for apps that are not running. For example, type 12290 maps to code -2.
        if (RateLimiter.getInstance().isTooFrequent(appPackage, type)) {
            sendErrorToClient(this, intent, mapErrorCode(type), getString(R.string.api_call_too_frequently));
            return;
        }
        // A batched statistics request returns early only when count is at least 1 and the list
        // exists. Otherwise, for example with count 0, it falls through to the single-message
        // statistics path below.
        if (type == 12291 && intent.hasExtra(KEY_COUNT)) {
            int count = intent.getIntExtra(KEY_COUNT, 0);
            Logger.debug(TAG + "-statisticMessage-list , count = " + count);
            // The count only sizes the ArrayList; the loop walks the whole payload list whatever
            // its length, and items that fail to parse are skipped.
            if (count >= 1 && payloadList != null) {
                ArrayList<StatMessage> statList = new ArrayList<>(count);
                for (String item : payloadList) {
                    StatMessage statMessage = StatMessage.parse(item);
                    if (statMessage != null) {
                        String taskID = statMessage.getTaskID();
                        // When the task id is empty, the message id is used for the lookup that
                        // attaches statistics extras.
                        if (TextUtils.isEmpty(taskID)) {
                            taskID = statMessage.getMessageID();
                        }
                        AppInfoModel appInfo = AppInfoProvider.findByTaskId(getApplicationContext(), taskID);
                        if (appInfo != null) {
                            statMessage.setStatisticsExtra(appInfo.getStatisticsExtra());
                        }
                        statList.add(statMessage);
                    }
                }
                // Batched statistics skip the appPackage and running-process checks that later
                // types must pass.
                StatReporter.reportStatMessages(getApplicationContext(), statList);
                return;
            }
        }

        Logger.debug(TAG + "--onHandleIntent- type:" + type + ",appPackage:" + appPackage);

        if (TextUtils.isEmpty(appPackage)) {
            return;
        }
        // Any request other than a batched statistics report needs a live process of the named
        // package.
        if (!isAppRunning(appPackage)) {
            Logger.debug(TAG + "--onHandleIntent-checkAppPackage fail!");
            return;
        }

        if (type == 12291) {
            String eventID = intent.getStringExtra(KEY_EVENT_ID);
            String taskID = intent.getStringExtra("taskID");
            String messageID = intent.getStringExtra("messageID");
            int messageType = intent.getIntExtra("messageType", 4096);
            // messageType defaults to 4096. Only 4098 and 4103 are reported; any other value is
            // ignored without logging.
            if (4098 == messageType) {    //是MCS推送通知消息
                AppMessage message = new AppMessage();
                message.setTaskID(taskID);
                message.setMessageID(PackageUtil.convertMessageId(messageID));
                message.setAppPackage(appPackage);
                AppInfoModel appInfo = AppInfoProvider.findByTaskId(getApplicationContext(), taskID);
                if (appInfo != null) {
                    message.setStatisticsExtra(appInfo.getStatisticsExtra());
                }
                StatReporter.reportAppMessage(getApplicationContext(), message, eventID);
                Logger.debug(TAG + "--statisticAppMessage---eventID:" + eventID + ",message:" + message.toLogString());
            } else if (4103 == messageType) { //是开发者MCS透传消息
                DataMessage message = new DataMessage();
                message.setTaskID(taskID);
                String globalID = intent.getStringExtra("globalID");
                boolean isInternalMessage = false;
                // When no globalID is given, the messageID serves as the global id, and the
                // message is never counted as internal.
                if (TextUtils.isEmpty(globalID)) {
                    message.setGlobalID(messageID);
                } else {
                    // Internal means the global id equals the core's internal global id; the flag
                    // is passed on to the report.
                    isInternalMessage = globalID.equals(McsCore.getInstance().getInternalGlobalId());
                    message.setGlobalID(globalID);
                }
                message.setAppPackage(appPackage);
                AppInfoModel appInfo = AppInfoProvider.findByTaskId(getApplicationContext(), message.getTaskID());
                if (appInfo != null) {
                    message.setStatisticsExtra(appInfo.getStatisticsExtra());
                }
                StatReporter.reportDataMessage(getApplicationContext(), message, eventID, isInternalMessage);
                Logger.debug(TAG + "--statisticSptDataMessage---eventID:" + eventID);
            }
        } else if (type == 12312) {
            String globalID = intent.getStringExtra("messageID");
            // Marks the message, given in the messageID extra, as state 2 for this package; no
            // credential check applies here.
            McsCore.getInstance().getPushManager().updateMessageState(globalID, appPackage, 2, true);
        } else {
            // Every other type must pass the parameter check, which may itself send an error
            // broadcast back.
            if (!checkCommandParams(intent)) {
                return;
            }
            //对于非可信调用，对指定命令直接返回
            int command = intent.getIntExtra("command", type);
            // The command extra overrides the type when present; for a request that came as a
            // start intent, skippable commands end here with no reply.
            if (!sdkcall) {
                for (int item : SKIPPABLE_COMMANDS) {
                    if (command == item) {
                        return;
                    }
                }
            }

            CommandMessage commandMessage = new CommandMessage();
            commandMessage.setAppPackage(appPackage);
            commandMessage.setAppKey(intent.getStringExtra("appKey"));
            commandMessage.setAppSecret(intent.getStringExtra("appSecret"));
            commandMessage.setRegisterID(intent.getStringExtra("registerID"));
            commandMessage.setSdkVersion(intent.getStringExtra("sdkVersion"));
            commandMessage.setParams(intent.getStringExtra("params"));
            commandMessage.setCommand(command);
            Logger.debug("commandMessage=" + commandMessage.toString());
            // A malformed extra JSON is only logged; the command is still dispatched without
            // extras.
            try {
                if (intent.hasExtra("extra")) {
                    String extra = intent.getStringExtra("extra");
                    if (!TextUtils.isEmpty(extra)) {
                        commandMessage.setExtra(new JSONObject(extra));
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG + "-onHandleIntent :" + e.getMessage());
            }
            // Dispatch receives the application context, which outlives this service instance.
            TaskDispatcher.dispatch(getApplicationContext(), commandMessage);
        }
    }

    /**
     * 检查命令参数
     */
    private boolean checkCommandParams(Intent intent) {
        // The type is read again with the same default as handleIntent, so both methods agree when
        // the extra is missing.
        int type = intent.getIntExtra(KEY_TYPE, 12288);
        if (type < 12288) {
            return false;
        }
        // Only types 12289 and 12290 require both appKey and appSecret; if either is missing or
        // empty, code -15 is sent back.
        if ((type == 12289) || (type == 12290)) {
            String appKey = intent.getStringExtra("appKey");
            String appSecret = intent.getStringExtra("appSecret");
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
                sendErrorToClient(this, intent, -15, getString(R.string.apiKey_or_apiSecret_is_null));
                return false;
            }
        }
        return true;
    }

    /**
     * 检查app是否在运行
     */
    private boolean isAppRunning(String appPackageName) {
        // Returns false when the activity manager or its process list is unavailable, so requests
        // are dropped rather than trusted.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
        if (activityManager != null) {
            appProcesses = activityManager.getRunningAppProcesses();
        } else {
            return false;
        }
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches the main process by exact name and secondary processes by the "name:"
            // prefix. For example, package "p" matches "p" and "p:remote", but not "pp".
            if (appProcess.processName.equals(appPackageName) || appProcess.processName.startsWith(appPackageName + ":")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 组装发给客户端的错误信息
     */
    private void sendErrorToClient(Context context, Intent intent, int error, String content) {
        DebugLog.log("errorCode = " + error + " ---- content : " + content);
        String appPackageName = intent.getStringExtra("appPackage");
        // Whether the app supports 64-bit is passed to every encryption call, so the app can read
        // the values in its matching format.
        boolean support64bit = AppPackageUtil.isSupport64Bit(context, appPackageName);
        Intent message = new Intent();
        try {
            message.setAction(ACTION_RECEIVE_MCS_MESSAGE);
            message.setPackage(appPackageName);
            // Every extra, including the type 4105 and the command 12287, is sent as an encrypted
            // string rather than a raw int.
            message.putExtra(KEY_TYPE, CryptoUtil.sdkEncrypt("4105", support64bit));
            message.putExtra("command", CryptoUtil.sdkEncrypt("12287", support64bit));
            message.putExtra("appPackage", CryptoUtil.sdkEncrypt(appPackageName, support64bit));
            message.putExtra("code", CryptoUtil.sdkEncrypt(error + "", support64bit));
            message.putExtra("content", CryptoUtil.sdkEncrypt(content, support64bit));
            message.putExtra("appKey", CryptoUtil.sdkEncrypt(intent.getStringExtra("appKey"), support64bit));
            message.putExtra("appSecret", CryptoUtil.sdkEncrypt(intent.getStringExtra("appSecret"), support64bit));
            // Any failure while building or sending is only logged at debug level; the caller gets
            // no error back.
            context.sendBroadcast(message);
        } catch (Exception e) {
            Logger.debug("startErrorToClient :" + e.toString());
        }
    }

    /**
     * 根据请求类型返回调用过于频繁时的错误码
     */
    private int mapErrorCode(int type) {
        // Maps a request type to the error code sent when the call is rate limited.
        switch (type) {
            case 12289:
                return -1;

            case 12290:
                return -2;

            case 12291:
                return -14;

            case 12298:
                return -11;

            case 12299:
                return -3;

            case 12300:
                return -4;

            case 12306:
                return -10;

            case 12307:
                return -6;

            case 12308:
                return -7;

            case 12309:
                return -5;

            case 12310:
                return -8;

            case 12311:
                return -9;

            case 12312:
                return -13;

            case 12313:
                return -12;

            // Types not listed yield code 0.
            default:
                return 0;
        }
    }

    private class SdkBinder extends IMcsSdkService.Stub {

        @Override
        public void process(Bundle extras) {
            try {
                PackageManager pm = getPackageManager();
                // The uid of the process making this binder call, which is compared with the uid
                // registered for the package the caller names.
                int packageUid = getCallingUid();
                String packageName = extras.getString("appPackage");
                // An unknown package leaves appUid at 0, so the call is accepted only if the
                // caller's uid is also 0.
                int appUid = 0;
                try {
                    appUid = pm.getPackageUid(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // Ignore.
                }

                // On a match, the Bundle is copied into a new Intent and queued with sdkcall true,
                // so skippable commands are not dropped.
                if (appUid == packageUid) {
                    Intent intent = new Intent();
                    intent.putExtras(extras);
                    dispatchIntentAsync(intent, true);
                } else {
                    // A mismatch is only logged; the caller receives no error, since process
                    // returns void.
                    Logger.logWithTag("mcs", TAG + "--process- package " + packageName + " " +
                            appUid + " does not match the calling uid " + packageUid);
                }
            } catch (Exception e) {
                Logger.printException(e);
            }

        }
    }
}
