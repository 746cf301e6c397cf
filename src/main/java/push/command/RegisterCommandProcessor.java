/*
 * Handles three commands on an app's registration state. 12304 passes the message parameter as a
 * notification type to NotificationHelper.isNotificationShown. 12307 stores that parameter as the
 * record's notification type, and 12308 resets the stored type to 0. process ignores other codes
 * and always returns null. Both writes look up the AppRegister by app package, mini program
 * package and user, change it in memory and hand the DB update to ThreadUtils.executeDbWrite.
 */
package push.command;

import android.content.Context;
import android.text.TextUtils;

import app.db2.AppServiceDbUtil;
import app.push.notify.NotificationHelper;
import app.result.ApiResult;
import app.util.MiniProgramUtil;
import app.util.SystemUtil;
import com.heytap.mcs.opush.model.appconfig.AppRegister;
import com.heytap.mcs.taldalor.model.message.CommandMessage;
import com.heytap.mcs.utils.ThreadUtils;
import packageutil.PackageHelper;

public class RegisterCommandProcessor implements CommandProcessor {
    public RegisterCommandProcessor() {}

    @Override
    public ApiResult process(Context context, CommandMessage dcoreMessage) {
        ApiResult apiResult = null;
        String registerId = MiniProgramUtil.getMiniProgramPkg(dcoreMessage.getExtra());
        if (dcoreMessage.getCommand() == 12304) {
            handleAppRegister(context, dcoreMessage);
        } else {
            if (dcoreMessage.getCommand() == 12307) {
                updateRegisterState(context, dcoreMessage, registerId);
            } else if (dcoreMessage.getCommand() == 12308) {
                resetRegisterState(context, dcoreMessage, registerId);
            }
        }
        return apiResult;
    }

    public void handleAppRegister(Context context, CommandMessage dcoreMessage) {
        String notifyType = dcoreMessage.getParam();
        // An empty parameter skips the call, so SystemUtil.parseInt is never given an empty string
        // here.
        if (!TextUtils.isEmpty(notifyType)) {
            NotificationHelper.getInstance().isNotificationShown(context, dcoreMessage.getAppPackage(), SystemUtil.parseInt(notifyType), dcoreMessage.getUserId());
        }
    }

    public static void resetRegisterState(final Context context, CommandMessage dcoreMessage, String registerId) {
        final AppRegister appRegister = AppServiceDbUtil.getAppRegister(dcoreMessage.getAppPackage(), registerId, PackageHelper.getCachedVersionCode(context) > 1013,
                dcoreMessage.getUserId());
        // Nothing is written when the app has no record for this mini program and user.
        if (appRegister != null) {
            int effect = 0;
            appRegister.setNotificationType(effect);
            ThreadUtils.executeDbWrite(() -> AppServiceDbUtil.updateAppNotificationType(context, appRegister));
        }
    }

    public static void updateRegisterState(Context context, CommandMessage dcoreMessage, String registerId) {
        AppRegister appRegister = AppServiceDbUtil.getAppRegister(dcoreMessage.getAppPackage(), registerId, PackageHelper.getCachedVersionCode(context) > 1013,
                dcoreMessage.getUserId());
        if (appRegister != null) {
            // This path parses the parameter with no emptiness check, so the stored type is
            // whatever SystemUtil.parseInt returns for an empty or non-numeric value.
            appRegister.setNotificationType(SystemUtil.parseInt(dcoreMessage.getParam()));
            ThreadUtils.executeDbWrite(() -> AppServiceDbUtil.updateAppNotificationType(context, appRegister));
        }
    }

    public RegisterCommandProcessor(int i) {}
}
