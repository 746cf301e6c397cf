/*
 * Receives requests from client apps, either as intents delivered to this IntentService or as
 * bundles passed through the binder, and runs each one through handleIntent on TaskExecutor.
 * Requests that arrive before McsApplication reports initialization are wrapped in an IntentTask
 * and queued on ServiceDispatcher, and requests are dropped with a warning when CrashGuard.check
 * fails. handleIntent first asks AppMonitor whether the package and type pair is refused, and if
 * so broadcasts an encrypted error back to the caller through sendErrorToClient. Otherwise it
 * routes on the "type" extra: to message statistics, to a publish or ack on the push client, or to
 * a CommandTask queued on SdkDispatcher or ServiceDispatcher. The boolean passed along with the
 * intent is true for binder calls and false for onHandleIntent deliveries, and only the latter are
 * checked against FILTERED_COMMANDS.
 */
package com.heytap.mcs.appservice;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.heytap.mcs.CrashGuard;
import com.heytap.mcs.R;
import com.heytap.mcs.api.apkinfo.AppInfoUtil;
import com.heytap.mcs.appservice.appmonitor.AppMonitor;
import com.heytap.mcs.appservice.command.CommandHandler;
import com.heytap.mcs.McsApplication;
import com.heytap.mcs.base.executors.TaskExecutor;
import com.heytap.mcs.base.task.BaseTask;
import com.heytap.mcs.cipher.CryptoUtil;
import com.heytap.mcs.client.ClientManager;
import com.heytap.mcs.log.ClientLog;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.message.processer.notificationmessage.NotificationAllowanceManager;
import com.heytap.mcs.model.message.BaseMessage;
import com.heytap.mcs.model.message.CommandMessage;
import com.heytap.mcs.model.message.DataMessage;
import com.heytap.mcs.model.message.MessageRecord;
import com.heytap.mcs.model.message.PushTaskMessage;
import com.heytap.mcs.pushchannel.longconnector.core.PushClient;
import com.heytap.mcs.statistics.util.StatisticUtil;
import com.heytap.mcs.storage.database.DatabaseHelper;
import com.heytap.mcs.utils.AppUtils;
import com.heytap.mcs.utils.DeviceUtil;
import com.dratefen.aidl.IMcsSdkService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.IntentTask;

/**
 * Request intents carry an int "type" extra that defaults to 12288 when absent, and most string
 * extras are read by fixed key names such as "appPackage", "appKey" and "messageID".
 */
public class McsSdkService extends IntentService {

    public static final String ACTION_RECEIVE_SDK_MESSAGE = "com.dratefen.action.RECEIVE_SDK_MESSAGE";
    public static final String ACTION_RECEIVE_MCS_MESSAGE = "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE";
    private static final String TYPE_KEY = "type";
    private static final String EVENT_ID_KEY = "eventID";
    private static final String COUNT_KEY = "count";
    private static final String LIST_KEY = "list";
    private static final String TAG = McsSdkService.class.getSimpleName();

    /**
     * Commands dropped by handleIntent when the request came through onHandleIntent (isValid
     * false); binder requests skip this check.
     */
    private static final int[] FILTERED_COMMANDS = {12313};

    /**
     * Set after the first intent that passes the initialization and crash checks, so the
     * importance check below runs once per service instance; onHandleIntent calls arrive one at a
     * time on the IntentService worker thread.
     */
    private boolean initialized = false;

    /**
     * The default constructor names the IntentService worker thread after the class's simple name.
     */
    public McsSdkService() {
        super(TAG);
    }

    public McsSdkService(String name) {
        super(name);
    }

    /**
     * Each bind gets a new McsBinder, while intents started with startService still arrive through
     * onHandleIntent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new McsBinder();
    }

    /**
     * Matches the package's main process or any of its ":"-suffixed processes: "com.example"
     * matches "com.example" and "com.example:push" but not "com.example2". Returns false when the
     * ActivityManager or its process list is null.
     */
    private boolean isProcessRunning(String appPackage) {
        boolean isRunning = false;
        Context context = getApplicationContext();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null != mActivityManager) {
            List list = mActivityManager.getRunningAppProcesses();
            if (list == null) {
                return false;
            }
            for (int i = 0; i < list.size(); i++) {
                ActivityManager.RunningAppProcessInfo result = (ActivityManager.RunningAppProcessInfo) list.get(i);
                if (result.processName.equals(appPackage) || result.processName.startsWith(appPackage + ":")) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    /**
     * Types below 12288 are refused without a reply. Types 12289 and 12290 also need both appKey
     * and appSecret, otherwise error -15 is broadcast to the caller. Every other type passes.
     */
    private boolean isIntentValid(Intent intent) {
        int type = intent.getIntExtra(TYPE_KEY, 12288);
        if (type < 12288) {
            return false;
        }
        if (type == 12289 || type == 12290) {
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
     * Defers an intent that arrived before the application finished initializing; the IntentTask
     * gets the intent and the application context and is run by ServiceDispatcher.
     */
    private void enqueueTask(Intent intent) {
        IntentTask intentTask = new IntentTask(intent, getApplicationContext());
        ServiceDispatcher.getInstance().enqueue(intentTask);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // handleIntent repeats these two checks because the binder path reaches it without passing
        // through here.
        if (!McsApplication.isInitialized()) {
            enqueueTask(intent);
        } else if (!CrashGuard.check(this)) {
            Logger.warn("McsSdkService-MCS is not in use due to crash many times !");
        } else {
            if (!initialized) {
                int importance = AppUtils.getImportance(getApplicationContext());
                Logger.debug(TAG, "getAppInfoImportant importance : " + importance);
                // When AppUtils reports importance 125, the caller's package is registered with
                // AppMonitor under code 20481 before the first dispatch; the result of that check
                // is not used here.
                if (importance == 125 && intent != null) {
                    String appPackage = intent.getStringExtra("appPackage");
                    AppMonitor.getInstance().check(appPackage, 20481);
                }
                Logger.debug(TAG, "startForegroundNoNotification");
                initialized = true;
            }
            // This try covers only handing the work to TaskExecutor; handleIntent itself runs
            // later on the executor thread, outside this catch.
            try {
                dispatchIntent(intent, false);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Wraps one CommandMessage. Each task builds its own CommandHandler and passes it the
     * application context when executed, and it reports "19" as its task type.
     */
    private static class CommandTask extends BaseTask {

        private final Context context;
        private final CommandMessage message;
        private final CommandHandler handler;

        CommandTask(final Context context, final CommandMessage message) {
            this.context = context;
            this.message = message;
            handler = new CommandHandler();
        }

        @Override
        public void execute() {
            handler.handle(context.getApplicationContext(), message);
        }

        @Override
        public String getTaskType() {
            return "19";
        }

    }

    /**
     * Acts only when content and extra are both non-empty JSON and content's "msg_command" parses
     * to 1. Example: content {"msg_command":"1","revoke_msg_type":"x"} with extra
     * {"revoked_message_id":"a,b"} calls revokeNotification with ["a","b"], the record type and
     * "x". A missing msg_command counts as 0 and does nothing, and a non-numeric one is caught as
     * NumberFormatException and logged.
     */
    private void handleRevokeMessage(int type, String content, String extra) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(extra)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject extraJson = new JSONObject(extra);
            String msgCommand = jsonObject.optString("msg_command");
            int command = TextUtils.isEmpty(msgCommand) ? 0 : Integer.parseInt(msgCommand);
            if (command == 1) {
                String ids = extraJson.optString("revoked_message_id");
                String revokeMsgType = jsonObject.optString("revoke_msg_type");
                NotificationAllowanceManager.getInstance().revokeNotification(this, splitIds(ids), type, revokeMsgType);
            }
        } catch (JSONException | NumberFormatException e) {
            Logger.info(e.toString());
        }
    }

    /**
     * Returns an empty list for null or empty input. String.split keeps inner empty entries but
     * drops trailing ones, so "a,,b" gives ["a","","b"] and "a,b," gives ["a","b"].
     */
    private List<String> splitIds(String ids) {
        List<String> idList = new ArrayList<>();
        if (TextUtils.isEmpty(ids)) {
            return idList;
        }
        String[] idArray = ids.split(",");
        if (idArray != null && idArray.length != 0) {
            for (String id : idArray) {
                idList.add(id);
            }
        }
        return idList;
    }

    /**
     * Runs handleIntent on TaskExecutor so the calling IntentService or binder thread returns
     * without waiting; c is the request and d is the binder flag described for handleIntent.
     */
    private void dispatchIntent(final Intent c, final boolean d) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handleIntent(c, d);
            }
        });
    }

    /**
     * isValid is true for binder requests, which lets them bypass FILTERED_COMMANDS. The init and
     * crash checks run again here because the state may have changed since dispatch.
     */
    private void handleIntent(Intent intent, boolean isValid) {
        if (!McsApplication.isInitialized()) {
            enqueueTask(intent);
            return;
        }
        if (!CrashGuard.check(this)) {
            Logger.warn("McsSdkService-MCS is not in use due to crash many times !");
            return;
        }

        int intentType = intent.getIntExtra(TYPE_KEY, 12288);
        String appPackage = intent.getStringExtra("appPackage");
        List<String> list = intent.getStringArrayListExtra(LIST_KEY);
        // A true result from AppMonitor refuses the request. The error code comes from
        // mapErrorCode, so a refused type 12290 reports -2.
        if (AppMonitor.getInstance().check(appPackage, intentType)) {
            sendErrorToClient(this, intent, mapErrorCode(intentType), getString(R.string.api_call_too_frequently));
        } else {

            // This is the batch path for type 12291 with a count extra. Each list entry is parsed,
            // entries MessageRecord cannot parse are skipped, and each parsed record is also
            // checked for a revoke. count only sizes the list and gates the path; the list's
            // length decides how many entries are read. If count is below 1 or the list is null,
            // the request falls through to the single-message path.
            if (intentType == 12291 && intent.hasExtra(COUNT_KEY)) {
                int count = intent.getIntExtra(COUNT_KEY, 0);
                Logger.info("McsSdkService-statisticMessage-list , count = " + count);
                if (count >= 1 && null != list) {
                    ArrayList<MessageRecord> messageRecords = new ArrayList<>(count);
                    for (String temp : list) {
                        MessageRecord messageRecord = MessageRecord.parse(temp);
                        if (null != messageRecord) {
                            messageRecords.add(messageRecord);
                            handleRevokeMessage(messageRecord.getType(), messageRecord.getContent(), messageRecord.getExtra());
                        }
                    }
                    StatisticUtil.statisticMessage(getApplicationContext(), messageRecords);
                    return;
                }
            }

            Logger.info("McsSdkService--onHandleIntent- type:" + intentType + ",appPackage:" + appPackage);
            // Beyond this point an empty appPackage ends the request after logging, and a package
            // with no running process ends it here.
            if (!TextUtils.isEmpty(appPackage)) {
                if (!isProcessRunning(appPackage)) {
                    Logger.info("McsSdkService--onHandleIntent-checkAppPackage fail!");
                    return;
                }
                if (intentType == 12291) {
                    String eventID = intent.getStringExtra(EVENT_ID_KEY);
                    String taskID = intent.getStringExtra("taskID");
                    String messageID = intent.getStringExtra("messageID");
                    // messageType defaults to 4096 when absent; only 4098 and 4103 are handled
                    // below, and any other value records nothing.
                    int messageType = intent.getIntExtra("messageType", 4096);

                    if (4098 == messageType) {
                        BaseMessage pushTaskMessage = new PushTaskMessage();
                        pushTaskMessage.setTaskId(taskID);
                        // The raw messageID is passed through DeviceUtil.decodeId before being
                        // stored on the message.
                        pushTaskMessage.setMessageId(DeviceUtil.decodeId(messageID));
                        pushTaskMessage.setAppPackage(appPackage);
                        StatisticUtil.statisticMessage(getApplicationContext(), pushTaskMessage, eventID);
                        if (Logger.isDebugEnabled()) {
                            Logger.info("McsSdkService--statisticAppMessage---eventID:" + eventID + ",message:" + pushTaskMessage.getContent());
                        }
                    } else if (4103 == messageType) {
                        DataMessage dataMessage = new DataMessage();
                        dataMessage.setTaskId(taskID);
                        boolean isRevokeEvent = false;
                        String globalId = intent.getStringExtra("globalID");

                        // The global id falls back to the messageID extra when "globalID" is
                        // absent. isRevokeEvent becomes true only when globalID equals
                        // ClientManager's current global id.
                        if (TextUtils.isEmpty(globalId)) {
                            dataMessage.setGlobalId(messageID);
                        } else {
                            /**
                             * 触发埋点时判断是否是SDK发起的撤回事件
                             */
                            isRevokeEvent = globalId.equals(ClientManager.getInstance().getGlobalId());
                            dataMessage.setGlobalId(globalId);
                        }
                        dataMessage.setAppPackage(appPackage);
                        // If a stored message matches, its task id becomes the revoke task id. For
                        // another app's package the event is recorded directly. For this app's own
                        // package it is recorded only when the stored status is 0, right after
                        // updateRevokeStatus is called with "revoke_message" and 1. With no stored
                        // match, the event is recorded without a revoke task id.
                        BaseMessage baseMessage = DatabaseHelper.queryMessage(getApplicationContext(), dataMessage.getGlobalId());
                        if (null != baseMessage) {
                            dataMessage.setRevokeTaskId(baseMessage.getTaskId());
                            if (!getApplicationContext().getPackageName().equals(dataMessage.getAppPackage())) {
                                StatisticUtil.statisticMessage(getApplicationContext(), dataMessage, eventID, isRevokeEvent);
                            } else {
                                /**
                                 * 把对应的消息修改为被撤回的消息
                                 */
                                if (baseMessage.getStatus() == 0) {
                                    DatabaseHelper.updateRevokeStatus(getApplicationContext(), "revoke_message",
                                            dataMessage.getGlobalId(),
                                            1);
                                    StatisticUtil.statisticMessage(getApplicationContext(), dataMessage, eventID, isRevokeEvent);
                                }
                            }


                        } else {
                            /**
                             * 没找到对应的消息
                             */
                            StatisticUtil.statisticMessage(getApplicationContext(), dataMessage, eventID, isRevokeEvent);
                        }
                        Logger.info("McsSdkService--statisticSptDataMessage---eventID:" + eventID);
                    }
                } else if (intentType == 12312) {
                    // Type 12312 sends a publish or ack for the messageID with arguments 2 and
                    // true; nothing happens when no push client exists yet.
                    PushClient client = ClientManager.getInstance().getPushClient();
                    if (null != client) {
                        client.sendPublishOrAck(intent.getStringExtra("messageID"), appPackage, 2, true);
                    }
                } else {
                    // isIntentValid may already have broadcast an error to the caller before this
                    // return.
                    boolean isValidIntent = isIntentValid(intent);
                    if (!isValidIntent) {
                        return;
                    }
                    // "command" defaults to the type, so an onHandleIntent delivery of type 12313
                    // without a command extra yields command 12313 and is dropped by
                    // FILTERED_COMMANDS.
                    int command = intent.getIntExtra("command", intentType);
                    if (!isValid) {
                        for (int filterCommand : FILTERED_COMMANDS) {
                            if (command == filterCommand) {
                                return;
                            }
                        }
                    }

                    CommandMessage commandMessage = new CommandMessage();
                    commandMessage.setAppPackage(appPackage);
                    commandMessage.setAppKey(intent.getStringExtra("appKey"));
                    commandMessage.setAppSecret(intent.getStringExtra("appSecret"));
                    commandMessage.setRegisterId(intent.getStringExtra("registerID"));
                    commandMessage.setSdkVersion(intent.getStringExtra("sdkVersion"));
                    commandMessage.setParams(intent.getStringExtra("params"));
                    commandMessage.setCommand(command);
                    Logger.info("commandMessage=" + commandMessage.toString());
                    // Malformed "extra" JSON is logged and the command still proceeds without an
                    // extra object.
                    try {
                        if (intent.hasExtra("extra")) {
                            String extra = intent.getStringExtra("extra");
                            if (!TextUtils.isEmpty(extra)) {
                                JSONObject extraObj = new JSONObject(extra);
                                commandMessage.setExtra(extraObj);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.warn("McsSdkService-onHandleIntent :" + e.getMessage());
                    }
                    CommandTask commandTask = new CommandTask(getApplicationContext(), commandMessage);
                    // Queue choice follows intentType rather than the command extra: type 12313
                    // goes to SdkDispatcher and every other type goes to ServiceDispatcher.
                    if (intentType == 12313) {
                        SdkDispatcher.getInstance().enqueue(commandTask);
                    } else {
                        ServiceDispatcher.getInstance().enqueue(commandTask);
                    }
                }
            }
        }
    }

    /**
     * Turns a request type into the negative code reported when AppMonitor refuses it; for example
     * 12291 maps to -14, and any unlisted type maps to 0.
     */
    private int mapErrorCode(int intentType) {
        int errorCode = 0;
        switch (intentType) {
            case 12289:
                errorCode = -1;
                break;
            case 12290:
                errorCode = -2;
                break;
            case 12291:
                errorCode = -14;
                break;
            case 12298:
                errorCode = -11;
                break;
            case 12299:
                errorCode = -3;
                break;
            case 12300:
                errorCode = -4;
                break;
            case 12306:
                errorCode = -10;
                break;
            case 12307:
                errorCode = -6;
                break;
            case 12308:
                errorCode = -7;
                break;
            case 12309:
                errorCode = -5;
                break;
            case 12310:
                errorCode = -8;
                break;
            case 12311:
                errorCode = -9;
                break;
            case 12312:
                errorCode = -13;
                break;
            case 12313:
                errorCode = -12;
                break;
            default:
                break;
        }

        return errorCode;
    }

    /**
     * Sends a broadcast addressed to the caller's package with ACTION_RECEIVE_MCS_MESSAGE and
     * fixed type "4105" and command "12287", echoing the request's appKey and appSecret. Any
     * exception while building or sending it is logged and nothing is sent.
     */
    private void sendErrorToClient(Context context, Intent intent, int errorCode, String content) {
        ClientLog.info("errorCode = " + errorCode + " ---- content : " + content);
        String appPackage = intent.getStringExtra("appPackage");
        // Whether CryptoUtil.sdkEncrypt encrypts each value depends on this signature check for
        // the target package.
        boolean isEncrypt = AppInfoUtil.isSignatureValid(context, appPackage);
        Intent errorIntent = new Intent();
        try {
            errorIntent.setAction(ACTION_RECEIVE_MCS_MESSAGE);
            errorIntent.setPackage(appPackage);
            errorIntent.putExtra(TYPE_KEY, CryptoUtil.sdkEncrypt("4105", isEncrypt));
            errorIntent.putExtra("command", CryptoUtil.sdkEncrypt("12287", isEncrypt));
            errorIntent.putExtra("appPackage", CryptoUtil.sdkEncrypt(appPackage, isEncrypt));
            errorIntent.putExtra("code", CryptoUtil.sdkEncrypt(String.valueOf(errorCode), isEncrypt));
            errorIntent.putExtra("content", CryptoUtil.sdkEncrypt(content, isEncrypt));
            errorIntent.putExtra("appKey", CryptoUtil.sdkEncrypt(intent.getStringExtra("appKey"), isEncrypt));
            errorIntent.putExtra("appSecret", CryptoUtil.sdkEncrypt(intent.getStringExtra("appSecret"), isEncrypt));
            context.sendBroadcast(errorIntent);
        } catch (Exception e) {
            Logger.info("startErrorToClient :" + e.toString());
        }
    }

    /**
     * Binder entry point: the bundle is turned into an intent and dispatched only when the named
     * package's uid equals the calling uid.
     */
    private class McsBinder extends IMcsSdkService.Stub {

        @Override
        public void process(Bundle b) {
            try {
                // The calling uid must be read on this binder thread, before any hand-off to
                // TaskExecutor.
                final int callingUid = Binder.getCallingUid();
                String appPackage = b.getString("appPackage");
                int uid = 0;
                try {
                    // If the package is not found, uid stays 0, so the request proceeds only when
                    // the calling uid is also 0.
                    uid = getPackageManager().getPackageUid(appPackage, 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (uid == callingUid) {
                    Intent intent = new Intent();
                    intent.putExtras(b);
                    // Passing true marks this as a binder request, so handleIntent skips the
                    // FILTERED_COMMANDS check.
                    dispatchIntent(intent, true);
                } else {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("mcs", "McsSdkService--process- package " + appPackage + " "
                                + uid + " does not match the calling uid " + callingUid);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
