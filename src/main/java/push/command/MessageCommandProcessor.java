/*
 * Maps four command codes to notification actions through NotificationHelper and
 * NotificationManagerApi: opening the settings page, cancelling an app's notifications,
 * initializing the helper, and cancelling the notifications named by the message. Unknown codes
 * are ignored, and the result is always null.
 */
package push.command;

import app.push.notify.NotificationHelper;
import app.result.ApiResult;
import app.util.MiniProgramUtil;
import com.heytap.mcs.taldalor.model.message.CommandMessage;
import miniprogram.MiniProgramSetting;
import notification.api.NotificationManagerApi;

import android.content.Context;

public class MessageCommandProcessor implements CommandProcessor {
    public MessageCommandProcessor() {}

    @Override
    public ApiResult process(Context context, CommandMessage dcoreMessage) {
        String subPackageName = MiniProgramUtil.getMiniProgramPkg(dcoreMessage.getExtra());
        if (dcoreMessage.getCommand() == 12310) {
            MiniProgramSetting mcsNotifySetting = MiniProgramUtil.getNotifySetting(context, subPackageName);
            // The app name comes from the mini program's notify setting, falling back to an empty
            // string when there is none.
            NotificationManagerApi.openNotificationSettings(context, dcoreMessage.getAppPackage(), subPackageName, mcsNotifySetting != null ? mcsNotifySetting.getAppName() : "");
        } else if (dcoreMessage.getCommand() == 12311) {
            NotificationHelper.getInstance().cancelNotification(context, dcoreMessage.getAppPackage(), "", dcoreMessage.getUserId());
        } else if (dcoreMessage.getCommand() == 12305) {
            NotificationHelper.getInstance().init(context);
        } else if (dcoreMessage.getCommand() == 12319) {
            NotificationHelper.getInstance().cancelMessageNotifications(context, dcoreMessage);
        }
        return null;
    }

    public MessageCommandProcessor(int i) {}
}
