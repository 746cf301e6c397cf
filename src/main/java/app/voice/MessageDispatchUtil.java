/*
 * Static helpers for the message dispatch path. The two check methods decide whether a message may
 * be shown, either through a strategy-provided config or through built-in region, time-zone,
 * language, app-installed and offline-TTL checks. handleUnshownMessage is the shared reject path:
 * it deletes the stored message and reports a statistic. The remaining methods build the Intents
 * handed to target apps, optionally passing each extra through CryptoUtil.sdkEncrypt.
 */
package app.voice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;


import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.cipher.CryptoUtil;

import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BadgeMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.CallKitMessage;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.SmsDataMessage;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;

import java.util.TimeZone;

import app.push.dispatch2.IntentFactory;
import app.push.dispatch2.MessageStore;
import app.action.ActionHelper;

import app.log.McsLog;

import modeswitch.McsDebugger;

import device.DeviceInfo2;

import taldalor.dispatch.StrategyRouter;
import taldalor.dispatch.MessageConfig;

import packageutil.PackageHelper;

public class MessageDispatchUtil {

    /**
     * An offline message is overdue once its create time plus the TTL in seconds is strictly
     * before now. For example, created at 1,000,000 ms with TTL 60 gives an expiry of 1,060,000
     * ms, so a check at 1,060,001 returns true. Messages that are not offline are never overdue.
     */
    public static boolean isCallKitMessageOverdue(CallKitMessage message, String uniqueLabel) {
        if (McsLog.isLogEnabled()) {
            McsDebugger.log(new StringBuilder("dispatchMessage--").append(uniqueLabel).append(" isOffline: ").append(message.isOffline()).append(" getOfflineTtl: ")
                    .append(message.getOfflineTtl()).toString());
        }
        if (message.isOffline()) {
            // Multiplying by the long literal keeps the seconds-to-milliseconds product in long
            // arithmetic.
            long ttlTime = message.getOfflineTtl() * 1000L;
            if (message.getCreateTime() + ttlTime < System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the same offline-TTL rule as the CallKit check above, here to SptDataMessage.
     */
    public static boolean isSptDataMessageOverdue(SptDataMessage message, String uniqueLabel) {
        if (McsLog.isLogEnabled()) {
            McsDebugger.log(new StringBuilder("dispatchMessage--").append(uniqueLabel).append(" isOffline: ").append(message.isOffline()).append(" getOfflineTtl: ")
                    .append(message.getOfflineTtl()).toString());
        }
        if (message.isOffline()) {
            long ttlTime = message.getOfflineTtl() * 1000L;
            if (message.getCreateTime() + ttlTime < System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized on the class, so it is serialized with checkMessageLegallyStatus. It asks the
     * strategy chosen for this message to build a config, and the config's enabled flag becomes
     * the result.
     */
    public static synchronized boolean checkMessageLegally(Context context, BaseMessage2 message, String tag) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLog("checkMessageLegally -- start: taskId = " + message.getPackageName() + ", inboxId = " + message.getNotifyId());
        }
        MessageConfig messageConfig = StrategyRouter.selectStrategy(message).createConfig(context, message, tag);
        if (messageConfig != null) {
            // In debug mode the message goes through the reject path, with the config's app key
            // passed as the error code, even though the returned value still follows isEnabled.
            if (messageConfig.isDebug()) {
                MessageDispatchUtil.handleUnshownMessage(context, message, messageConfig.getAppKey(), messageConfig.getTag(), null);
            }
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLog("checkMessageLegally -- end: taskId = " + message.getPackageName() + ", inboxId = " + message.getNotifyId() + ", isValid = " + messageConfig.isEnabled());
            }
            return messageConfig.isEnabled();
        } else {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLog("checkMessageLegally: no result. taskId = " + message.getPackageName() + ", inboxId = " + message.getNotifyId());
            }
        }
        return true;
    }

    /**
     * Checks run in a fixed order and the first failing check decides the code and tag. Each
     * region, time-zone or language check only applies when the message carries a non-empty value.
     * Message types not matched below stay legal and return true.
     */
    @Deprecated
    public static synchronized boolean checkMessageLegallyStatus(Context context, BaseMessage2 message, final String uniqueLabel) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.infoLog(uniqueLabel + " checkMessageLegallyStatus");
        }
        // Rejected messages are reported with a code: 2 overdue, 3 no app, 9 region, 10 timezone, 11 language
        boolean isLegal = true;
        String symbolLegal = "";
        String tag = "";

        // Notifications get region, time-zone and language checks, but no installed-app or TTL
        // check.
        if (message instanceof NotificationMessage2) {
            NotificationMessage2 notificationMessage = (NotificationMessage2) message;
            if (!TextUtils.isEmpty(notificationMessage.regionCode) && !McsRegionUtil.isRegionInList(notificationMessage.regionCode)) {
                isLegal = false;
                symbolLegal = "9";
                tag = uniqueLabel + " region not allowed";
                if (McsLog.debugEnabled) {
                    McsDebugger.log("dispatchMessage--" + uniqueLabel + " region [" + notificationMessage.regionCode + "] not match User region: " + DeviceInfo2.getRegionCode());
                }
            } else if (!TextUtils.isEmpty(notificationMessage.timeZone) && !McsRegionUtil.isTimeZoneInList(notificationMessage.timeZone)) {
                isLegal = false;
                symbolLegal = "10";
                tag = uniqueLabel + " timezone not allowed";
                if (McsLog.debugEnabled) {
                    McsDebugger.log("dispatchMessage--" + uniqueLabel + " timezone [" + notificationMessage.timeZone + "] not match " + "User timezone: " + TimeZone.getDefault());
                }
            } else if (!TextUtils.isEmpty(notificationMessage.language) && !McsRegionUtil.isLocaleInList(notificationMessage.language)) {
                isLegal = false;
                symbolLegal = "11";
                tag = uniqueLabel + " language not allowed";
                if (McsLog.debugEnabled) {
                    McsDebugger.log("dispatchMessage--" + uniqueLabel + " language [" + notificationMessage.language + "] not match " + "User language: " + McsRegionUtil.getLocaleRegion());
                }
            } else {
                symbolLegal = "";
            }
        } else if (message instanceof BadgeMessage) {
            BadgeMessage badge = (BadgeMessage) message;
            if (!TextUtils.isEmpty(badge.regionCode) && !McsRegionUtil.isRegionInList(badge.regionCode)) {
                isLegal = false;
                symbolLegal = "9";
            } else if (!TextUtils.isEmpty(badge.timeZone) && !McsRegionUtil.isTimeZoneInList(badge.timeZone)) {
                isLegal = false;
                symbolLegal = "10";
            } else {
                symbolLegal = "";
            }
        } else if (message instanceof CallKitMessage) {
            CallKitMessage callKitMessage = (CallKitMessage) message;
            // The target app id must be non-empty and pass the installed/enabled check before any
            // other test. If it fails, the message is rejected with code 3 and the region,
            // time-zone, language and overdue checks are skipped.
            if (!TextUtils.isEmpty(callKitMessage.getAppId()) && PackageHelper.isEnabledInstalledCheck(context, callKitMessage.getAppId(), callKitMessage.getNotifyChannel(), McsRegionUtil.checkRegionFlag(context))) {
                if (!TextUtils.isEmpty(callKitMessage.regionCode) && !McsRegionUtil.isRegionInList(callKitMessage.regionCode)) {
                    isLegal = false;
                    symbolLegal = "9";
                    tag = uniqueLabel + " region not allowed";
                    if (McsLog.debugEnabled) {
                        McsDebugger.log("dispatchMessage--" + uniqueLabel + " region [" + callKitMessage.regionCode + "] not match User region: " + DeviceInfo2.getRegionCode());
                    }
                } else if (!TextUtils.isEmpty(callKitMessage.timeZone) && !McsRegionUtil.isTimeZoneInList(callKitMessage.timeZone)) {
                    isLegal = false;
                    symbolLegal = "10";
                    tag = uniqueLabel + " timezone not allowed";
                    if (McsLog.debugEnabled) {
                        McsDebugger.log("dispatchMessage--" + uniqueLabel + " timezone [" + callKitMessage.timeZone + "] not match " + "User timezone: " + TimeZone.getDefault());
                    }
                } else if (!TextUtils.isEmpty(callKitMessage.language) && !McsRegionUtil.isLocaleInList(callKitMessage.language)) {
                    isLegal = false;
                    symbolLegal = "11";
                    tag = uniqueLabel + " language not allowed";
                    if (McsLog.debugEnabled) {
                        McsDebugger.log("dispatchMessage--" + uniqueLabel + " language [" + callKitMessage.language + "] not match " + "User language: " + McsRegionUtil.getLocaleRegion());
                    }
                } else if (isCallKitMessageOverdue(callKitMessage, uniqueLabel)) {
                    isLegal = false;
                    symbolLegal = "2";
                    tag = uniqueLabel + " message is overdue";
                    if (McsLog.debugEnabled) {
                        McsDebugger.log("dispatchMessage--" + uniqueLabel + " overdue, offline ttl: " + callKitMessage.getOfflineTtl());
                    }
                } else {
                    symbolLegal = "";
                }
            } else {
                isLegal = false;
                symbolLegal = "3";
                tag = uniqueLabel + " no app:" + callKitMessage.getAppId() + ",msgID:" + callKitMessage.getNotifyId();
            }
        } else if (message instanceof SptDataMessage) {
            SptDataMessage messageData = (SptDataMessage) message;
            // Uses the same gate and check order as the CallKit branch, with the Spt overdue test.
            if (!TextUtils.isEmpty(messageData.getAppId()) && PackageHelper.isEnabledInstalledCheck(context, messageData.getAppId(), messageData.getNotifyChannel(), McsRegionUtil.checkRegionFlag(context))) {
                if (!TextUtils.isEmpty(messageData.regionCode) && !McsRegionUtil.isRegionInList(messageData.regionCode)) {
                    isLegal = false;
                    symbolLegal = "9";
                    tag = uniqueLabel + " region not allowed";
                    if (McsLog.debugEnabled) {
                        McsDebugger.log("dispatchMessage--" + uniqueLabel + " region [" + messageData.regionCode + "] not match User region: " + DeviceInfo2.getRegionCode());
                    }
                } else if (!TextUtils.isEmpty(messageData.timeZone) && !McsRegionUtil.isTimeZoneInList(messageData.timeZone)) {
                    isLegal = false;
                    symbolLegal = "10";
                    tag = uniqueLabel + " timezone not allowed";
                    if (McsLog.debugEnabled) {
                        McsDebugger.log("dispatchMessage--" + uniqueLabel + " timezone [" + messageData.timeZone + "] not match " + "User timezone: " + TimeZone.getDefault());
                    }
                } else if (!TextUtils.isEmpty(messageData.language) && !McsRegionUtil.isLocaleInList(messageData.language)) {
                    isLegal = false;
                    symbolLegal = "11";
                    tag = uniqueLabel + " language not allowed";
                    if (McsLog.debugEnabled) {
                        McsDebugger.log("dispatchMessage--" + uniqueLabel + " language [" + messageData.language + "] not match " + "User language: " + McsRegionUtil.getLocaleRegion());
                    }
                } else if (isSptDataMessageOverdue(messageData, uniqueLabel)) {
                    isLegal = false;
                    symbolLegal = "2";
                    tag = uniqueLabel + " message is overdue";
                    if (McsLog.debugEnabled) {
                        McsDebugger.log("dispatchMessage--" + uniqueLabel + " overdue, offline ttl: " + messageData.getOfflineTtl());
                    }
                } else {
                    symbolLegal = "";
                }
            } else {
                isLegal = false;
                symbolLegal = "3";
                tag = uniqueLabel + " no app:" + messageData.getAppId() + ",msgID:" + messageData.getNotifyId();
            }
        }
        // Only rejected messages reach the reject path, which deletes or reports them using the
        // collected code and tag.
        if (!isLegal) {
            handleUnshownMessage(context, message, symbolLegal, tag, null);
        }
        return isLegal;
    }

    /**
     * The stored row is deleted by global id unconditionally. A statistic is recorded only when
     * the label is non-empty, as an exception statistic when isError is true and as a normal one
     * otherwise.
     */
    public static void reportMessageStatistics(Context context, NotificationMessage2 message, String label, boolean isError) {
        MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", message.globalId);
        if (!TextUtils.isEmpty(label)) {
            if (isError) {
                StatisticUtil.statisticMessageException(context, message, label);
            } else {
                StatisticUtil.statisticMessage(context, message, label);
            }
        }
    }

    /**
     * Each message type is handled differently. Notification and SptData messages are deleted from
     * the spt_notification_message table. CallKit messages are deleted from the spt_data_message
     * table. Badges are only reported and never deleted. Any other type is ignored.
     */
    public static void handleUnshownMessage(Context context, BaseMessage2 message, String errorCode, String tag, String errorCode1) {
        if (message instanceof NotificationMessage2) {
            NotificationMessage2 notificationMessage = (NotificationMessage2) message;
            MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", notificationMessage.globalId);
            // A non-empty errorCode1 takes precedence and is recorded as a normal statistic.
            // Otherwise errorCode, if non-empty, is recorded as an exception statistic.
            if (!TextUtils.isEmpty(errorCode1)) {
                if (McsLog.isLogEnabled()) {
                    McsDebugger.putStatus("client", "SptNotificationMessage can't show ,delete[" + errorCode1 + "]");
                }
                StatisticUtil.statisticMessage(context, message, errorCode1);
            } else {
                if (McsLog.isLogEnabled()) {
                    McsDebugger.putStatus("client", "SptNotificationMessage can't show ,delete[" + tag + "]");
                }
                if (!TextUtils.isEmpty(errorCode)) {
                    StatisticUtil.statisticMessageException(context, message, errorCode);
                }
            }
        } else if (message instanceof SptDataMessage) {
            SptDataMessage messageData = (SptDataMessage) message;
            MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", messageData.globalId);
            if (McsLog.isLogEnabled()) {
                McsDebugger.putStatus("client", "SptNotificationMessage can't show ,delete[" + tag + "]");
            }
            if (!TextUtils.isEmpty(errorCode)) {
                StatisticUtil.statisticMessageException(context, message, errorCode);
            }
        } else if (message instanceof BadgeMessage) {
            // Unlike the other branches, this reports errorCode without checking whether it is
            // empty.
            StatisticUtil.statisticMessage(context, message, errorCode);
        } else if (message instanceof CallKitMessage) {
            CallKitMessage callKitMessage = (CallKitMessage) message;
            MessageStore.deleteMessageById(context, "spt_data_message", "globalID", callKitMessage.globalId);
            if (McsLog.isLogEnabled()) {
                McsDebugger.putStatus("client", "CallKitMessage can't show, delete[" + tag + "]");
            }
            if (!TextUtils.isEmpty(errorCode)) {
                StatisticUtil.statisticMessageException(context, message, errorCode);
            }
        }
    }

    /**
     * Builds a package-targeted intent with the base identifiers. Extra fields depend on the
     * flags: global ids when includeExtendedParams is true, and a fixed message code when
     * includeType is true. startDate is added only when it is positive.
     */
    public static Intent buildMessageIntent(Context context, BaseMessage2 message, boolean includeExtendedParams, boolean includeType, long startDate) {
        Intent intent = IntentFactory.createPackageIntent(context, ActionHelper.getInstance().getActionName());
        intent.putExtra("messageID", message.getNotifyId());
        intent.putExtra("taskID", message.getPackageName());
        intent.putExtra("appPackage", message.getAppId());
        intent.putExtra("uniqueID", message.getMessageId());
        intent.putExtra("type", message.getMessageKind());

        if (includeExtendedParams) {
            intent.putExtra("appID", message.getMessageSource());
            intent.putExtra("globalID", message.getMessageId());
        }

        if (startDate > 0) {
            intent.putExtra("startDate", startDate);
        }

        if (includeType) {
            intent.putExtra("message", 8195);
        }

        return intent;
    }

    public static Intent buildMessageIntentWithDefaults(Context context, NotificationMessage2 message, boolean includeExtendedParams) {
        // Passes the same flag for both extended params and type, and -1 as the start date, so
        // startDate is never added here.
        return buildMessageIntent(context, message, includeExtendedParams, includeExtendedParams, -1L);
    }

    /**
     * Starts from the base intent addressed to the message's app id, then adds the content fields.
     * Numeric values are turned into strings by concatenation before each one is passed through
     * sdkEncrypt with the same flag.
     */
    public static Intent buildEncryptedIntent(AppMessage message, boolean encrypt) {
        Intent intent = buildTaldalorIntent(message, encrypt, message.getAppId());
        intent.putExtra("message", CryptoUtil.sdkEncrypt("4098", encrypt));
        intent.putExtra("title", CryptoUtil.sdkEncrypt(message.getTitle(), encrypt));
        intent.putExtra("content", CryptoUtil.sdkEncrypt(message.getContent(), encrypt));
        intent.putExtra("rule", CryptoUtil.sdkEncrypt(message.getRule(), encrypt));
        intent.putExtra("startDate", CryptoUtil.sdkEncrypt("" + message.getStartDate(), encrypt));
        intent.putExtra("endDate", CryptoUtil.sdkEncrypt("" + message.getEndDate(), encrypt));
        intent.putExtra("balanceTime", CryptoUtil.sdkEncrypt("" + message.getBalanceTime(), encrypt));
        intent.putExtra("timeRanges", CryptoUtil.sdkEncrypt(message.getTimeRanges(), encrypt));
        intent.putExtra("forcedDelivery", CryptoUtil.sdkEncrypt("" + message.getForcedDelivery(), encrypt));
        intent.putExtra("distinctBycontent", CryptoUtil.sdkEncrypt("" + message.getDistinctByContent(), encrypt));
        return intent;
    }

    /**
     * Builds a new intent with the receive action, addressed to the given package. Values joined
     * with "" become strings, so a null package name is sent as "null".
     */
    public static Intent buildTaldalorIntent(BaseMessage2 message, boolean encrypt, String packageName) {
        Intent intent = new Intent();
        intent.setAction("com.heytap.mcs.action.RECEIVE_MCS_MESSAGE");
        intent.setPackage(packageName);

        intent.putExtra("type", CryptoUtil.sdkEncrypt(message.getMessageKind() + "", encrypt));
        intent.putExtra("messageID", CryptoUtil.sdkEncrypt(message.getNotifyId() + "", encrypt));
        intent.putExtra("taskID", CryptoUtil.sdkEncrypt(message.getPackageName() + "", encrypt));
        intent.putExtra("appPackage", CryptoUtil.sdkEncrypt(message.getAppId(), encrypt));

        intent.putExtra("notifyID", CryptoUtil.sdkEncrypt((message.retryCount) + "", encrypt));

        intent.putExtra("miniProgramPkg", CryptoUtil.sdkEncrypt(message.getTitle(), encrypt));
        return intent;
    }

    /**
     * Builds its own intent rather than reusing the base one, so notifyID is absent here. The same
     * fixed code is used for both type and message.
     */
    public static Intent buildMiniProgramIntent(SmsDataMessage messageData, boolean encrypt, String packageName) {
        Intent intent = new Intent();
        intent.setAction("com.heytap.mcs.action.RECEIVE_MCS_MESSAGE");
        intent.setPackage(packageName);

        intent.putExtra("type", CryptoUtil.sdkEncrypt("4103", encrypt));

        intent.putExtra("message", CryptoUtil.sdkEncrypt("4103", encrypt));

        intent.putExtra("messageID", CryptoUtil.sdkEncrypt(messageData.getNotifyId() + "", encrypt));
        intent.putExtra("taskID", CryptoUtil.sdkEncrypt(messageData.getPackageName() + "", encrypt));
        intent.putExtra("appPackage", CryptoUtil.sdkEncrypt(messageData.getAppId(), encrypt));

        intent.putExtra("appID", CryptoUtil.sdkEncrypt(messageData.getMessageSource(), encrypt));
        intent.putExtra("content", CryptoUtil.sdkEncrypt(messageData.getContent(), encrypt));
        intent.putExtra("globalID", CryptoUtil.sdkEncrypt(messageData.globalId, encrypt));
        intent.putExtra("appMsgId", CryptoUtil.sdkEncrypt(messageData.getAppMsgId(), encrypt));
        intent.putExtra("description", CryptoUtil.sdkEncrypt("DESCRIPTION", encrypt));
        return intent;
    }


    /**
     * Extends the base intent, addressed to the message's app id, with SptData content, source,
     * global id and description, all passed through sdkEncrypt.
     */
    public static Intent buildEncryptedIntentForApp(SptDataMessage message, boolean encrypt) {
        Intent intent = buildTaldalorIntent(message, encrypt, message.getAppId());
        intent.putExtra("message", CryptoUtil.sdkEncrypt("4103", encrypt));
        intent.putExtra("appID", CryptoUtil.sdkEncrypt(message.getMessageSource(), encrypt));
        intent.putExtra("content", CryptoUtil.sdkEncrypt(message.getContentValue(), encrypt));
        intent.putExtra("globalID", CryptoUtil.sdkEncrypt(message.globalId, encrypt));
        intent.putExtra("description", CryptoUtil.sdkEncrypt(message.getDescription(), encrypt));
        return intent;
    }

}
