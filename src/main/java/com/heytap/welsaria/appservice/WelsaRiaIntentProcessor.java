/*
 * Turns incoming intents into ack commands for WelsaRiaInnerService. handleIntent reads the type,
 * package, user id, message id, app id, ack type and register id, and acts only when the package
 * is non-empty and the type equals 12312. If the intent has no register id, it loads the stored
 * AppRegister for that package and user from AppServiceDbUtil. When no record exists it logs and
 * stops. Otherwise it starts the inner service with an explicit intent carrying COMMAND_ACK and
 * the collected fields.
 */
package com.heytap.welsaria.appservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.db2.AppServiceDbUtil;

import com.heytap.mcs.opush.model.appconfig.AppRegister;

import app.log3.Logger2;

import packageutil.PackageHelper;

import app.context.AppContextHolder;

/**
 * WelsaRiaIntentProcessor Intent 处理器：
 * 接收和处理 Intent 消息，解析 Intent 中的参数（如包名、消息 ID 等），根据消息类型生成 ACK 消息并发送给 WelsaRiaInnerService
 */
public class WelsaRiaIntentProcessor {

    public static final String TAG = "WelsaRiaIntentProcessor";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public volatile static WelsaRiaIntentProcessor instance;

    public final Context context;

    public WelsaRiaIntentProcessor(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is stored; contexts passed on later calls are ignored.
     */
    public static WelsaRiaIntentProcessor getInstance(Context context) {
        if (null == instance) {
            synchronized (WelsaRiaIntentProcessor.class) {
                if (null == instance) {
                    instance = new WelsaRiaIntentProcessor(context);
                }
            }
        }
        return instance;
    }

    public void processIntent(final Intent intent, final boolean broadcast) {
        // Logs only the names of the extras, not their values.
        Logger2.debugWithTag(TAG, "processIntent extras: " + TextUtils.join(",", intent.getExtras().keySet()));
        handleIntent(intent, broadcast);
    }

    public final void handleIntent(final Intent intent, final boolean broadcast) {
        int type = intent.getIntExtra("type", 12288);
        String packageName = intent.getStringExtra("appPackage");
        // With no "userIdentifier" extra, the current user from AppContextHolder is used.
        int userId = intent.getIntExtra("userIdentifier", AppContextHolder.getUserId());
        String messageId = intent.getStringExtra("messageID");
        String appId = intent.getStringExtra("appID");
        // Read as "ack_type" here but forwarded as "ackType", the key the inner service reads.
        int ackType = intent.getIntExtra("ack_type", 2);
        // Forwarded under the key "register", which is what the inner service reads for the
        // register id.
        String regId = intent.getStringExtra("regId");
        Logger2.debugWithTag(TAG, "handleTaldaLorIntent type: " + (type - 0x3000) + ", package: " + packageName
                + ", userId: " + userId + ", messageId: " + messageId + ", appId: " + appId + ", ackType: " + ackType
                + ", regId: " + regId);
        if (!TextUtils.isEmpty(packageName) && type == 12312) {
            if (TextUtils.isEmpty(regId)) {
                AppRegister appRegisterProfile = AppServiceDbUtil
                        .getAppRegister(packageName, null,
                                PackageHelper.getCachedVersionCode(context) > 1013,
                                userId);
                if (appRegisterProfile == null) {
                    Logger2.warnWithTag(TAG, "handleTaldaLorIntent empty registerId, package:"
                            + packageName + ", ackType: " + ackType);
                    return;
                }
                // A stored record fills in the missing register id; a supplied regId skips the
                // database lookup.
                regId = appRegisterProfile.getRegisterId();
                Logger2.debugWithTag(TAG, "handleTaldaLorIntent regId:" + regId + ", package:"
                        + packageName + ", ackType: " + ackType);
            }
            Intent intentService = new Intent();
            // The explicit class makes only WelsaRiaInnerService receive the command.
            intentService.setClass(context, WelsaRiaInnerService.class);
            intentService.putExtra(InnerServiceConstants.Extras.COMMAND,
                    InnerServiceConstants.CommandCode.COMMAND_ACK);
            intentService.putExtra("appPackage", packageName);
            intentService.putExtra("messageID", messageId);
            intentService.putExtra("appID", appId);
            intentService.putExtra("userId", userId);
            intentService.putExtra("register", regId);
            intentService.putExtra("ackType", ackType);
            // Returns at once; the ack itself is sent later on the inner service's executor.
            context.startService(intentService);
        }
    }

}
