/*
 * Filters incoming push messages of one kind and forwards each as a broadcast intent to the app
 * the message names. accept casts a matching message to SmsDataMessage and calls dispatchMessage.
 * dispatchMessage checks the message's region, time zone and language against the device lists. A
 * message that fails a check is discarded with a statistics code; otherwise an intent carrying the
 * default SMS package is built and sent. On every path dispatchMessage deletes the message's row
 * from "sms_message", either through discardMessage or in its finally block.
 */
package app.push.message;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.text.TextUtils;

import app.push.dispatch2.MessageStore;
import push.task.MessageFilter;
import app.log.McsLog;
import app.voice.MessageDispatchUtil;
import app.intent.SafeIntentSender;
import app.notify.oplus.OplusNotifyHelper;
import packageutil.PackageHelper;
import device.DeviceInfo2;
import modeswitch.McsDebugger;

import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.SmsDataMessage;

import java.util.TimeZone;

public class SmsMessageHandler implements MessageFilter {
    /**
     * Log prefix; it holds the simple class name of SmsDataMessage, not of this handler.
     */
    public static final String tag = SmsDataMessage.class.getSimpleName();

    public SmsMessageHandler() {
    }

    /**
     * Deletes the row for this message's globalId from "sms_message". exceptionType is a statistics code and
     * is reported only when it is non-empty. deleteInfo only reaches the debug status, and only when
     * logging is on.
     */
    public static void discardMessage(Context context, SmsDataMessage smsDataMessage, String exceptionType, String deleteInfo) {
        MessageStore.deleteMessageByValue(context, "sms_message", "globalID", new String[]{smsDataMessage.globalId});
        if (McsLog.isLogEnabled()) {
            McsDebugger.putStatus("client", "SmsDataMessage check fail ," + "delete-info:" + deleteInfo);
        }
        if (!TextUtils.isEmpty(exceptionType)) {
            StatisticUtil.statisticMessageException(context, smsDataMessage, exceptionType);
        }
    }

    public static void dispatchMessage(Context context, SmsDataMessage smsDataMessage) {
        // The three checks run in this order and the first mismatch wins, so a message whose
        // region is outside the list is discarded with code "9" even if its time zone would also
        // fail. An empty field skips its check, so a message with no region, time zone or language
        // goes straight to delivery.
        if (!TextUtils.isEmpty(smsDataMessage.regionCode) && !McsRegionUtil.isRegionInList(smsDataMessage.regionCode)) {
            if (McsLog.isLogEnabled()) {
                McsDebugger.log("dispatchMessage--" + tag + " region [" + smsDataMessage.regionCode + "] not match User region: " + DeviceInfo2.getRegionCode());
            }
            discardMessage(context, smsDataMessage, "9", tag + " region not allowed");
        } else if (!TextUtils.isEmpty(smsDataMessage.timeZone) && !McsRegionUtil.isTimeZoneInList(smsDataMessage.timeZone)) {
            if (McsLog.isLogEnabled()) {
                McsDebugger.log("dispatchMessage--" + tag + " timezone [" + smsDataMessage.timeZone + "] not match User timezone: " + TimeZone.getDefault());
            }
            discardMessage(context, smsDataMessage, "10", tag + " timezone not allowed");
        } else if (!TextUtils.isEmpty(smsDataMessage.language) && !McsRegionUtil.isLocaleInList(smsDataMessage.language)) {
            if (McsLog.isLogEnabled()) {
                McsDebugger.log("dispatchMessage--" + tag + " language [" + smsDataMessage.language + "] not match User language: " + McsRegionUtil.getLocaleRegion());
            }
            discardMessage(context, smsDataMessage, "11", tag + " language not allowed");
        } else {
            // Delivery path: the SDK metadata flag for the target app and the resolved SMS package
            // both feed buildMiniProgramIntent.
            OplusNotifyHelper.addBackgroundRestriction(context.getPackageName(), smsDataMessage.getAppId());
            boolean isSdkVersionMetaSupported = PackageHelper.isSdkVersionMetaSupported(context, smsDataMessage.getAppId());
            String smsPackage = getSmsPackage(context);
            try {
                Intent buildMiniProgramIntent = MessageDispatchUtil.buildMiniProgramIntent(smsDataMessage, isSdkVersionMetaSupported, smsPackage);
                SafeIntentSender.sendSafely(context, smsDataMessage.getAppId(), buildMiniProgramIntent, "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE", smsDataMessage.getNotifyChannel());
                StatisticUtil.statisticMessageWithUser(context, smsDataMessage, "push_broadcast", smsDataMessage.getNotifyChannel());
                if (McsLog.isLogEnabled()) {
                    McsDebugger.log("dispatchMessage SMS to SMS:[" + smsPackage + "] , messageId :" + smsDataMessage.getNotifyId());
                }
            } catch (Exception unused) {
                // A failure while building or sending is only logged here, and the push_broadcast
                // statistic is then not recorded.
                McsLog.errorWithLineTag("dispatchMessage--SmsDataMessage--Exception");
            } finally {
                // Runs whether sending succeeded or threw, matching the deletion that
                // discardMessage does on the rejected paths.
                MessageStore.deleteMessageByValue(context, "sms_message", "globalID", new String[]{smsDataMessage.globalId});
            }
        }
    }

    public static String getSmsPackage(Context context) {
        String defaultSmsPackage;
        // getDefaultSmsPackage gives null when no default SMS app is set, and a thrown exception
        // is treated the same way. Either case falls back to a fixed package name, so callers
        // never get null.
        try {
            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
        } catch (Exception unused) {
            defaultSmsPackage = null;
        }
        return defaultSmsPackage != null ? defaultSmsPackage : "com.android.mms";
    }

    @Override
    public boolean accept(Context context, BaseMessage2 baseMessage2) {
        // Only messages of kind 4106 are taken; null or any other kind returns false and the
        // message is left untouched.
        if (baseMessage2 == null || baseMessage2.getMessageKind() != 4106) {
            return false;
        }
        McsLog.info("handleMessage-RevokeMessage-message:" + baseMessage2);
        // The cast assumes every message of this kind is an SmsDataMessage.
        SmsDataMessage smsDataMessage = (SmsDataMessage) baseMessage2;
        dispatchMessage(context, smsDataMessage);
        // Returns true once the message is dispatched; the debug status is written only when the
        // logging flag is set.
        if (!McsLog.logEnabled) {
            return true;
        }
        McsDebugger.putStatus("client", "process SmsDataMessage:" + smsDataMessage.toString());
        return true;
    }

    // The argument is not used.
    public SmsMessageHandler(int i) {
    }
}
