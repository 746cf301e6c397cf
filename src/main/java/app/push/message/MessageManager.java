/*
 * Executes push commands that arrive as JSON, off the caller's thread. dispatchMessage hands each
 * one to a MessageProcessTask on the fixed pool, which parses it and picks a handler by type:
 * posting a stored notification, replacing or editing configuration, starting McsService with a
 * flag, writing package lists into global settings, syncing the notification whitelist, loading
 * experiments or touching the device id. The update, flag, preference and package-list handlers
 * first pass checkCondition, which gates on app version and Android level. The package-list
 * handlers record their outcome in the caller's EventModel builder and then report it. After any
 * command but type 0, a MessageSendTask on the database write executor deletes the stored message
 * and its revoke record.
 */
package app.push.message;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.service.McsService;
import com.heytap.mcs.utils.ThreadUtils;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.abtest.ABStrategyHelper;
import app.config7.ConfigManager;
import app.config8.McsConfig;
import app.config8.McsConfigParser;
import app.launch.ExceptionLog;
import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;
import app.push.dispatch2.MessageStore;
import app.push.notify.NotificationHelper;
import device.id.DeviceIdUtil;
import notify.whitelist.NotificationWhiteListManager;
import packageutil.PackageHelper;
import app.util.DeviceIdStore;

public class MessageManager {
    /**
     * Command type that overwrites the stored device id with an empty string; the same value is a
     * case label in MessageProcessTask.run.
     */
    public static final int CMD_CLEAR_REGISTRATION = 10005;
    /**
     * Command type whose handler only reads the device id and writes it to the debug log.
     */
    public static final int CMD_REPORT_DEVICE_ID = 10006;
    public static final int CMD_RESERVED = 10007;
    /**
     * Keys read from a run-by-flag command's parameters; runByFlag reuses the same names as the
     * Intent extra keys handed to McsService.
     */
    public static final String MESSAGE_KEY = "message";
    public static final String FLAG_KEY = "flag";
    /**
     * Parameter key holding the config text that updateConfig feeds to McsConfigParser.
     */
    public static final String CONFIG_DATA_KEY = "configData";
    /**
     * Settings.Global names written by the package-list handlers: type 5 commands fill the first
     * and type 6 commands the second, each as a comma-joined package list.
     */
    public static final String UNIMPORTANT_NOTIFICATION_KEY = "unimportant_notification";
    public static final String DISABLE_DELETE_ONGOING_NOTIFICATION_KEY =
            "disable_delete_ongoing_notification";
    /**
     * Optional condition fields read by checkCondition and compared against the cached app version
     * code and Build.VERSION.SDK_INT.
     */
    public static final String MIN_MCS_VERSION_KEY = "min_mcs_version";
    public static final String MIN_ANDROID_VERSION_KEY = "min_android_version";
    /**
     * Applied when a non-null condition omits min_mcs_version, so even an empty condition object
     * needs version code 1018 or higher.
     */
    public static final int DEFAULT_MIN_MCS_VERSION = 1018;

    /**
     * Holds everything one command needs once it leaves the calling thread; messageCode and
     * revokeId are read only by MessageSendTask.
     */
    private static class MessageProcessTask implements Runnable{

        private final int messageId;
        private final String revokeId;
        private final String json;
        private final Context context;
        private final EventModel.Builder builder;
        private final MessageManager manager;
        private final int messageCode;

        public MessageProcessTask(MessageManager manager,String json, int messageId, Context context, EventModel.Builder builder, int messageCode, String revokeId) {
            this.manager = manager;
            this.json = json;
            this.messageId = messageId;
            this.context = context;
            this.builder = builder;
            this.messageCode = messageCode;
            this.revokeId = revokeId;
        }

        @Override
        public void run() {
            // 根据消息携带的信息判断当前指令类型。
            try {
                PushCommand sptDataMessage = PushCommand.parse(this.json);
                switch (sptDataMessage.type){
                // 展示通知
                case 0:
                {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug("postNotify:" + this.messageId);
                    }
                    // Reloads the full stored message by its id, passed as a decimal string, and
                    // sends it with a custom notification built from that same message, using the
                    // retry count stored on it.
                    SptDataMessage sptDataMessage1 = MessageStore.getSptDataMessageByMessageId(this.context, "" + this.messageId);
                    sptDataMessage1.setExtraParams("Heytap PUSH");
                    NotificationHelper notificationHelper = NotificationHelper.getInstance();
                    Context context = this.context;
                    notificationHelper.sendNotification(context, sptDataMessage1, sptDataMessage1.retryCount, NotificationHelper.getInstance().buildCustomNotification(context, sptDataMessage1));
                }
                break;
                // 更新配置
                case 3:
                {
                    // Each handler below returns without throwing when its input is null or its
                    // condition fails, so a rejected command still reaches the row deletion after
                    // the switch.
                    manager.updateConfig(this.context, sptDataMessage.param, sptDataMessage.condition);
                }
                break;
                // 按 flag 启动服务
                case 4:
                {
                    manager.runByFlag(context, sptDataMessage.param, sptDataMessage.condition);
                }
                break;
                // 不重要通知名单
                case 5:
                {
                    manager.applyBlackList(context, sptDataMessage.param, sptDataMessage.condition, builder);
                }
                break;
                // 禁止删除常驻通知名单
                case 6:
                {
                    manager.applyWhiteList(context, sptDataMessage.param, sptDataMessage.condition, builder);
                }
                break;
                // 实验配置
                case 12:
                {
                    ABStrategyHelper.parseExperiments(sptDataMessage.condition);
                }
                break;
                // 通知白名单同步
                case 8:
                {
                    // Without a version field the task returns here, which also skips the row
                    // deletion after the switch.
                    if (!sptDataMessage.condition.has("version"))
                        return;

                    long version = sptDataMessage.condition.getLong("version");
                    // force_update equal to 1 forces a refresh even when the versions match, and
                    // the same flag is passed on to refresh.
                    boolean test = sptDataMessage.condition.has("force_update") && sptDataMessage.condition.getInt("force_update") == 1;
                    OplusStatistics.onCloudConfigCommandArrive(context, null, "pangu_load_notification_white_list", version, "success");

                    String localVersion = String.valueOf(NotifiPermissionManager.getInstance().getRuleVersion());
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug("version=" + version + ",localVersion=" + localVersion + ",test=" + test);
                    }
                    // Versions are compared as decimal strings: version 12 against a local rule
                    // version of 12 with no force_update skips the refresh, while the same numbers
                    // with force_update 1 call refresh(true).
                    if (String.valueOf(version).equals(localVersion) && !test)
                        break;

                    NotificationWhiteListManager.getInstance().refresh(test);
                }
                break;
                // 修改偏好设置
                case 2:
                {
                    manager.updatePreferences(this.context, sptDataMessage.param, sptDataMessage.condition);
                }
                break;
                case CMD_REPORT_DEVICE_ID:
                {
                    String deviceID = DeviceIdStore.getDeviceId(context);
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug("getDeviceID=" + deviceID);
                    }
                }
                break;
                case CMD_CLEAR_REGISTRATION:
                {
                    DeviceIdUtil.saveDeviceId(context, "");
                }
                break;
            }
            //删除数据库的消息内容
            if(sptDataMessage.type != 0){
                ThreadUtils.executeDbWrite(new MessageSendTask(this));
            }
        }catch (Exception e){
            // Any exception from parsing or from a handler ends up here, so the row deletion above
            // does not run for that command.
            ExceptionLog.logException(e, new StringBuilder("MyPushService-processMessage:"));
        }
    }

        /**
         * Deletes the handled command's stored rows on the database write executor, reading the
         * owner's context, ids and message code.
         */
        private static class MessageSendTask implements Runnable {

            private final MessageProcessTask owner;

            public MessageSendTask(MessageProcessTask owner) {
                this.owner = owner;
            }

            @Override
            public void run() {
                try{
                    // Code 4103 means the row lives in spt_data_message; any other code deletes
                    // from app_message, both by the integer message id.
                    if(owner.messageCode == 4103){
                        MessageStore.deleteMessageByIntId(owner.context, "spt_data_message", owner.messageId);
                    }else {
                        MessageStore.deleteMessageByIntId(owner.context, "app_message", owner.messageId);
                    }

                    // The revoke record is removed by revokeId whatever the message code; an
                    // exception in the first delete skips this one too.
                    MessageStore.deleteMessageByMessageId(owner.context, "revoke_message", owner.revokeId);
                }catch (Exception e){
                    McsLog.errorWithLineTag("MyPushService-SptDataMessage-Exception");
                }
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization runs it once.
     */
    private static class MessageManagerHolder {
        private static MessageManager INSTANCE = new MessageManager();
    }
    public static MessageManager getInstance() {
        return MessageManagerHolder.INSTANCE;
    }


    /**
     * Joins whiteList with commas, e.g. [a, b, c] becomes a,b,c, and stores it under
     * disable_delete_ongoing_notification; a null or empty list stores an empty string.
     * Settings.Global writes need the platform permission for global settings, otherwise putString
     * throws a SecurityException.
     */
    public static void setOngoingWhiteList(Context context, List<String> whiteList) {
        StringBuffer stringBuffer = new StringBuffer();
        if ((whiteList == null) || (whiteList.size() == 0)) {
            stringBuffer.append("");
        } else {
            for (int i = 0; i < whiteList.size(); i++) {
                stringBuffer.append(whiteList.get(i));
                if (i < whiteList.size() - 1) {
                    stringBuffer.append(",");
                }
            }
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged("com.heytap.mcs---", "setOngoingWhiteList  = " + stringBuffer.toString());
        }
        Settings.Global.putString(context.getContentResolver(), DISABLE_DELETE_ONGOING_NOTIFICATION_KEY, stringBuffer.toString());
    }

    /**
     * Same join and empty-list rule as setOngoingWhiteList, stored under unimportant_notification
     * and without the debug log line.
     */
    public static void setUnimportantWhiteList(Context context, List<String> whiteList) {
        StringBuffer stringBuffer = new StringBuffer();
        if ((whiteList == null) || (whiteList.size() == 0)) {
            stringBuffer.append("");
        } else {
            for (int i = 0; i < whiteList.size(); i++) {
                stringBuffer.append(whiteList.get(i));
                if (i < whiteList.size() - 1) {
                    stringBuffer.append(",");
                }
            }
        }
        Settings.Global.putString(context.getContentResolver(), UNIMPORTANT_NOTIFICATION_KEY, stringBuffer.toString());
    }

    /**
     * Gates commands on app and OS version. A null condition passes. Otherwise min_mcs_version
     * (default 1018) must not exceed the cached version code, and min_android_version must not
     * exceed SDK_INT; when absent it defaults to SDK_INT itself and so passes. Example:
     * {"min_android_version":33} on SDK 31 returns false.
     */
    private boolean checkCondition(JSONObject condition){
        if(condition == null){
            return true;
        }

        Context context = BaseApplication.getAppContext();

        int minMcsVersion = condition.optInt(MIN_MCS_VERSION_KEY, DEFAULT_MIN_MCS_VERSION);
        int mcsVersion = PackageHelper.getCachedVersionCode(context);
        if (mcsVersion < minMcsVersion){
            McsLog.info("checkCondition return false,current MCS version " + PackageHelper.getCachedVersionCode(context) + " is less than " + minMcsVersion);
            return false;
        }

        int androidVersion = Build.VERSION.SDK_INT;
        androidVersion = condition.optInt(MIN_ANDROID_VERSION_KEY, androidVersion);
        if(Build.VERSION.SDK_INT < androidVersion){
            McsLog.info("checkCondition return false,current androidVersion " + Build.VERSION.SDK_INT + " is less than " + androidVersion);
            return false;
        }

        return true;
    }

    /**
     * Writes the packages array from param into one global setting as a comma-joined string, and
     * when it stops early records why in the builder's failed_type. Checks run in order: null
     * param, condition, missing packages key, non-array value, unreadable element. Example:
     * {"packages":["p1","p2"]} with messageType 5 writes p1,p2 under unimportant_notification; an
     * empty array writes an empty string.
     */
    private void applyPackageList(Context context, JSONObject condition, JSONObject param, EventModel.Builder builder, int messageType) {
        if (param == null) {
            builder.appendKey("failed_type", "param_is_null");
            return;
        }
        if (!checkCondition(condition)) {
            builder.appendKey("failed_type", "condition_not_match");
            return;
        }
        McsLog.debugTagged("McsMessageManager","InfoIntoSystemSetting  = " + param);
        String key = "packages";
        if (TextUtils.isEmpty(key))
            return;
        if(!param.has(key)){
            builder.appendKey("failed_type", "no_package_key");
            return;
        }


        // optJSONArray returns null for a value that is not an array, such as a plain string.
        JSONArray array = param.optJSONArray(key);
        if(array == null){
            builder.appendKey("failed_type", "package_value_illegal");
            return ;
        }
        StringBuffer stringBuffer = new StringBuffer();
        if (array.length() == 0) {
            stringBuffer.append("");
        } else {
            try{
                for (int i = 0; i < array.length(); i++) {
                    stringBuffer.append(array.getString(i));
                    if (i < array.length() - 1) {
                        stringBuffer.append(",");
                    }
                }
            }catch (JSONException e){
                // An element that getString cannot read aborts the whole write, so the setting
                // keeps its previous value.
                builder.appendKey("failed_type", "json_parse_exception");
                return;
            }
        }

        String settingKey = "";
        // messageType 5 selects the unimportant list and 6 the undeletable-ongoing list; the two
        // callers in this class pass only these values.
        if (messageType == 5)
            settingKey = UNIMPORTANT_NOTIFICATION_KEY;
        else if (messageType == 6)
            settingKey = DISABLE_DELETE_ONGOING_NOTIFICATION_KEY;

        McsLog.debugTagged("McsMessageManager","Setting modify key  = " + param);
        Settings.Global.putString(context.getContentResolver(), settingKey, stringBuffer.toString());
    }

    /**
     * Returns at once; the command runs later on the fixed pool, so the caller gets no result or
     * exception back, and builder is filled in on the pool thread.
     */
    public void dispatchMessage(Context context, String content, int messageId, String revokeId, int messageCode, EventModel.Builder builder) {
        //使用线程池执行指令
        ThreadUtils.executeFixed(new MessageProcessTask(this,content,messageId,context,builder,messageCode, revokeId));
    }

    /**
     * Starts McsService with message and flag extras when both keys are present and flag is zero
     * or more. optInt falls back to 4103 for message and -1 for flag when a value can't be read as
     * a number, so a non-numeric flag starts nothing. Example: {"message":4103,"flag":2} sends
     * message=4103 and flag=2.
     */
    protected void runByFlag(Context context, JSONObject condition, JSONObject param) {
        if(param == null)
            return;

        if(!checkCondition(condition))
            return;

        if (!param.has(MESSAGE_KEY) || !param.has(FLAG_KEY)){
            McsLog.errorWithLineTag("runMcsServiceCmdByFlag-wrong param or type !");
            return;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debug("runMcsServiceCmdByFlag:" + param.toString());
        }
        int message = param.optInt(MESSAGE_KEY, 4103);
        int flag = param.optInt(FLAG_KEY, -1);
        if (flag > -1) {
            // Runs before startService, with this app's own package name as both arguments.
            OplusNotifyHelper.addBackgroundRestriction(context.getPackageName(), context.getPackageName());
            Intent intent = new Intent(context, McsService.class);
            intent.putExtra(MESSAGE_KEY, message);
            intent.putExtra(FLAG_KEY, flag);
            context.startService(intent);
        }
    }

    /**
     * Parses the configData string with McsConfigParser and passes a non-null result to
     * ConfigManager.applyConfig. A missing key only logs an error. A parse failure is caught and
     * logged before applyConfig runs.
     */
    private void updateConfig(Context context, JSONObject condition, JSONObject param){
        if(param == null)
            return;

        if(!checkCondition(condition))
            return;

        if(!param.has(CONFIG_DATA_KEY)){
            McsLog.errorWithLineTag("modifyNotifySettings-wrong param or type !");
            return;
        }

        try{
            if (McsLog.isLogEnabled()) {
                McsLog.debug("updateConfig:" + param.toString());
            }

            String data = param.optString(CONFIG_DATA_KEY);
            McsConfigParser parser = new McsConfigParser();
            McsConfig config = parser.parse(new StringReader(data));
            if (config != null) {
                ConfigManager.getInstance().applyConfig(config);
            }
        }catch (Exception e){
            ExceptionLog.logException(e, new StringBuilder("MyPushService-updateConfig :"));
        }
    }

    /**
     * Copies each key of param into ConfigManager by the value's runtime type. Values of any other
     * type, such as JSONArray from org.json, are logged and skipped. An exception stops
     * the loop, but keys already written stay written.
     */
    protected void updatePreferences(Context context, JSONObject condition, JSONObject param) {
        if(param == null)
            return;

        if(!checkCondition(condition))
            return;

        try{
            if (McsLog.isLogEnabled()) {
                McsLog.debug("updateConfig:" + param.toString());
            }
            // org.json holds integral numbers as Integer or Long and other numbers as Double, so
            // fractional values take the Float branch and are narrowed, e.g. 0.1 is stored as
            // 0.1f.
            for (Iterator<String> iter = param.keys(); iter.hasNext();){
                String key = iter.next();
                Object value = param.opt(key);
                if (value instanceof String){
                    if (McsLog.logEnabled)
                        McsLog.debug("update String[" + key +"," + ConfigManager.getInstance().getString(key) + " -> " + value.toString()  + "]");
                    ConfigManager.getInstance().putString(key, (String) value);
                }else if(value instanceof Integer){
                    if (McsLog.logEnabled)
                        McsLog.debug("update Integer[" + key +"," + ConfigManager.getInstance().getInt(key)  + " -> " + value.toString()  + "]");
                    ConfigManager.getInstance().putInt(key, (Integer) value);
                }else if(value instanceof Long){
                    if (McsLog.logEnabled)
                        McsLog.debug("update Long[" + key +"," + ConfigManager.getInstance().getLong(key)  + " -> " + value.toString()  + "]");
                    ConfigManager.getInstance().putLong(key, (Long) value);
                }else if(value instanceof Boolean){
                    if (McsLog.logEnabled)
                        McsLog.debug("update Boolean[" + key +"," + ConfigManager.getInstance().getBoolean(key)  + " -> " + value.toString()  + "]");
                    ConfigManager.getInstance().putBoolean(key, (Boolean) value);
                }else if(value instanceof Float || value instanceof Double){
                    if (McsLog.logEnabled)
                        McsLog.debug("update Float[" + key +"," + ConfigManager.getInstance().getFloat(key)  + " -> " + value.toString()  + "]");
                    ConfigManager.getInstance().putFloat(key, ((Number) value).floatValue());
                }else if(value instanceof List){
                    if (McsLog.logEnabled)
                        McsLog.debug("update List[" + key +"," + ConfigManager.getInstance().getStringList(key)  + " -> " + value.toString()  + "]");
                    ConfigManager.getInstance().putStringList(key, (List) value);
                }else {
                    McsLog.errorWithLineTag("value type is invalid !");
                }
            }
        }catch (Exception e){
            ExceptionLog.logException(e, new StringBuilder("updatePreference-fail:"));
        }
    }

    /**
     * Handles type 5. When the new_ola_enable flag is true the list is not written and failed_type
     * is config_disable; otherwise applyPackageList writes it. Either way the event is reported
     * once the builder holds rule_type and any failure.
     */
    protected void applyBlackList(Context context, JSONObject condition, JSONObject param, EventModel.Builder builder) {
        builder.eventName("local_notification_rule_update");
        builder.appendKey("rule_type", "black_list");
        if (ConfigManager.getInstance().getBooleanOrDefault("new_ola_enable", false)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("com.heytap.mcs---", "black list use ola config");
            }
            builder.appendKey("failed_type", "config_disable");
        } else {
            applyPackageList(context, condition, param, builder, 5);
        }
        OplusStatistics.onCommon(context, builder.create());
    }
    /**
     * Handles type 6 the same way but without the new_ola_enable gate, so the ongoing-notification
     * list is always attempted.
     */
    protected void applyWhiteList(Context context, JSONObject condition, JSONObject param, EventModel.Builder builder) {
        builder.eventName("local_notification_rule_update");
        builder.appendKey("rule_type", "white_list");
        applyPackageList(context, condition, param, builder, 6);
        OplusStatistics.onCommon(context, builder.create());
    }
}
