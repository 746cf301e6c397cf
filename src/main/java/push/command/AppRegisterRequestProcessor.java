/*
 * Handles four commands that read or change one app's stored AppRegister record: turning its push
 * status on or off, reporting that status, and setting its push time from the message parameter.
 * process picks the handler by command code. Each handler fetches the record with the same
 * getAppRegister call, keyed by app package, mini program package and user ID. The write handlers
 * change the in-memory copy, hand the DB update to ThreadUtils.executeDbWrite and record an event
 * through DeviceIdProvider.saveEvent. Only the query and push-time commands produce an ApiResult;
 * the others return null.
 */
package push.command;

import android.content.Context;
import android.text.TextUtils;

import app.db2.AppServiceDbUtil;
import app.db2.DeviceIdProvider;
import app.result.ApiResult;
import app.util.MiniProgramUtil;
import com.heytap.mcs.opush.model.appconfig.AppRegister;
import com.heytap.mcs.taldalor.model.message.CommandMessage;
import com.heytap.mcs.utils.ThreadUtils;
import packageutil.PackageHelper;

public class AppRegisterRequestProcessor implements CommandProcessor {
    public AppRegisterRequestProcessor() {}

    @Override
    public ApiResult process(Context context, CommandMessage dcoreMessage) {
        ApiResult apiResult = null;
        // This value is the mini program package from the message extra, used as the second key in
        // every getAppRegister call below.
        String registerId = MiniProgramUtil.getMiniProgramPkg(dcoreMessage.getExtra());
        if (dcoreMessage.getCommand() == 12299) {
            enableAppRegister(context, dcoreMessage, registerId);
        } else {
            if (dcoreMessage.getCommand() == 12300) {
                disableAppRegister(context, dcoreMessage, registerId);
            } else if (dcoreMessage.getCommand() == 12306) {
                apiResult = queryRegisterCode(context, dcoreMessage, registerId);
            } else if (dcoreMessage.getCommand() == 12298) {
                apiResult = setRegisterAlias(context, dcoreMessage, registerId);
            }
        }
        return apiResult;
    }

    public static void disableAppRegister(final Context context, CommandMessage dcoreMessage, String registerId) {
        // Nothing happens when no record exists. The status is set on the object before the write
        // is handed off, so both the DB update and the saved event carry 0.
        AppRegister appRegister = AppServiceDbUtil.getAppRegister(dcoreMessage.getAppPackage(), registerId, PackageHelper.getCachedVersionCode(context) > 1013, dcoreMessage.getUserId());
        if (appRegister != null) {
            appRegister.setPushStatus(0);
            ThreadUtils.executeDbWrite(new Runnable() {
                @Override
                public void run() {
                    AppServiceDbUtil.updateAppPushStatus(context, appRegister);
                }
            });
            DeviceIdProvider.saveEvent(context, dcoreMessage.getAppPackage(), 0, appRegister.getPushTime(),
                    appRegister.getRegisterId(), dcoreMessage.getUserId());
        }
    }

    public static ApiResult setRegisterAlias(final Context context, CommandMessage dcoreMessage, String registerId) {
        final AppRegister appRegister = AppServiceDbUtil.getAppRegister(dcoreMessage.getAppPackage(), registerId, PackageHelper.getCachedVersionCode(context) > 1013,
                dcoreMessage.getUserId());
        // An empty parameter or a missing record skips the write and the event, but a result with
        // code 0 is still returned.
        if (!TextUtils.isEmpty(dcoreMessage.getParam()) && appRegister != null) {
            appRegister.setPushTime(dcoreMessage.getParam());
            ThreadUtils.executeDbWrite(new Runnable() {
                @Override
                public void run() {
                    AppServiceDbUtil.updateAppPushTime(context, appRegister);
                }
            });
            DeviceIdProvider.saveEvent(context, dcoreMessage.getAppPackage(), appRegister.getPushStatus(),
                    appRegister.getPushTime(), appRegister.getRegisterId(), dcoreMessage.getUserId());
        }
        ApiResult apiResult = new ApiResult();
        int effect = 0;
        apiResult.mCode = effect;
        // With no record, mContent is left unset. Otherwise it is the push time just stored, or
        // the existing one when the parameter was empty.
        if (appRegister != null) {
            apiResult.mContent = appRegister.getPushTime();
        }
        return apiResult;
    }

    public static ApiResult queryRegisterCode(Context context, CommandMessage dcoreMessage, String registerId) {
        AppRegister appRegister = AppServiceDbUtil.getAppRegister(dcoreMessage.getAppPackage(), registerId, PackageHelper.getCachedVersionCode(context) > 1013,
                dcoreMessage.getUserId());
        ApiResult apiResult = new ApiResult();
        int effect = 0;
        apiResult.mCode = effect;
        // Content is the push status as text, e.g. "1" after enableAppRegister. It is "0" when no
        // record exists, which reads the same as a disabled record.
        apiResult.mContent = appRegister != null ? String.valueOf(appRegister.getPushStatus()) : String.valueOf(effect);
        return apiResult;
    }

    public static void enableAppRegister(final Context context, CommandMessage dcoreMessage, String registerId) {
        AppRegister appRegister = AppServiceDbUtil.getAppRegister(dcoreMessage.getAppPackage(), registerId, PackageHelper.getCachedVersionCode(context) > 1013,
                dcoreMessage.getUserId());
        if (appRegister != null) {
            appRegister.setPushStatus(1);
            ThreadUtils.executeDbWrite(() -> AppServiceDbUtil.updateAppPushStatus(context, appRegister));
            // Unlike disableAppRegister, the event gets the literal "NONE" for push time and
            // register ID instead of the record's own values.
            DeviceIdProvider.saveEvent(context, dcoreMessage.getAppPackage(), 1, "NONE", "NONE", dcoreMessage.getUserId());
        }
    }

    public AppRegisterRequestProcessor(int i) {}
}
