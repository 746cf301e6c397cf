/*
 * Routes incoming command messages to one of six command processors kept in a map that the
 * constructor fills, and broadcasts any result a processor returns to the requesting app.
 * dispatchMessage first rejects messages with an empty package, an invalid device ID or a
 * mismatched register ID. It then adds the SDK version to the extras and switches on the command
 * code. checkPreparedAndReply answers selected codes with a not-prepared result without running
 * any processor.
 */
package app.push.dispatch3;

import app.launch.ExceptionLog;
import app.log.McsLog;
import app.result.ApiResult;
import app.util.MiniProgramUtil;

import android.content.Context;

import app.db2.DeviceIdProvider;

import app.network2.NetworkUtil;

import com.heytap.mcs.taldalor.model.message.CommandMessage;

import taldalor.api.RegisterCache;

import push.command.AppRegisterRequestProcessor;
import push.command.AppSwitchStatusProcessor;
import push.command.AppUnregisterProcessor;
import push.command.CommandProcessor;
import push.command.MessageCommandProcessor;
import push.command.RegisterCommandProcessor;
import push.command.RegisterIdProcessor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDispatcher {
    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed dispatcher.
     */
    public volatile static MessageDispatcher instance = null;

    public Context context;

    /**
     * Keyed by the *_KEY constants. dispatchMessage casts each lookup to a concrete class, so the
     * pairings set in the constructor must stay as they are. They do not follow the key names:
     * APP_PUSH_PROCESSOR_KEY holds an AppRegisterRequestProcessor.
     */
    public HashMap<String, CommandProcessor> processors = new HashMap<String, CommandProcessor>();

    public static final String APP_NOTIFICATION_PROCESSOR_KEY = "APP_NOTIFICATION_PROCESSOR";

    public static final String NOTIFICATION_AUTHORITY_PROCESSOR_KEY = "NOTIFICATION_AUTHORITY_PROCESSOR";
    public static final String SWITCHER_STATUS_PROCESSOR_KEY = "SWITCHER_STATUS_PROCESSOR";

    public static final String APP_REGISTER_PROCESSOR_KEY = "APP_REGISTER_PROCESSOR";
    public static final String APP_PUSH_PROCESSOR_KEY = "APP_PUSH_PROCESSOR";
    public static final String APP_UNINSTALL_KEY = "APP_UNINSTALL";

    public MessageDispatcher(Context context) {
        this.context = context;

        RegisterCommandProcessor registerCommandProcessor = new RegisterCommandProcessor();
        processors.put(APP_NOTIFICATION_PROCESSOR_KEY, registerCommandProcessor);
        MessageCommandProcessor messageCommandProcessor = new MessageCommandProcessor();
        processors.put(NOTIFICATION_AUTHORITY_PROCESSOR_KEY, messageCommandProcessor);
        AppSwitchStatusProcessor appSwitchStatusProcessor = new AppSwitchStatusProcessor();
        processors.put(SWITCHER_STATUS_PROCESSOR_KEY, appSwitchStatusProcessor);


        AppRegisterRequestProcessor appRegisterRequestProcessor = new AppRegisterRequestProcessor();
        processors.put(APP_PUSH_PROCESSOR_KEY, appRegisterRequestProcessor);

        RegisterIdProcessor registerIdProcessor = new RegisterIdProcessor();
        processors.put(APP_REGISTER_PROCESSOR_KEY, registerIdProcessor);

        AppUnregisterProcessor appUnregisterProcessor = new AppUnregisterProcessor();
        processors.put(APP_UNINSTALL_KEY, appUnregisterProcessor);
    }

    /**
     * The unsynchronized check skips the lock once an instance exists, and the second check inside
     * the lock stops two threads from both constructing one. Only the context from the first call
     * is kept; later contexts are ignored.
     */
    public static MessageDispatcher getInstance(Context context) {
        if (null == instance) {
            synchronized (MessageDispatcher.class) {
                if (null == instance) {
                    instance = new MessageDispatcher(context);
                }
            }
        }
        return instance;
    }

    /**
     * 应用未就绪时，对需要回调的命令返回未就绪结果
     */
    public void checkPreparedAndReply(CommandMessage commandMessage) {

        // The result starts as code 42 and becomes 51 only when no network is connected, so the
        // two not-prepared messages carry different codes.
        ApiResult apiResult = new ApiResult();
        apiResult.mCode = 42;
        if (!NetworkUtil.isNetworkConnected(context)) {
            //network not available
            apiResult.mCode = 51;
            apiResult.mMessage = "APP Not prepared due to Network not available , please try later";
        } else {
            apiResult.mMessage = "APP Not prepared , please try later";
        }

        int Command = commandMessage.getCommand();

        // Only these nine codes get a reply; any other command is dropped without one. The set
        // differs from the codes that produce a result in dispatchMessage: for example, 12319 gets
        // a reply here, but its processor there returns none.
        switch (Command) {
            case 12289:
            case 12290:
            case 12298:
            case 12306:
            case 12309:
            case 12316:
            case 12317:
            case 12318:
            case 12319:
                // The reply target comes from the mini-program package in the extras, the same
                // value dispatchMessage passes when it broadcasts.
                ResultBroadcaster.sendResult(this.context, commandMessage, apiResult, MiniProgramUtil.getMiniProgramPkg(commandMessage.getExtra()));
                break;
            default:
                break;
        }
    }

    public void dispatchMessage(CommandMessage commandMessage) {

        // 1, 验证包名和设备ID
        String deviceId = DeviceIdProvider.getDeviceId(this.context);
        // The device ID is read first because rejectIfDeviceIdInvalid checks the message against
        // it. A validator returning true means the message was rejected, and dispatch stops
        // without a reply.
        if (MessageValidator.getInstance().rejectIfPackageEmpty(context, commandMessage)) {
            return;
        }
        if (MessageValidator.getInstance().rejectIfDeviceIdInvalid(context, commandMessage, deviceId)) {
            return;
        }
        // 2, 增加手机客户端Sdk版本号
        attachSdkVersion(commandMessage);
        // 3, 验证应用是否使用小程序模式
        final String miniProgramMode = MiniProgramUtil.getMiniProgramPkg(commandMessage.getExtra());
        // 4, 验证注册ID是否有效，无效拒绝掉
        String registerId = RegisterCache.getInstance().getRegId(commandMessage.getAppPackage(), miniProgramMode, commandMessage.getUserId());

        // The register ID is looked up by package, mini-program package and user. It runs after
        // attachSdkVersion, so every processor below receives the extras with sdkVersion added.
        if (RegisterIdProcessor.isRegisterIdMismatch(this.context, commandMessage, registerId)) {
            return;
        }

        if (McsLog.isLogEnabled()) {
            McsLog.info("dispatchMessage--message.getAppPackage():" + commandMessage.getAppPackage() + ",command:" + commandMessage.getCommand());
        }
        try {
            ApiResult apiResult = null;
            int command = commandMessage.getCommand();
            // 只有部分处理器的结果需要回传给应用
            switch (command) {
                case 12289:
                case 12290:
                    // Only the register-ID, switch-status and register-request branches set
                    // apiResult. The other branches run only for their side effects and send
                    // nothing back.
                    apiResult = ((RegisterIdProcessor) processors.get(APP_REGISTER_PROCESSOR_KEY)).process(this.context, commandMessage);
                    break;
                case 12304:
                case 12307:
                case 12308:
                    ((RegisterCommandProcessor) processors.get(APP_NOTIFICATION_PROCESSOR_KEY)).process(this.context, commandMessage);
                    break;
                case 12309:
                case 12313:
                case 12316:
                case 12317:
                case 12318:
                    apiResult = ((AppSwitchStatusProcessor) processors.get(SWITCHER_STATUS_PROCESSOR_KEY)).process(this.context, commandMessage);
                    break;
                case 12298:
                case 12299:
                case 12300:
                case 12306:
                    apiResult = ((AppRegisterRequestProcessor) processors.get(APP_PUSH_PROCESSOR_KEY)).process(this.context, commandMessage);
                    break;
                case 12305:
                case 12310:
                case 12311:
                case 12319:
                    ((MessageCommandProcessor)
                            processors.get(NOTIFICATION_AUTHORITY_PROCESSOR_KEY)).process(this.context, commandMessage);
                    break;
                case 12323:
                    // Called through the CommandProcessor interface, while the other branches cast
                    // to a concrete class.
                    processors.get(APP_UNINSTALL_KEY).process(this.context, commandMessage);
                    break;
                default:
                    break;
            }

            // apiResult stays null when the branch returns no result or the code matches no case,
            // so unknown codes produce no broadcast.
            if (apiResult != null) {
                ResultBroadcaster.sendResult(this.context, commandMessage, apiResult, miniProgramMode);
            }
        } catch (Exception e) {
            // Any exception from a processor or from the broadcast is logged and swallowed, so it
            // never reaches the caller.
            ExceptionLog.logException(e, new StringBuilder("dispatchMessage-CommandMessage-Exception:"));
        }
    }

    /**
     * Stores the message's SDK version in its extras under sdkVersion and sets the object back on
     * the message. putOpt skips the put when the value is null. A JSONException returns before the
     * object is set back.
     */
    public void attachSdkVersion(CommandMessage commandMessage) {
        JSONObject jsonObject = commandMessage.getExtra();
        try {
            jsonObject.putOpt("sdkVersion", commandMessage.getSdkVersion());
            commandMessage.setJsonObject(jsonObject);
        } catch (JSONException e) {
            return;
        }
    }
}
