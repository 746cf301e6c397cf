/*
 * Decides whether a CallKit data message can be delivered, and keeps the CallKit app whitelist in
 * sync. processCallKitDataMessage runs the message legality check, fires the statistic reports,
 * probes the system call-service provider and finally asks CallkitDataMessageUtil whether the
 * target app supports CallKit. The whitelist is stored twice under one key, in the local
 * ConfigManager and in Settings.Secure. handleWhitelistConfig writes both copies, from either a
 * cloud bean or the built-in default list.
 */
package app.callkit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import app.config7.ConfigManager;
import app.launch.ErrorLog;
import app.launch.ExceptionLog;
import app.log.McsLog;
import app.voice.MessageDispatchUtil;

import com.heytap.mcs.config.cloudCtr.CloudCallKitWhitelistBean;
import com.heytap.mcs.taldalor.model.message.CallKitMessage;
import com.heytap.mcs.utils.ListJsonUtils;

import java.util.ArrayList;

/**
 * @description: 用于处理 CallKit 消息分发与白名单逻辑
 */
public class CallKitUtil {
    /**
     * 日志标签
     */
    public static final String TAG = "CallKitMessageUtil";

    /**
     * 数据类型恒为 CallKitDataMessage
     */
    public static final String DATA_MESSAGE_TYPE = "CallKitDataMessage";

    /**
     * 白名单在本地配置与系统设置中的键
     */
    private static final String SPT_CALLKIT_WHITE_APP_LIST_KEY = "callkit_whitelist_apps";

    /**
     * 处理 CallKit 白名单的云端配置
     */
    public static void handleWhitelistConfig(Context context, CloudCallKitWhitelistBean bean) {
        try {
            String whitelistJson = null;
            // 云端白名单配置为空，且本地没有白名单配置，则更新白名单为默认白名单
            if (bean == null) {
                // With no cloud bean, any non-empty saved whitelist wins, so the default list is
                // written only when nothing non-empty is saved locally.
                String currentSavedWhitelistJson = ConfigManager.getInstance().getString(SPT_CALLKIT_WHITE_APP_LIST_KEY);
                //本地有白名单配置，则不更新
                if (!TextUtils.isEmpty(currentSavedWhitelistJson)) {
                    return;
                }
                //本地没有白名单配置，更新白名单为默认白名单
                bean = defaultWhitelist();
                whitelistJson = ListJsonUtils.toJson(bean);
            } else {
                // 云端返回了白名单配置，更新白名单
                whitelistJson = ListJsonUtils.toJson(bean);
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "dealCallKitWhitelistCloudConfig: whitelistJson = " + whitelistJson);
            }
            // The local config is written first, then Settings.Secure. A serialization error stops
            // both writes, and the catch logs only when logging is enabled.
            ConfigManager.getInstance().putString(SPT_CALLKIT_WHITE_APP_LIST_KEY, whitelistJson);
            saveWhitelistJson(context, whitelistJson);
        } catch (Exception exception) {
            if (McsLog.isLogEnabled()) {
                ExceptionLog.logException(exception, new StringBuilder(TAG).append(" dealCallKitWhitelistCloudConfig JSON error: "));
            }
        }
    }

    /**
     * 获取默认白名单配置（硬编码处理）
     */
    public static CloudCallKitWhitelistBean defaultWhitelist() {
        // Builds a new bean on each call, so a caller may modify the result without affecting
        // later defaults.
        CloudCallKitWhitelistBean result = new CloudCallKitWhitelistBean(0);
        ArrayList<CloudCallKitWhitelistBean.CallKitAppBean> data = new ArrayList<>();
        data.add(new CloudCallKitWhitelistBean.CallKitAppBean("com.teamtalk.im", 1, "DA0F947F228D714D58AEBC56722FAA36E7EE5786"));
        data.add(new CloudCallKitWhitelistBean.CallKitAppBean("com.alibaba.android.rimet", 1, "14CB01E5EC44AF73E5E11DEBA452A68DA114ACB2"));
        data.add(new CloudCallKitWhitelistBean.CallKitAppBean("com.ss.android.lark", 1, "5F80935AB024A00F1610EC0AB77489A122E090D8"));
        data.add(new CloudCallKitWhitelistBean.CallKitAppBean("com.tencent.mobileqq", 1, "5AC2D1002F2BBAC87CA0EC10025C6CA03CF5874D"));
        data.add(new CloudCallKitWhitelistBean.CallKitAppBean("com.tencent.wemeet.app", 1, "39BBB1D15701C51C3B9E43D62B6E9737CED56EC6"));
        data.add(new CloudCallKitWhitelistBean.CallKitAppBean("com.tencent.mm", 1, "CC80D76AA9FE94EC205EF0C336BFC424596DA290"));
        result.setData(data);
        return result;
    }

    /**
     * 外部直接调用，刷新白名单配置
     */
    public static void refreshWhitelist(Context context) {
        // Because it passes null, this refresh never overwrites an existing non-empty whitelist;
        // it only seeds the default when none is saved.
        handleWhitelistConfig(context, null);
    }

    /**
     * 判断 callkit 服务是否可用
     */
    public static boolean isCallKitWorkable(Context context, CallKitMessage message) {
        try {
            // The authority is resolved through PackageManager first, so the provider call is made
            // only when its owner is a system or updated-system app. An unresolved authority logs
            // a null provider and returns false.
            Uri uri = Uri.parse("content://com.os.callservice.callkit_provider");
            String uriPath = uri.getAuthority();
            PackageManager packageManager = context.getPackageManager();
            ProviderInfo providerInfo = packageManager.resolveContentProvider(uriPath, 0);
            //仅在提供者为系统应用时调用
            if (providerInfo != null && isSystemApp(context, providerInfo.packageName)) {
                Bundle bundle = new Bundle();
                bundle.putString("msgID", message.globalId);
                bundle.putString("packageName", message.getAppId());
                // The provider method invoked is notifyCallIncoming, given the message id and
                // package name. A null reply, or one without a true isWorkable flag, counts as not
                // workable.
                Bundle response = context.getContentResolver().call(uri, "notifyCallIncoming", null, bundle);
                return response != null && response.getBoolean("isWorkable", false);
            } else {
                McsLog.errorWithLineTag("isCallKitWorkable-unknown provider: " + providerInfo);
                return false;
            }
        } catch (SecurityException error) {
            McsLog.errorWithLineTag("isCallKitWorkable-security: " + error);
            return false;
        } catch (Throwable throwable) {
            // A NameNotFoundException from isSystemApp falls into this branch, so every failure
            // path yields false.
            McsLog.errorWithLineTag("isCallKitWorkable-ex:" + throwable);
            return false;
        }
    }

    /**
     *  判断应用是否是系统应用
     */
    public static boolean isSystemApp(Context context, String packageName) throws PackageManager.NameNotFoundException {
        // Empty names return false without a lookup; an unknown package throws
        // NameNotFoundException to the caller.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
        // Either flag qualifies, so an updated system app still counts as a system app.
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
               (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * 处理 CallKit 数据消息
     */
    public static boolean processCallKitDataMessage(Context context, CallKitMessage message) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "processSptCallkitDataMessage: " + message.toString());
        }
        // 检查消息是否合法
        if (!MessageDispatchUtil.checkMessageLegallyStatus(context, message, DATA_MESSAGE_TYPE)) {
            return false;
        }

        // Statistics are reported only after the legality check, so rejected messages produce no
        // events. The notify event is recorded before the provider is probed, whatever the probe
        // returns.
        CallKitStatisticHelper.reportAll(context, message);

        // 通知 CallKit
        CallKitStatisticHelper.reportNotifyEvent(context, message);
        // The broadcast outcome is reported either way, and a non-workable service ends processing
        // before the app support check.
        if (!isCallKitWorkable(context, message)) {
            CallKitStatisticHelper.reportBroadcastResult(context, message, false);
            return false;
        } else {
            CallKitStatisticHelper.reportBroadcastResult(context, message, true);
        }

        // 判断应用是否支持 CallKit
        boolean result = CallkitDataMessageUtil.checkCallkitSupport(context, message);
        // The returned value is the support check alone, so true requires a legal message, a
        // workable service and app support.
        if (result) {
            // 仅在支持 CallKit 时上报回调事件
            CallKitStatisticHelper.reportCallbackEvent(context, message);
        }
        return result;
    }

    public static void saveWhitelistJson(Context context, String whitelistJson) {
        // Null input is ignored silently. A write failure, such as lacking permission to change
        // secure settings, is logged rather than thrown, while the ConfigManager copy has already
        // been updated.
        if (context == null || whitelistJson == null) {
            return;
        }
        try {
            Settings.Secure.putString(context.getContentResolver(), SPT_CALLKIT_WHITE_APP_LIST_KEY, whitelistJson);
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "updateCallKitAppList: updated whitelistJson: " + whitelistJson);
            }
        } catch (Exception e) {
            ErrorLog.logError("updateCallKitAppList: err", e);
        }
    }
}
