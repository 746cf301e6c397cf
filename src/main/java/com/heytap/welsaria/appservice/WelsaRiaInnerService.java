/*
 * Started service that turns ack commands into upstream messages through WelsaRiaUpMessageManager.
 * onStartCommand hands each intent to AppExecutor, so handleCommand runs off the main thread.
 * handleCommand then reads the command extra. For an ack it reads the message id, register id,
 * package, app id and ack type extras that WelsaRiaIntentProcessor filled in.
 */
package com.heytap.welsaria.appservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.thread.AppExecutor;

import app.log3.Logger2;

import app.push.dispatch.WelsaRiaUpMessageManager;

import com.heytap.welsaria.appservice.InnerServiceConstants.CommandCode;
import com.heytap.welsaria.appservice.InnerServiceConstants.Extras;

/**
 * WelsaRiaInnerService 内部推送服务：
 * 处理 Intent 命令，执行不同的 COMMAND_CODE（例如 ACK 命令），根据结果发送上行消息
 */
public class WelsaRiaInnerService extends Service {

    public final static String TAG = "WelsaRiaInnerService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be reached through startService.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The work is queued and onStartCommand returns at once without waiting for the message to
        // be sent.
        AppExecutor.getInstance().execute(() -> handleCommand(intent));
        return super.onStartCommand(intent, flags, startId);
    }

    public static void handleCommand(Intent intent) {
        Logger2.debugWithTag(TAG, "onStartCommand-intent:" + intent);
        if (intent == null) {
            return;
        }
        // A missing command extra defaults to COMMAND_ACK, so an intent without it is still
        // treated as an ack. COMMAND_UNKNOWN and all other values do nothing.
        int command = intent.getIntExtra(Extras.COMMAND, CommandCode.COMMAND_ACK);
        Logger2.debugWithTag(TAG, "onStartCommand-command:" + command);
        switch (command) {
            case CommandCode.COMMAND_UNKNOWN:
                break;
            case CommandCode.COMMAND_ACK:
                String messageId = intent.getStringExtra("messageID");
                String regId = intent.getStringExtra("register");
                String packageName = intent.getStringExtra("appPackage");
                String appId = intent.getStringExtra("appID");
                // A missing ackType defaults to 2, the same default the processor applies to
                // "ack_type".
                int ackType = intent.getIntExtra("ackType", 2);
                WelsaRiaUpMessageManager.SingletonHolder.getInstance()
                        .sendSmsUpStreamMessage(packageName, appId, messageId, regId, ackType);
                break;
            default:
                break;
        }
    }

}
