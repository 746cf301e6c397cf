/*
 * Decides whether a notification message may be revoked, based on the OS API level, a system
 * setting and the target app's target SDK. getRevokeSupportResult returns one of three result
 * codes. It records a failure reason either on the caller's event builder or, for some denied
 * messages, in a separate statistics event. canRevoke turns that code into a boolean.
 */
package app.push.notify;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import app.log.McsLog;
import app.openid.OpenIdInfo;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import packageutil.PackageHelper;

public class RevokeSupportHelper {
    /**
     * Only RESULT_SUPPORTED makes canRevoke return true; the other two codes both mean no.
     */
    public static final int RESULT_SUPPORTED = 0;
    public static final int RESULT_UNSUPPORTED = 1;
    public static final int RESULT_LEGACY_DENIED = 2;

    public static int getRevokeSupportResult(Context context, NotificationMessage2 notificationMessage, EventModel.Builder mColorBuilder) {
        int result = RESULT_SUPPORTED;

        // Above API 30, the system setting decides first. For example, an app targeting 33 on a
        // device without the setting is unsupported and records system_not_support_and_app_sdk=33.
        // Below API 30, no check runs and the result stays supported.
        if (Build.VERSION.SDK_INT > 30) {
            String totalCustomSupported = Settings.System.getString(context.getContentResolver(),
                    "isSupportTotalCustom");
            if ("support".equals(totalCustomSupported)) {
                result = RESULT_SUPPORTED;
            } else {
                // supported only when the app targets a known SDK of 30 or lower
                String appId = notificationMessage.getAppId();
                int targetAppSdk = PackageHelper.getTargetSdkVersion(context, appId);
                McsLog.debugTagged("SdkUtil", appId + " targetAppSdk = " + targetAppSdk);
                // A target SDK of 0 is not accepted here, even though it is below 30.
                if (targetAppSdk != 0 && targetAppSdk <= 30) {
                    result = RESULT_SUPPORTED;
                } else {
                    result = RESULT_UNSUPPORTED;
                    if (mColorBuilder != null)
                        mColorBuilder.appendKey("failed_type",
                                "system_not_support_and_app_sdk=" + targetAppSdk);
                }
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            // on API 30, apps targeting below API 29 are denied
            String appId = notificationMessage.getAppId();
            int targetAppSdk = PackageHelper.getTargetSdkVersion(context, appId);
            McsLog.debugTagged("SdkUtil", appId + " targetAppSdk = " + targetAppSdk);
            // On API 30 a returned 0 is below 29 and is therefore denied.
            if (targetAppSdk < 29) {
                result = RESULT_LEGACY_DENIED;
                // Type code 9 and 10 messages report the denial in their own push_no_broadcast
                // event with the client id. Other messages only tag the caller's builder, and only
                // when one is given.
                if (notificationMessage.isTypeCode9() || notificationMessage.isTypeCode10()) {
                    EventModel.Builder builder = new EventModel.Builder(context).baseInfo(notificationMessage);
                    String token = OpenIdInfo.getInstance().getClientId();
                    EventModel eventModel = StatisticEventBuilder.build(OpenIdInfo.getInstance(), builder,
                            token, "push_no_broadcast")
                            .appendKey("failed_type", "os_equals_r_app_lower_than_q")
                            .create();
                    OplusStatistics.onCommon(context, eventModel);
                } else {
                    if (mColorBuilder != null) {
                        mColorBuilder.appendKey("failed_type", "os_equals_r_app_lower_than_q");
                    }
                }
            }
        }
        return result;
    }

    public static boolean isSdkVersionSupported(Context context, String appPkgName) {
        try {
            // Reads the sdkVersion meta-data integer. Missing meta-data throws and a missing key
            // reads as 0, so both give false, as does an unknown package.
            Bundle metaData = context.getPackageManager().getApplicationInfo(appPkgName, PackageManager.GET_META_DATA).metaData;
            int sdkVersion = metaData.getInt("sdkVersion");
            return sdkVersion >= 2220;
        }catch (Exception e){
            if (McsLog.isLogEnabled()){
                McsLog.debug("isSupportRevoke:" + e.getLocalizedMessage());
            }
            return false;
        }
    }

    public static boolean canRevoke(Context context, NotificationMessage2 pushMessage, EventModel.Builder mColorBuilder) {
        int result = getRevokeSupportResult(context, pushMessage, mColorBuilder);
        return result == RESULT_SUPPORTED;
    }
}
