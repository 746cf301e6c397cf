/*
 * Routes a data message that should start a component in its target app. checkCallkitSupport first
 * requires a minimum SDK version and then calls dispatchCallkitMessage. That method handles
 * messages for this own package locally and passes all others to sendCallkitMessage.
 * sendCallkitMessage builds the launch intent with createCallkitIntent, checks the target's
 * manifest flag through isAppSupportCallkit, clamps the keep-alive TTL and hands everything to
 * ServiceBindManager. It reports failures through StatisticUtil events instead of exceptions.
 */
package app.callkit;

import packageutil.PackageHelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.cipher.CryptoUtil;

import com.heytap.mcs.taldalor.model.message.SptDataMessage;

import app.notification.ExceptionLogHelper;
import app.notify.oplus.OplusNotifyHelper;
import app.push.message.ServiceBindManager;
import app.log.McsLog;

public class CallkitDataMessageUtil {
    public static final String TAG = "SptCallkitDataMessageUtil";
    /**
     * Threshold passed to PackageHelper.isSdkVersionAtLeast in checkCallkitSupport; apps below it
     * are rejected before any dispatch work starts.
     */
    public static final int MIN_CALLKIT_SDK_VERSION = 3900;
    /**
     * sendCallkitMessage replaces a TTL of zero or less with this default and caps any larger TTL
     * at MAX_TTL_SECONDS.
     */
    public static final int DEFAULT_TTL_SECONDS = 30;
    public static final int MAX_TTL_SECONDS = 60;
    /**
     * Boolean meta-data entry in the target app's manifest; if it is absent, the app counts as not
     * supporting callkit delivery.
     */
    public static final String SUPPORT_CALLKIT_META_KEY = "supportCallkitDataBind";
    public static final String BUNDLE_KEY = "bundle";
    /**
     * Every string extra goes through CryptoUtil.sdkEncrypt with the same flag, so the receiver
     * gets all of them either encrypted or not. messageID and globalID both carry globalId, and
     * keepAliveTtl is the raw, unclamped value.
     */
    public static Intent createCallkitIntent(SptDataMessage item, boolean isMessageEncrypt) {
        Intent intent = new Intent();
        intent.setAction("com.heytap.mcs.action.LAUNCH_COMPONENT_VIA_MCS");
        // Makes the intent explicit to the target package, so only components of that app can
        // resolve it.
        intent.setPackage(item.getAppId());
        intent.putExtra("messageID", CryptoUtil.sdkEncrypt(item.globalId, isMessageEncrypt));
        intent.putExtra("appPackage", CryptoUtil.sdkEncrypt(item.getAppId(), isMessageEncrypt));
        intent.putExtra("content", CryptoUtil.sdkEncrypt(item.getContentValue(), isMessageEncrypt));
        intent.putExtra("type", CryptoUtil.sdkEncrypt("" + item.getMessageKind(), isMessageEncrypt));
        intent.putExtra("appID", CryptoUtil.sdkEncrypt(item.getMessageSource(), isMessageEncrypt));
        intent.putExtra("globalID", CryptoUtil.sdkEncrypt(item.globalId, isMessageEncrypt));
        intent.putExtra("description", CryptoUtil.sdkEncrypt(item.getDescription(), isMessageEncrypt));
        intent.putExtra("keepAliveTtl", item.getKeepAliveTtl());
        // The nested bundle repeats the message ID and package without passing them through
        // sdkEncrypt.
        Bundle bundle = new Bundle();
        bundle.putString("messageID", item.globalId);
        bundle.putString("appPackage", item.getAppId());
        intent.putExtra(BUNDLE_KEY, bundle);
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "createCallkitDataMessageTransmitIntent: intent = " + intent.toString());
        }
        return intent;
    }
    /**
     * Dispatch CallkitDataMessage
     */
    public static boolean dispatchCallkitMessage(Context context, SptDataMessage spt) {
        // Same preamble as SptDataMessageProcessor.dispatchMessage; the result of
        // revokeCoveredMessage is ignored, so dispatch goes on whether or not a covered message
        // was found.
        OplusNotifyHelper.addBackgroundRestriction(context.getPackageName(), spt.getAppId());
        SptDataMessageProcessor.revokeCoveredMessage(context, spt);

        // A message addressed to this own package never reaches the meta-data check or the service
        // bind.
        if (context.getPackageName().equals(spt.getAppId())) {
            // If the appPackage of the pushed message is self, process message directly by self
            return SptDataMessageProcessor.processMessage(context,spt);
        }

        return sendCallkitMessage(context, spt);
    }
    /**
     * Check if app supports CallkitDataMessage in SDK level
     * @param context context
     * @param appPkg app package name
     * @return true if app supports CallkitDataMessage in SDK level
     */
    public static boolean isAppSupportCallkit(Context context, String appPkg) {
        // Returns false for a null context, an empty package, an uninstalled package, an app
        // without meta-data, or any other exception.
        if (context != null && !TextUtils.isEmpty(appPkg)) {
            try {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(appPkg, PackageManager.GET_META_DATA);
                if (app != null && app.metaData != null) {
                    // getBoolean with default false, so a missing entry, or one that is not a
                    // boolean, means unsupported.
                    return app.metaData.getBoolean(SUPPORT_CALLKIT_META_KEY, false);
                }
            } catch (PackageManager.NameNotFoundException exception) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "isAppSupportCallkitInSdk NameNotFoundException: "  + exception.getMessage());
                }
            } catch (Exception exception) {
                if (McsLog.isLogEnabled()) {
                    ExceptionLogHelper.logException(exception, new StringBuilder("isAppSupportCallkitInSdk Exception: "), TAG);
                }
            }
        }
        return false;
    }
    public static boolean sendCallkitMessage(Context context, SptDataMessage sptData) {
        boolean transmitted;
        // Encryption follows the same SDK meta-data check that
        // SptDataMessageProcessor.buildTransmitIntent uses.
        boolean metaSupported = PackageHelper.isSdkVersionMetaSupported(context, sptData.getAppId());
        String messageId = sptData.globalId;
        Intent ext = createCallkitIntent(sptData, metaSupported);
        String appId = sptData.getAppId();
        String clientVersion = sptData.getClientVersion();
        String messageType = StatisticUtil.getMessageTypeString(sptData.getMessageKind());
        if (isAppSupportCallkit(context, appId)) {
            // For example, a TTL of 0 becomes 30, 90 becomes 60 and 45 stays 45. Only this clamped
            // value goes to the bind call; the intent extra keeps the original.
            int ttl = sptData.getKeepAliveTtl();
            if (ttl <= 0) {
                ttl = DEFAULT_TTL_SECONDS;
            }
            if (ttl > MAX_TTL_SECONDS) {
                ttl = MAX_TTL_SECONDS;
            }
            // The bind call's result becomes this method's return value.
            transmitted = ServiceBindManager.getInstance().bindWithLifecycle(context, ext, messageId, ttl, clientVersion, messageType);
        } else {
            McsLog.warnTagged(TAG, "App " + appId + " does not support CallkitDataMessage in TaldalorSdk");
            // Recorded as an open failure, whereas checkCallkitSupport records a failed version
            // gate as an ignore event.
            StatisticUtil.statisticMessageLaunchEvent(context, "push_transmit_open_fail", messageId, appId, "sdk_version_not_support", clientVersion, messageType);
            transmitted = false;
        }
        return transmitted;
    }

    /**
     * Check SDK version, then dispatch message
     * @param context context
     * @param sptData SptDataMessage
     * @return true if the message was dispatched
     */
    public static boolean checkCallkitSupport(Context context, SptDataMessage sptData) {
        // Version gate first; the manifest flag is checked later, and only for messages addressed
        // to another app.
        if (!PackageHelper.isSdkVersionAtLeast(context, sptData.getAppId(), MIN_CALLKIT_SDK_VERSION)) {
            StatisticUtil.statisticMessageLaunchEvent(context, "push_transmit_open_app_ignore", sptData.globalId, sptData.getAppId(), "sdk_version_not_support", sptData.getClientVersion(), StatisticUtil.getMessageTypeString(sptData.getMessageKind()));
            return false;
        }
        return dispatchCallkitMessage(context, sptData);
    }
}
