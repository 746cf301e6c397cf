/*
 * Delivers a data message to its target app. processSptDataMessage checks that the message is
 * legal and records association-start, doze and freeze statistics. dispatchMessage then adds a
 * background restriction and revokes a covered message. A message for this own package goes to
 * MessageManager. For any other app, a possibly encrypted intent is broadcast with
 * SafeIntentSender, and cleanup of the stored and revoke records is scheduled on the database
 * write thread.
 */
package app.callkit;

import packageutil.PackageHelper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.utils.ThreadUtils;

import app.push.notify.NotificationHelper;

import app.launch.ErrorLog;

import app.push.whitelist.HexUtil;

import modeswitch.McsDebugger;
import app.push.dispatch2.MessageStore;
import app.voice.MessageDispatchUtil;
import app.util.PowerUtil;
import app.util.WakeupUtil;
import app.intent.SafeIntentSender;
import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;
import app.push.message3.AppIdentity;
import app.openid.OpenIdInfo;
import app.push.message.MessageManager;

public class SptDataMessageProcessor {
    public static final String CLASS_NAME = SptDataMessage.class.getSimpleName();

    /**
     * Returns false when notifications are disabled for the app, user and channel, when no revoke
     * record is found, or when an exception occurs. Otherwise it records a covered event and
     * returns true.
     */
    public static boolean revokeCoveredMessage(Context context, SptDataMessage spt) {
        if (!NotificationHelper.getInstance().isNotificationEnabledForUser(context, spt.getAppId(), spt.retryCount, spt.getNotifyChannel())) {
            return false;
        }
        try {
            String revokedMessageId = MessageStore.getRevokeMessageId(context, spt.getAppId(), spt.retryCount, 1, spt.getNotifyChannel());
            if (!TextUtils.isEmpty(revokedMessageId)) {
                StatisticUtil.statisticMessage(context, spt, revokedMessageId, "push_covered");
                // The delete keys on this message's global ID and runs asynchronously, so it may
                // not have finished when the method returns.
                ThreadUtils.executeDbWrite(() -> MessageStore.deleteMessageById(context, "revoke_message", "messageID", spt.globalId));
                return true;
            }
        } catch (Exception e) {
            ErrorLog.logError("SptDataMessageProcessor--Exception:", e);
        }
        return false;
    }

    /**
     * True when PackageHelper allows the app; a false result also records an association-start
     * statistic.
     */
    public static boolean isAssociateStartAllowed(Context context, SptDataMessage sptDataMessage) {
        boolean isAssociateStart = PackageHelper.isPackageAllowed(context, sptDataMessage.getAppId());
        if (!isAssociateStart) {
            if (McsLog.isLogEnabled()) {
                McsDebugger.log("dispatchMessage--" + CLASS_NAME + " app is not in associate start white list");
            }
            StatisticUtil.statisticMessageWithUser(context, sptDataMessage, "association_start_no_permission", sptDataMessage.getNotifyChannel());
        }
        if (McsLog.isLogEnabled()) {
            McsDebugger.log("dispatchMessage--" + CLASS_NAME + " isAssociateStart:" + isAssociateStart);
        }
        return isAssociateStart;
    }

    public static boolean isInDozeWhiteList(Context context, SptDataMessage sptDataMessage) {
        boolean isInDozeWhiteList = PowerUtil.isInDozeWhiteList(context, sptDataMessage.getAppId());
        if (!isInDozeWhiteList) {
            if (McsLog.isLogEnabled()) {
                McsDebugger.log("dispatchMessage--" + CLASS_NAME + " app is not in doze white list");
            }
            StatisticUtil.statisticMessageWithUser(context, sptDataMessage, "doze_wl_invalid", sptDataMessage.getNotifyChannel());
        }
        if (McsLog.isLogEnabled()) {
            McsDebugger.log("dispatchMessage--" + CLASS_NAME + " isInDozeWhiteList:" + isInDozeWhiteList);
        }
        return isInDozeWhiteList;
    }

    public static boolean isAppFrozen(Context context, SptDataMessage sptDataMessage) {
        // The flag that is logged and counted as frozen comes from PackageHelper.isAllowedPackage.
        boolean isFrozen = PackageHelper.isAllowedPackage(context, sptDataMessage.getAppId());
        if (isFrozen) {
            if (McsLog.isLogEnabled()) {
                McsDebugger.log("dispatchMessage--" + CLASS_NAME + " app is frozen");
            }
            StatisticUtil.statisticMessageWithUser(context, sptDataMessage, "app_freeze", sptDataMessage.getNotifyChannel());
        }
        if (McsLog.isLogEnabled()) {
            McsDebugger.log("dispatchMessage--" + CLASS_NAME + " isFrozen:" + isFrozen);
        }
        return isFrozen;
    }

    public static boolean dispatchMessage(Context context, SptDataMessage spt) {
        OplusNotifyHelper.addBackgroundRestriction(context.getPackageName(), spt.getAppId());
        revokeCoveredMessage(context, spt);

        if (context.getPackageName().equals(spt.getAppId())) {
            return processMessage(context,spt);
        }

        return buildTransmitIntent(context, spt);
    }

    /**
     * Process SptDataMessage
     */
    public static boolean processSptDataMessage(Context context, final SptDataMessage sptDataMessage) {
        if (!MessageDispatchUtil.checkMessageLegallyStatus(context, sptDataMessage, CLASS_NAME)) {
            return false;
        }

        // These three calls only log and record statistics; dispatch continues whatever they
        // return.
        isAssociateStartAllowed(context, sptDataMessage);
        isInDozeWhiteList(context, sptDataMessage);
        isAppFrozen(context, sptDataMessage);

        /*
         * send SptDataMessage to the push app
         *
         * if message is not the same as push server app, jump to target app
         */
        return dispatchMessage(context, sptDataMessage);
    }

    /**
     * Removes the stored data message and marks its revoke record with post status 1;
     * sendMessageIntent runs this on the database write thread.
     */
    public static void recordMessageStats(Context context, SptDataMessage sptDataMessage) {
        /*
         * delete the stored message data
         */
        MessageStore.deleteMessageById(context, "spt_data_message", "globalID", sptDataMessage.globalId);
        /*
         * update the revoke record of this message
         */
        MessageStore.updateMessagePostByMessageId(context, "revoke_message", sptDataMessage.globalId, 1);
    }

    public static boolean buildTransmitIntent(Context context, SptDataMessage sptDataMessage) {
        boolean isSdkEncryptSupported = PackageHelper.isSdkVersionMetaSupported(context, sptDataMessage.getAppId());

        return sendMessageIntent(context, sptDataMessage, MessageDispatchUtil.buildEncryptedIntentForApp(sptDataMessage, isSdkEncryptSupported));
    }

    public static boolean sendMessageIntent(Context context, SptDataMessage sptDataMessage, Intent intent) {
        // hold a wake lock for 1200ms
        if (!TextUtils.isEmpty(sptDataMessage.getAppId())
                && TextUtils.equals(sptDataMessage.getAppId(), HexUtil.hexToString(AppIdentity.InstanceHolder.INSTANCE.getEncodedValue()))) {
            // Only for the app whose ID equals the hex-decoded identity value; the wake lock
            // releases itself after the timeout.
            WakeupUtil.acquireWakeLockWithTimeout(context, 1200L);
        }
        try {
            boolean sent = SafeIntentSender.sendSafely(context, sptDataMessage.getAppId(), intent, "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE", sptDataMessage.getNotifyChannel());

            // A failed send records exception code "4" and increments a persistent failure
            // counter, but the broadcast report and cleanup below still run.
            if (!sent) {
                StatisticUtil.statisticMessageException(context, sptDataMessage, "4");
                RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.incrementCount("transmit_message_failed_count");
            }

            reportBroadcastStatus(context, sptDataMessage);

            // Cleanup is skipped when the target is this own package.
            if (!context.getPackageName().equals(sptDataMessage.getAppId())) {
                ThreadUtils.executeDbWrite(() -> {
                    recordMessageStats(context, sptDataMessage);
                });
            }

            if (McsLog.isLogEnabled()) {
                McsDebugger.putStatus("client", "send SptDataMessage to [" + sptDataMessage.getAppId() + "]:" + sptDataMessage);
            }
            return sent;
        } catch (Exception e) {
            McsLog.errorTaggedThrowable("dispatchSptDataMessage", e);
            return false;
        }
    }

    /**
     * Always returns true; delivery goes through MessageManager, with the content, notify ID,
     * global ID and kind passed separately.
     */
    public static boolean processMessage(Context context, SptDataMessage spt) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("MyPushService--processMessage--sptDataMessage:" + spt.toString());
        }
        EventModel.Builder statistic = new EventModel.Builder(context)
                .baseInfo(spt)
                .bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId());
        MessageManager.getInstance().dispatchMessage(context, spt.getContentValue(), spt.getNotifyId(), spt.globalId, spt.getMessageKind(), statistic);
        reportBroadcastStatus(context, spt);
        return true;
    }

    public static void reportBroadcastStatus(Context context, SptDataMessage spt) {
        BaseMessage2 revokeMessage = MessageStore.getRevokeMessageByMessageId(context, spt.globalId);
        // A broadcast is recorded unless a revoke record exists with display type 1.
        if (revokeMessage == null || revokeMessage.getDisplayType() != 1) {
            StatisticUtil.statisticMessageWithUser(context, spt, "push_broadcast", spt.getNotifyChannel());
        }
    }
}
