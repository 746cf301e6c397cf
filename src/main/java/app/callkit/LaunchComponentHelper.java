package app.callkit;

import packageutil.PackageHelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import app.log.McsLog;
import app.launch.ExceptionLog;
import app.launch.PairLog;
import app.push.message.SptEnhancedDataMessageHandler;

import com.heytap.mcs.cipher.CryptoUtil;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;

import java.util.List;

/**
 * Static helpers for one service action: checking whether a package declares a handler for it,
 * building the intent that targets it, and passing a message to the enhanced data handler.
 */
public class LaunchComponentHelper {
    public static final String TAG = "t";
    /**
     * Extra key under which createTransmitIntent stores a bundle with the unencrypted message ID
     * and package name.
     */
    public static final String BUNDLE_KEY = "bundle";

    /**
     * Returns true at the first resolved entry with a non-null serviceInfo; a null context, an
     * empty appId, no match or a thrown exception all give false.
     */
    public static boolean hasLaunchComponent(Context context, String appId) {
        if (context != null && !TextUtils.isEmpty(appId)) {
            try {
                Intent launchComponentIntent = new Intent();
                launchComponentIntent.setAction("com.heytap.mcs.action.LAUNCH_COMPONENT_VIA_MCS");
                launchComponentIntent.setPackage(appId);
                // Setting the package limits the query to services declared by appId, so other
                // apps handling the same action are not counted.
                List<ResolveInfo> parcelableExtra = context.getPackageManager().queryIntentServices(launchComponentIntent, 0);
                if (parcelableExtra != null && !parcelableExtra.isEmpty()) {
                    for (ResolveInfo resolveInfo : parcelableExtra) {
                        if (!(resolveInfo == null || resolveInfo.serviceInfo == null)) {
                            if (McsLog.isLogEnabled()) {
                                McsLog.debug("hasLaunchComponentAction--resolveInfo:" + resolveInfo.serviceInfo.name);
                            }
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // After logging, control falls through to the not-found log and the false return.
                ExceptionLog.logException(e, new StringBuilder("hasLaunchComponentAction--Exception:"));
            }
            if (McsLog.isLogEnabled()) {
                PairLog.logPair("LaunchComponentAction not found for: ", appId);
            }
        }
        return false;
    }

    public static boolean dispatchMessage(Context context, SptDataMessage sptDataMessage) {
        // The message is dereferenced for its keep-alive TTL before the call, so a null message
        // throws here.
        return new SptEnhancedDataMessageHandler(0).processSptEnhancedDataMessage(context, sptDataMessage, sptDataMessage.getKeepAliveTtl());
    }

    /**
     * Uses the same action and package that hasLaunchComponent queries, so the intent reaches the
     * service that check found.
     */
    public static Intent createTransmitIntent(Context context, SptDataMessage sptDataMessage) {
        boolean sdkVersionSupported = PackageHelper.isSdkVersionMetaSupported(context, sptDataMessage.getAppId());
        Intent intent = new Intent();
        intent.setAction("com.heytap.mcs.action.LAUNCH_COMPONENT_VIA_MCS");
        intent.setPackage(sptDataMessage.getAppId());
        intent.putExtra("messageID", CryptoUtil.sdkEncrypt(sptDataMessage.globalId, sdkVersionSupported));
        intent.putExtra("appPackage", CryptoUtil.sdkEncrypt(sptDataMessage.getAppId(), sdkVersionSupported));
        intent.putExtra("content", CryptoUtil.sdkEncrypt(sptDataMessage.getContentValue(), sdkVersionSupported));
        // The message kind becomes a decimal string before encryption, so kind 3 is sent as the
        // encrypted form of "3".
        intent.putExtra("type", CryptoUtil.sdkEncrypt(String.valueOf(sptDataMessage.getMessageKind()), sdkVersionSupported));
        // The TTL is the only top-level extra that is not passed through sdkEncrypt.
        intent.putExtra("keepAliveTtl", sptDataMessage.getKeepAliveTtl());
        Bundle bundle = new Bundle();
        bundle.putString("messageID", sptDataMessage.globalId);
        bundle.putString("appPackage", sptDataMessage.getAppId());
        intent.putExtra(BUNDLE_KEY, bundle);
        if (McsLog.isLogEnabled()) {
            McsLog.debug("createEnhancedDataMessageTransmitIntent: intent = " + intent.toString());
        }
        return intent;
    }
}
