/*
 * Receives intents that carry a numeric "type" extra and routes them by that type. handleIntent
 * runs handleIntentInThread on the caller's thread, handleIntentAsync hands it to
 * AppRequestThread, and enqueueIntent wraps the intent as a task when no device ID exists yet.
 * handleIntentInThread first handles batched statistic lists. Otherwise it requires a package name
 * and either an MCS-origin flag with certain types or a running process for that package, then
 * reports statistics, flushes or clears cached events, starts an ack service intent, or builds a
 * CommandMessage that a MessageTask executes. checkIntentValid and startErrorToClient reject
 * command intents that lack a key or secret by sending an encrypted error broadcast back to the
 * calling package.
 */
package taldalor.api;

import app.util.SystemUtil;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.cipher.CryptoUtil;
import com.heytap.mcs.opush.model.appconfig.AppRegister;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.CommandMessage;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.opush.model.message.StatisticMessage;
import com.heytap.mcs.service.McsService;

import app.push.notify.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

import app.notification.NumberLogHelper;
import app.notification.IntLogHelper;
import app.log.McsLog;
import app.openid.OpenIdInfo;
import app.db2.AppServiceDbUtil;
import app.db2.DeviceIdProvider;
import app.common.AppResources;
import app.common.StatisticsExceptionHandler;
import app.push.dispatch2.MessageStore;
import app.eventdb.AppEventDbUtil;
import app.push.whitelist.ClientManager;
import app.context.AppContextHolder;
import app.intent.SafeIntentSender;
import modeswitch.McsDebugger;
import packageutil.PackageHelper;
import executor.TaskExecutor;
import executor.DiscardingExecutor;
import task.McsIntentTask;
import task.MessageTask;
import task.AppRequestThread;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentProcessor {

    /**
     * Commands listed here are dropped in handleIntentInThread when isFromMcs is false; 12313 is
     * also the type that routes a MessageTask to DiscardingExecutor instead of TaskExecutor.
     */
    public static final int[] skipCommands = new int[]{12313};

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    public static volatile IntentProcessor instance;
    public final Context context;

    /**
     * The context of the first call is kept for the life of the process; contexts passed on later
     * calls are ignored.
     */
    public static IntentProcessor getInstance(Context context) {
        if (instance == null) {
            synchronized (IntentProcessor.class) {
                if (instance == null) {
                    instance = new IntentProcessor(context);
                }
            }
        }
        return instance;
    }

    public IntentProcessor(Context context) {
        this.context = context;
    }

    public static final String TAG = "h";

    /**
     * Matches the main process, whose name equals the package, and secondary processes named
     * package:suffix; for "a.b", "a.b:push" matches but "a.bc" does not. Returns false when the
     * service or the process list is unavailable.
     */
    public final boolean isProcessRunning(String strPkg) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos;
        if (manager != null) {
            processInfos = manager.getRunningAppProcesses();
            if (processInfos == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.processName.equals(strPkg) || info.processName.startsWith(strPkg + ":")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Types below 12288 are rejected, and a missing type defaults to 12288 and passes. For types
     * 12289 and 12290, a caller not from MCS must supply both appKey and appSecret, otherwise the
     * client gets error -15 through startErrorToClient. All other types pass unchecked.
     */
    public final boolean checkIntentValid(Intent intent, boolean isFromMcs) {
        int type = intent.getIntExtra("type", 12288);
        if (type < 12288) {
            return false;
        }
        if (type == 12289 || type == 12290) {
            if (isFromMcs) {
                return true;
            }
            String appKey = intent.getStringExtra("appKey");
            String appSecret = intent.getStringExtra("appSecret");
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
                startErrorToClient(context, intent, -15, context.getString(AppResources.ResString.apiKey_or_apiSecret_is_null));
                return false;
            }
        }
        return true;
    }

    /**
     * 统一管理线程的调用方式及Task创建
     */
    public final void enqueueIntent(Intent intent) {
        // Runs the intent as a McsIntentTask on the shared TaskExecutor; handleIntentInThread uses
        // this to defer intents that arrive before a device ID exists.
        McsIntentTask task = new McsIntentTask(intent, context);
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * Acts only when msg_command parses to 1. In that case the comma-separated revoked_message_id
     * list from extra is passed, with eventId and revoke_msg_type, to cancel matching
     * notifications. Empty inputs return early, and malformed JSON or a non-numeric msg_command is
     * logged and ignored.
     */
    public final void handleRevokeMessage(int eventId, String command, String extra) {
        if (TextUtils.isEmpty(command) || TextUtils.isEmpty(extra)) {
            return;
        }
        try {
            JSONObject commandJson = new JSONObject(command);
            JSONObject extraJson = new JSONObject(extra);
            String msgCommand = commandJson.optString("msg_command");
            int commandCode = TextUtils.isEmpty(msgCommand) ? 0 : Integer.parseInt(msgCommand);
            if (commandCode == 1) {
                String revokeMessageId = extraJson.optString("revoked_message_id");
                String revokeMsgType = commandJson.optString("revoke_msg_type");
                List<String> messageIds = splitMessageIds(revokeMessageId);
                NotificationHelper.getInstance().cancelPendingIds(context, messageIds, eventId, revokeMsgType);
            }
        } catch (JSONException | NumberFormatException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug(e.toString());
            }
        }
    }

    /**
     * Splits on commas without trimming, so "a, b" yields "a" and " b". String.split drops
     * trailing empty strings, so "a,b," yields two ids. Empty or null input gives an empty list.
     */
    public final List<String> splitMessageIds(String messageIds) {
        ArrayList<String> idsList = new ArrayList<>();
        if (TextUtils.isEmpty(messageIds)) {
            return idsList;
        }
        String[] split = messageIds.split(",");
        if (split == null || split.length == 0) {
            return idsList;
        }
        for (String id : split) {
            idsList.add(id);
        }
        return idsList;
    }

    /**
     * 实际处理函数，处理mcs，以及业务的下发的命令,该函数在子线程单独执行
     */
    public final void handleIntentInThread(Intent intent, boolean isFromMcs) {
        // Without a device ID nothing is processed; the intent is handed to enqueueIntent and this
        // call ends.
        if (TextUtils.isEmpty(DeviceIdManager.getInstance().getDeviceId())) {
            enqueueIntent(intent);
            return;
        }
        // Stops all processing once the crash handler reports that reporting is disabled.
        if (!StatisticsExceptionHandler.shouldReport()) {
            McsLog.errorWithLineTag("McsSdkService-MCS is not in use due to crash many times !");
            return;
        }
        int type = intent.getIntExtra("type", 12288);

        String appPackage = intent.getStringExtra("appPackage");
        // Defaults to the current user when the sender gave no userIdentifier. fromMcs is -1 when
        // absent, which counts as not from MCS below.
        int userIdentifier = intent.getIntExtra("userIdentifier", AppContextHolder.getUserId());
        int fromMcs = intent.getIntExtra("fromMcs", -1);

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "IntentProcessor handleIntentInThread() type :" + type + " appPackage :" + appPackage);
        }

        if (!OpenIdInfo.getInstance().isInitialized()) {
            DeviceIdProvider.fetchBizDeviceInfo(context);
        }

        List<String> list = intent.getStringArrayListExtra("list");
        //统计
        if (type == 12291 && intent.hasExtra("count")) {
            int count = intent.getIntExtra("count", 0);
            if (McsLog.logEnabled) {
                NumberLogHelper.logInt("McsSdkService-statisticMessage-list , count = ", count);
            }
            if (count >= 1 && list != null) {
                ArrayList<StatisticMessage> statisticMessages = new ArrayList<>(count);
                for (String json : list) {
                    if (McsLog.logEnabled) {
                        IntLogHelper.logWithInt("handleIntentInThread --  ", count, TAG);
                    }
                    StatisticMessage sptMessage = StatisticMessage.parse(json);
                    if (!TextUtils.equals(sptMessage.getEventId(), "push_register")) {
                        statisticMessages.add(sptMessage);
                        handleRevokeMessage(sptMessage.getSendType(), sptMessage.getCommand(), sptMessage.getExtra());
                    } else {
                        AppEventDbUtil.insertEvent(context, sptMessage);
                        if (count == 1) {
                            break;
                        }
                    }
                }
                // Reports the collected list even when it is empty, then returns so the intent is
                // not handled again below.
                StatisticUtil.statisticMessage(context, statisticMessages, true);
                return;
            }
        }
        // Every remaining path needs a target package.
        if (TextUtils.isEmpty(appPackage)) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "handleIntentInThread but appPackage is empty will return .");
            }
            return;
        }

        //fromMcs=1 由MCS发起的命令
        if ((fromMcs == 1 && (type == 12290 || type == 12323)) || isProcessRunning(appPackage)) {
            //统计
            if (type == 12291) {
                String eventId = intent.getStringExtra("eventID");
                String taskId = intent.getStringExtra("taskID");
                String messageId = intent.getStringExtra("messageID");
                int messagetype = intent.getIntExtra("messageType", 4096);
                if (4098 == messagetype) {
                    BaseMessage2 baseMessage = new AppMessage();
                    baseMessage.packageName = taskId;
                    baseMessage.notifyId = SystemUtil.parseInt(messageId);
                    baseMessage.appId = appPackage;
                    StatisticUtil.statisticMessage(context, baseMessage, eventId);
                } else if (4103 == messagetype) {
                    SptDataMessage sptMessage = new SptDataMessage();
                    sptMessage.packageName = taskId;
                    String globalId = intent.getStringExtra("globalID");
                    // Falls back to messageID as the global id when globalID is absent.
                    if (TextUtils.isEmpty(globalId)) {
                        sptMessage.setGlobalId(messageId);
                    } else {
                        globalId.equals(ClientManager.getInstance().getDeviceToken());
                        sptMessage.setGlobalId(globalId);
                    }
                    sptMessage.appId = appPackage;
                    // reported is true only for packages whose name contains ".mms" sending
                    // push_transmit events; the same flag is passed to each statistics call below.
                    boolean isOprail = !TextUtils.isEmpty(appPackage) && appPackage.contains(".mms") && TextUtils.equals(eventId, "push_transmit");
                    sptMessage.reported = isOprail;
                    // 如果是撤消消息，在这里上报时做判断处理
                    BaseMessage2 originalMessage = MessageStore.getRevokeMessageByMessageId(context, sptMessage.getGlobalIdentifier());
                    if (originalMessage != null) {
                        sptMessage.sendType = originalMessage.getSendType();
                        if (context.getPackageName().equals(sptMessage.appId)) {
                            // 查询展示消息表，对应的消息已经展示，并且是未撤消状态,才对透传消息进行上报
                            if (originalMessage.getDisplayType() == 0) {
                                MessageStore.updateMessagePostByMessageId(context, "revoke_message",
                                        sptMessage.getGlobalIdentifier(), 1);
                                StatisticUtil.statisticMessage(context, sptMessage, eventId, isOprail);
                            }
                        } else {
                            StatisticUtil.statisticMessage(context, sptMessage, eventId, isOprail);
                        }
                    } else {
                        StatisticUtil.statisticMessage(context, sptMessage, eventId, isOprail);
                    }
                }
            } else if (type == 12321) {
                // Type 12321 reports recently cached events and then deletes the reported list
                // from the cache; an empty or null result does nothing.
                ArrayList<StatisticMessage> eventList = AppEventDbUtil.queryRecentEvents(context);
                if (eventList == null || eventList.size() == 0) {
                    return;
                }
                StatisticUtil.statisticMessage(context, eventList, true);
                AppEventDbUtil.deleteEvents(context, eventList);
            } else if (type == 12322) {
                // Type 12322 clears the whole event_cache table without reporting it.
                AppEventDbUtil.deleteAllItems("event_cache");
            } else if (type == 12312) {
                // Type 12312 starts the service with an ack intent carrying the package, messageID
                // and user, plus the register ID when a registration exists for that package and
                // user.
                Intent atIntent = new Intent();
                atIntent.setClass(context, McsService.class);
                atIntent.putExtra("message", 4119);
                atIntent.putExtra("ack_type", 2);
                atIntent.putExtra("appPackage", appPackage);
                atIntent.putExtra("messageID",
                        intent.getStringExtra("messageID"));
                atIntent.putExtra("userId", userIdentifier);
                AppRegister appRegister = AppServiceDbUtil.getAppRegister(appPackage, null, false, userIdentifier);
                if (appRegister != null) {
                    atIntent.putExtra("register", appRegister.getRegisterId());
                }
                context.startService(atIntent);
            } else {
                //如果不是sdk调用，就进行系统intent分发
                if (!checkIntentValid(intent, fromMcs == 1)) {
                    return;
                }
                // command defaults to the type when no command extra is present, so a type-12313
                // intent without a command is itself skipped for callers not from MCS.
                int command = intent.getIntExtra("command", type);
                // from out call
                if (!isFromMcs) {
                    for (int skipCommand : skipCommands) {
                        if (command == skipCommand) {
                            return;
                        }
                    }
                }
                CommandMessage commandMessage = new CommandMessage();
                commandMessage.appId = appPackage;
                commandMessage.appKey = intent.getStringExtra("appKey");
                commandMessage.appSecret = intent.getStringExtra("appSecret");
                commandMessage.registerId = intent.getStringExtra("registerID");
                commandMessage.userId = userIdentifier;
                commandMessage.sdkVersion = intent.getStringExtra("sdkVersion");
                commandMessage.params = intent.getStringExtra("params");
                commandMessage.isFromMcs = fromMcs == 1 ? true : false;
                commandMessage.command = command;
                // Malformed extra JSON is logged, and the command still runs with extra left
                // unset.
                try {
                    if (intent.hasExtra("extra")) {
                        String extra = intent.getStringExtra("extra");
                        if (!TextUtils.isEmpty(extra)) {
                            commandMessage.extra = new JSONObject(extra);
                        }
                    }
                } catch (JSONException e) {
                    if (McsLog.logEnabled) {
                        McsLog.errorWithLineTag("McsSdkService-onHandleIntent :" + e.getMessage());
                    }
                }
                MessageTask manager = new MessageTask(context, commandMessage);
                // Type 12313 goes to DiscardingExecutor; every other command goes to the shared
                // TaskExecutor.
                if (type == 12313) {
                    DiscardingExecutor.getInstance().execute(manager);
                } else {
                    TaskExecutor.getInstance().execute(manager);
                }
            }
            return;
        } else {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "handleIntentInThread but checkAppPackage failed will return .");
            }
        }
    }

    /**
     * Runs the whole pipeline on the calling thread, including its database, service and broadcast
     * calls.
     */
    public final void handleIntent(Intent intent, boolean isFromMcs) {
        handleIntentInThread(intent, isFromMcs);
    }

    /**
     * Same pipeline, submitted through AppRequestThread with this instance's context.
     */
    public void handleIntentAsync(final Intent intent, final boolean isFromMcs) {
        Runnable command = () -> IntentProcessor.this.handleIntentInThread(intent, isFromMcs);
        AppRequestThread.execute(context, command);
    }


    /**
     * Builds a broadcast back to the package named in the request. Every extra, including type
     * 4105 and command 12287, is encrypted by CryptoUtil.sdkEncrypt, with the advanced mode chosen
     * by isSdkVersionMetaSupported for that package. The caller's appKey and appSecret are echoed
     * back encrypted. Delivery goes through SafeIntentSender to the request's user, and any
     * exception while building or sending is only logged.
     */
    public final void startErrorToClient(Context context, Intent intent, int errorCode, String content) {
        if (McsLog.isLogEnabled()) {
            McsDebugger.log("errorCode = " + errorCode + " ---- content : " + content);
        }
        String appPackage = intent.getStringExtra("appPackage");
        boolean isAdvanceEncrypt = PackageHelper.isSdkVersionMetaSupported(context, appPackage);
        Intent errorIntent = new Intent();
        try {
            errorIntent.setAction("com.heytap.mcs.action.RECEIVE_MCS_MESSAGE");
            errorIntent.setPackage(appPackage);
            errorIntent.putExtra("type", CryptoUtil.sdkEncrypt("4105", isAdvanceEncrypt));
            errorIntent.putExtra("command", CryptoUtil.sdkEncrypt("12287", isAdvanceEncrypt));
            errorIntent.putExtra("appPackage", CryptoUtil.sdkEncrypt(appPackage, isAdvanceEncrypt));
            errorIntent.putExtra("code", CryptoUtil.sdkEncrypt(errorCode + "", isAdvanceEncrypt));
            errorIntent.putExtra("content", CryptoUtil.sdkEncrypt(content, isAdvanceEncrypt));
            errorIntent.putExtra("appKey", CryptoUtil.sdkEncrypt(intent.getStringExtra("appKey"), isAdvanceEncrypt));
            errorIntent.putExtra("appSecret", CryptoUtil.sdkEncrypt(intent.getStringExtra("appSecret"), isAdvanceEncrypt));
            SafeIntentSender.sendSafely(context, appPackage, errorIntent, "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE", intent.getIntExtra("userIdentifier", AppContextHolder.getUserId()));
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.debug("startErrorToClient :" + e.toString());
            }
        }
    }
}
